package com.ibm.javart;

public abstract class OverlayHexItem extends OverlayItem {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * The number of hex digits, two a byte.
	 */
	protected int length;

	protected int lengthInBytes;

	protected OverlayHexItem(String name, OverlayContainer container, int nullStatus, int length,
		boolean isLeaf, boolean option, int offset, int maxBufferOffset, String signature) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		this.length = length;
		this.lengthInBytes = length / 2;
	}

	/**
	 * The bytes as hex digits, two a byte, e.g. 0A FF gives "0AFF".
	 */
	public static String bytesToString(byte[] buffer, int offset, int lengthInBytes) {
		StringBuilder digits = new StringBuilder(lengthInBytes * 2);
		for (int i = offset; i < offset + lengthInBytes; i++) {
			digits.append(HEX_DIGITS[(buffer[i] >> 4) & 0xF]).append(HEX_DIGITS[buffer[i] & 0xF]);
		}
		return digits.toString();
	}
}
