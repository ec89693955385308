package com.qihoo.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers over java.io. Paths may be given as String or File; a null or missing path reads
 * as absent (false, 0 or null) instead of throwing.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) { return exists(path); }

    public static boolean isFileExist(String path) { return exists(path); }

    public static long length(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static long getFileSize(String path) { return length(path); }

    public static long getFileLength(String path) { return length(path); }

    public static long fileSizeOf(String path) { return length(path); }

    public static long lastModified(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean delete(String path) { return deleteFile(path); }

    /** Deletes a directory with everything in it (or a plain file). */
    public static boolean deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getAbsolutePath());
            }
        }
        return dir.delete();
    }

    public static boolean mkdirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) { return mkdirs(path); }

    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.error("FileUtils", "copyFile " + src + " -> " + dest, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean copy(File src, File dest) { return copyFile(src, dest); }

    /** Returns the destination path, or null when the copy failed. */
    public static String copyFile(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return null;
        }
        return copyFile(new File(src), new File(dest)) ? dest : null;
    }

    public static boolean rename(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        File target = new File(dest);
        return !target.exists() && new File(src).renameTo(target);
    }

    /** Replaces dest: renames when possible, otherwise copies and removes the source. */
    public static boolean move(String src, String dest) {
        deleteFile(dest);
        if (rename(src, dest)) {
            return true;
        }
        boolean copied = copyFile(src, dest) != null;
        if (copied) {
            deleteFile(src);
        }
        return copied;
    }

    /** Renames path to path + suffix and returns the new path, or the old one when that fails. */
    public static String renameWithSuffix(String path, String suffix) {
        if (TextUtils.isEmpty(path) || path.endsWith(suffix)) {
            return path;
        }
        String dest = path + suffix;
        return move(path, dest) ? dest : path;
    }

    /** path + suffix, or path + "_N" + suffix for the first N that names no existing file. */
    public static String generateUniquePath(String path, String suffix) {
        String result = path + suffix;
        for (int i = 1; new File(result).exists(); i++) {
            result = path + "_" + i + suffix;
        }
        return result;
    }

    /** "/d/x.patch" gives "x". */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "/d/x.apk" gives "/d/x". */
    public static String getPathWithoutExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /** "/d/x.apk" gives "apk"; no extension gives "". */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    private static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error("FileUtils", "readBytes " + file, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String readString(File file, String charset) {
        byte[] bytes = readBytes(file);
        try {
            return bytes == null ? null : new String(bytes, charset);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readString(File file) { return readString(file, "UTF-8"); }

    public static String readText(File file) { return readString(file, "UTF-8"); }

    public static boolean writeBytes(File file, byte[] data, boolean append) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (Exception e) {
            Logger.error("FileUtils", "writeBytes " + file, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean writeString(File file, String text) {
        try {
            return writeBytes(file, text.getBytes("UTF-8"), false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean writeText(File file, String text) { return writeString(file, text); }

    /** Makes the file readable by everyone (the installer runs as another user). */
    public static boolean makeReadable(File file) {
        return file != null && file.setReadable(true, false);
    }

    public static boolean isExternalStorage(String path) {
        File external = Environment.getExternalStorageDirectory();
        return !TextUtils.isEmpty(path) && external != null && path.startsWith(external.getAbsolutePath());
    }

    public static String getRootPath() {
        return StorageUtils.getRootPath();
    }

    public static long getDataAvailableSize() {
        return StorageUtils.getAvailableDataSize();
    }

    public static long getSdCardAvailableSize() {
        return StorageUtils.getAvailableSdcardSize();
    }

    public static long getSdcardAvailableSize() { return getSdCardAvailableSize(); }

    public static boolean hasEnoughSpace(File dir, long size) {
        return dir != null && dir.getUsableSpace() > size;
    }

    public static String getFileMd5(String path) {
        return Md5Utils.computeMd5(path);
    }

    /** "path size=N modified=T" or "path (missing)" for logs. */
    public static String describeFile(String path) {
        if (!exists(path)) {
            return path + " (missing)";
        }
        File file = new File(path);
        return path + " size=" + file.length() + " modified=" + file.lastModified();
    }
}
