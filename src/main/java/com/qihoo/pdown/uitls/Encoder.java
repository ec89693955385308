package com.qihoo.pdown.uitls;

import java.io.UnsupportedEncodingException;

/** Base64 text form of bytes, as the TFW proxy cookies and the stat query use it. */
public class Encoder {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws UnsupportedEncodingException {
		try {
			return java.util.Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException(e.getMessage());
		}
	}
}
