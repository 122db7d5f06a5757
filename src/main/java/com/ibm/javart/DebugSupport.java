package com.ibm.javart;

public class DebugSupport {

	/**
	 * The code page of MBCHAR data, a multibyte one that every Java runtime has.
	 */
	public static final String codepage = "UTF-8";
}
