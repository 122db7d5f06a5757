package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

/**
 * A numeric item of up to 9 digits, zoned (type 6 NUM, 7 NUMC) or packed (9 PACF, the other types
 * DECIMAL).
 */
public abstract class OverlaySmallNumericItem extends OverlayItem {

	/**
	 * The number of digits.
	 */
	protected int length;

	protected int lengthInBytes;

	protected byte type;

	protected OverlaySmallNumericItem(String name, OverlayContainer container, int nullStatus,
		int length, byte type, boolean isLeaf, boolean option, int offset, int maxBufferOffset,
		String signature, boolean option2) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		this.length = length;
		this.type = type;
		this.lengthInBytes = NumericUtil.getLengthInBytes(length, type);
	}

	public abstract int getValue(Program program) throws JavartException;

	public abstract void setValue(int value);

	/**
	 * Copies lengthInBytes bytes that are already in this item's encoding.
	 */
	public abstract void setValue(byte[] srcBuf, int srcOffset, Program program);
}
