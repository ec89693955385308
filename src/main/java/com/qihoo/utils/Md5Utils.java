package com.qihoo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits. Text is digested as UTF-8; a missing or unreadable
 * file gives null.
 */
public class Md5Utils {

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String text) {
        try {
            return text == null ? null : md5(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMd5(String text) { return md5(text); }

    public static String computeMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.error("Md5Utils", "computeMd5 " + file, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String computeMd5(String path) { return path == null ? null : computeMd5(new File(path)); }

    public static String getFileMd5(File file) { return computeMd5(file); }

    public static String getFileMd5(String path) { return computeMd5(path); }

    public static String fileMd5(String path) { return computeMd5(path); }

    public static String md5OfFile(File file) { return computeMd5(file); }
}
