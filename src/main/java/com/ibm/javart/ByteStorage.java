package com.ibm.javart;

/**
 * Bytes that items lie over.
 */
public class ByteStorage {

	private final byte[] bytes;

	public ByteStorage(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
