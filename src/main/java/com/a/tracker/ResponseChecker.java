package com.a.tracker;

import java.io.IOException;

/** An upload counts as done only on HTTP 200. */
public class ResponseChecker {
	public static void check(int httpCode) throws IOException {
		if (httpCode != 200) {
			throw new IOException("upload answered " + httpCode);
		}
	}
}
