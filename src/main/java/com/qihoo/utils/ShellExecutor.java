package com.qihoo.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** Runs a shell command line (through su when asRoot) and returns what it printed. */
public class ShellExecutor {

    /** Output of the command; a command still running after timeoutMillis is killed. */
    public static String execute(String command, boolean asRoot, long timeoutMillis) throws IOException {
        Process process = new ProcessBuilder(asRoot ? "su" : "sh", "-c", command).redirectErrorStream(true).start();
        return readOutput(process, timeoutMillis);
    }

    /** Like execute, but a failure gives null. */
    public static String exec(String command, boolean asRoot, long timeoutMillis) {
        try {
            return execute(command, asRoot, timeoutMillis);
        } catch (Exception e) {
            Logger.error("ShellExecutor", "exec " + command, e);
            return null;
        }
    }

    /** Runs the command in dir with the given environment (null keeps this process's) and waits. */
    public static String exec(File dir, String[] env, boolean asRoot, String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{asRoot ? "su" : "sh", "-c", command}, env, dir);
            return readOutput(process, 0);
        } catch (Exception e) {
            Logger.error("ShellExecutor", "exec " + command, e);
            return null;
        }
    }

    private static String readOutput(final Process process, long timeoutMillis) throws IOException {
        final StringBuilder output = new StringBuilder();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = StreamUtils.readString(process.getInputStream());
                    synchronized (output) {
                        output.append(text);
                    }
                } catch (IOException e) {
                    // the process was killed; keep what was read
                }
            }
        }, "ShellExecutor");
        reader.start();
        try {
            if (timeoutMillis > 0) {
                if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    process.destroy();
                }
            } else {
                process.waitFor();
            }
            reader.join(1000);
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        closeQuietly(process.getOutputStream());
        closeQuietly(process.getInputStream());
        closeQuietly(process.getErrorStream());
        synchronized (output) {
            return output.toString().trim();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
