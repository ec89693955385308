package com.qihoo.pdown.uitls;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * File logger of the download engine: each line goes to the file given to {@link #init} (when one
 * is set) with a time stamp and level.
 */
public class Logger {
	private static String logPath = null;
	private static Level logLevel = Level.INFO;
	private static final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

	public static synchronized void init(String path, Level level) {
		logPath = path;
		logLevel = level;
	}

	public static void debug(String text) {
		log(Level.FINE, text);
	}

	public static void info(String text) {
		log(Level.INFO, text);
	}

	public static void warn(String text) {
		log(Level.WARNING, text);
	}

	public static void error(String text) {
		log(Level.SEVERE, text);
	}

	public static void log(String text) {
		log(Level.INFO, text);
	}

	private static synchronized void log(Level level, String text) {
		if (logPath == null || level.intValue() < logLevel.intValue()) {
			return;
		}
		try (FileWriter writer = new FileWriter(logPath, true)) {
			writer.write(format.format(new Date()) + " " + level.getName() + " [" + Thread.currentThread().getName() + "] " + text + "\n");
		} catch (IOException e) {
			// the log is best effort
		}
	}
}
