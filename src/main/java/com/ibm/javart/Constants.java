/*
 * Gives the platform's bytes for the zero, plus and blank characters, chosen once from
 * Platform.IS_ASCII, and 100-byte arrays filled by hundred.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Platform;

import java.util.Arrays;

/**
 * Bytes of character data in the platform's code page.
 */
public class Constants {

	public static final byte ZERO_CHAR_BYTE = Platform.IS_ASCII ? (byte) 0x30 : (byte) 0xF0;

	public static final byte PLUS_BYTE = Platform.IS_ASCII ? (byte) 0x2B : (byte) 0x4E;

	/**
	 * Binary zeros, left as Java allocates them, not the zero character.
	 */
	public static final byte[] HUNDRED_ZERO_BYTES = new byte[100];

	public static final byte[] HUNDRED_ZERO_CHAR_BYTES = hundred(ZERO_CHAR_BYTE);

	public static final byte[] HUNDRED_BLANK_BYTES = hundred(Platform.IS_ASCII ? (byte) 0x20 : (byte) 0x40);

	private static byte[] hundred(byte value) {
		byte[] bytes = new byte[100];
		Arrays.fill(bytes, value);
		return bytes;
	}
}
