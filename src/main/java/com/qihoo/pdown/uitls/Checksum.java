package com.qihoo.pdown.uitls;

/** 16-bit one's-complement checksum of the meta file's header and bitmap. */
public class Checksum {
	public static char compute(byte[] data) {
		long sum = 0;
		for (int i = 0; i < data.length; i += 2) {
			int word = (data[i] & 0xFF) << 8;
			if (i + 1 < data.length) {
				word |= data[i + 1] & 0xFF;
			}
			sum += word;
		}
		while ((sum >> 16) != 0) {
			sum = (sum & 0xFFFF) + (sum >> 16);
		}
		return (char) (~sum & 0xFFFF);
	}
}
