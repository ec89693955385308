package com.qihoo.utils.apk;

import java.io.RandomAccessFile;

/**
 * Reads the channel written into an APK's ZIP comment (the comment at the end of the file's
 * end-of-central-directory record). Gives null when the APK has no comment and "err:..." when the
 * file cannot be read.
 */
public class ChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    public static String readChannel(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long length = file.length();
            // The comment is at most 65535 bytes, so the record starts within that distance of the end.
            for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                    file.seek(pos + 20);
                    int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                    if (commentLength == 0 || pos + EOCD_SIZE + commentLength != length) {
                        return null;
                    }
                    byte[] comment = new byte[commentLength];
                    file.readFully(comment);
                    return new String(comment, "UTF-8").trim();
                }
            }
            return null;
        } catch (Exception e) {
            return "err:" + e;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}
