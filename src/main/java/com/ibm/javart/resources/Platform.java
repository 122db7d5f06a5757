package com.ibm.javart.resources;

public class Platform {

	/**
	 * Whether the platform's code page is ASCII-based, not EBCDIC.
	 */
	public static final boolean IS_ASCII = "0".getBytes()[0] == 0x30;
}
