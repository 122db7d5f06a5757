package com.ibm.javart.calls.listener;

/**
 * The 9-byte header of a Java server request: byte 0 the request type (2), bytes 1-2 the length of
 * the server's name in characters, bytes 3-4 the parameter count, both big-endian, and bytes 5-8
 * reserved.
 */
public class JavaCommHeader {

	private final byte[] header;

	public JavaCommHeader(byte[] header) {
		this.header = header;
	}

	public short getNameLength() {
		return (short) ((header[1] & 0xFF) << 8 | (header[2] & 0xFF));
	}

	public short getParmCount() {
		return (short) ((header[3] & 0xFF) << 8 | (header[4] & 0xFF));
	}
}
