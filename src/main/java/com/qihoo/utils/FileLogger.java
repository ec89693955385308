/*
 * Appends timestamped log lines to a file named by the tag inside a given directory, opening and
 * closing the file on every write so nothing stays open between calls. Logging runs when either
 * the instance flag or the global Logger switch is on. log builds the message, and writeLog
 * prefixes it with the time, process id and uid. When the first open fails because the path does
 * not exist, writeLog tries once more under a /mnt/sdcard path.
 */
package com.qihoo.utils;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class FileLogger {
    private final File logFile;
    /**
     * The pattern ends with the short day-of-week name after the time of day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
    private boolean enabled = false;

    public FileLogger(String dir, String tag, boolean enable) {
        // The directory is created first so the first append has a parent folder to write into.
        FileUtils.createDirectory(dir);
        this.logFile = new File(dir + "/" + tag);
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled || Logger.isEnabled();
    }

    public void log(String tag, Object... args) {
        if (isEnabled()) {
            // The message is the tag, a space, then the arguments in bracket form: log("net", 1,
            // "x") writes "net [1, x]".
            writeLog(null, String.format("%s %s", tag, Arrays.toString(args)));
        }
    }

    private void writeLog(Throwable e, String message) {
        PrintWriter out = null;
        try {
            // The true flag opens the file in append mode, so earlier entries are kept.
            out = new PrintWriter(new FileWriter(logFile, true));
            out.write(String.format("[%s PID=%s,uid=%s] %s \r\n", dateFormat.format(Calendar.getInstance().getTime()), Process.myPid(), Process.myUid(), message));
            if (e != null) {
                e.printStackTrace(out);
            }
            out.write("\r\n");
        } catch (Throwable ex) {
            ex.printStackTrace();

            boolean fileNotFound = false;
            if (ex.getMessage().contains("open failed: ENOENT")) {
                fileNotFound = true;
            } else if (ex.getMessage().contains("no such file or directory")) {
                fileNotFound = true;
            }

            if (fileNotFound) {
                // Retry under the legacy /mnt/sdcard mount point
                try {
                    File sdCard = Environment.getExternalStorageDirectory();
                    // With a known storage root, that root's path prefix is swapped for
                    // /mnt/sdcard/; without one, the file name goes into a fixed folder under that
                    // mount.
                    File testFile = sdCard != null ?
                                    new File(logFile.getAbsolutePath().replace(sdCard.getAbsolutePath(), "/mnt/sdcard/")) :
                                    new File("/mnt/sdcard/360Log", logFile.getName());
                    out = new PrintWriter(new FileWriter(testFile, true));
                    out.write(String.format("[%s PID=%s,uid=%s] %s \r\n", dateFormat.format(Calendar.getInstance().getTime()), Process.myPid(), Process.myUid(), message));
                    if (e != null) {
                        e.printStackTrace(out);
                    }
                    out.write("\r\n");

                } catch (Throwable t) {
                }
            }
        } finally {
            // Closes whichever writer was opened last, which is the retry writer if the retry got
            // that far.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }
}
