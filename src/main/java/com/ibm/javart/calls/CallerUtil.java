package com.ibm.javart.calls;

public class CallerUtil {

	/**
	 * The big-endian int in the four bytes at offset.
	 */
	public static int loadInt(byte[] buffer, int offset) {
		return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16
			| (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF);
	}
}
