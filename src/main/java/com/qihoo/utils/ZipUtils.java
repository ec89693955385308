/*
 * Reads one named zip entry fully into memory and returns its bytes, or null when the file cannot
 * be opened, the entry is missing or a directory, or reading fails.
 */
package com.qihoo.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {


	public static byte[] readZipEntry(String zipPath, String entryName, int maxSize) {
		byte[] ret = null;
		InputStream in = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			ZipEntry entry = zipFile.getEntry(entryName);
			if(entry == null || entry.isDirectory()) {
				return ret;
			}

			int size = (int) entry.getSize();
			// maxSize caps only the read buffer, since the loop below copies the whole entry; an
			// unknown size of -1 becomes a one-byte buffer through Math.max.
			if(size > maxSize) {
				size = maxSize;
			}
			in = zipFile.getInputStream(entry);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[Math.max(size, 1)];
			int readed;
			while ((readed = in.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, readed);
			}
			zipFile.close();
			ret = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("ZipUtils", "copy fials:" + Log.getStackTraceString(e));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
