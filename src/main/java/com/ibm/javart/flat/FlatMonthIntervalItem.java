/*
 * Describes a month-interval item whose bytes sit at an offset in a shared array, shaped by year
 * and month digit counts and a maximum value. get either builds an item or re-aims one recycled
 * from the run unit's factory, resetting every shape field, including the digit counts and
 * maxValue. The static setEmpty writes the empty form as a plus-sign byte followed by zero
 * character digits. A nullable item keeps a two-byte indicator four bytes before its data.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayMonthIntervalItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatMonthIntervalItem extends OverlayMonthIntervalItem implements TemporaryValue {
	private static final long serialVersionUID = 70;

	private byte[] buffer;

	private boolean sqlNullable;

	// separate cache for temporaries
	FlatMonthIntervalItem nextTemp;

	// constructor used by FlatItemFactory
	FlatMonthIntervalItem() {
		// Placeholder shape, whose digits, maxValue, name and signature get replaced on reuse.
		super("", null, -2, 0, 1, 9L, false, false, 0, 0, "Q'M';", false);
	}

	private FlatMonthIntervalItem(
		byte buffer[],
		int offset,
		String name,
		String signature,
		int yearDigits,
		int monthDigits,
		long maxValue,
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable) {
		super(
			name,
			container,
			sqlNullable ? -1 : -2,
			yearDigits,
			monthDigits,
			maxValue,
			isLeaf,
			false,
			offset,
			offset,
			signature,
			false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * If <code>reuse</code>, return a recycled item from the run unit's factory instead of
	 * allocating a new one.
	 */
	public static FlatMonthIntervalItem get(
		String name,
		OverlayContainer container,
		int yearDigits,
		int monthDigits,
		long maxValue,
		boolean isLeaf,
		int offset,
		String signature,
		byte buffer[],
		boolean sqlNullable,
		Program program,
		boolean reuse) {
		// A recycled item keeps the previous caller's digit counts and maxValue until each is
		// overwritten here, so all of them must be reset.
		if (reuse) {
			FlatMonthIntervalItem temp = program._runUnit().getFlatItemFactory().nextMonthInterval();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.signature = signature;
			temp.isLeaf = isLeaf;
			temp.yearDigits = yearDigits;
			temp.monthDigits = monthDigits;
			temp.maxValue = maxValue;
			temp.setContainer(container);
			return temp;
		}
		return new FlatMonthIntervalItem(
			buffer,
			offset,
			name,
			signature,
			yearDigits,
			monthDigits,
			maxValue,
			isLeaf,
			container,
			sqlNullable);
	}

	/**
	 * The copy shares the same buffer, so both items view the same bytes.
	 */
	public FlatMonthIntervalItem copy() {
		return new FlatMonthIntervalItem(
			buffer,
			offset,
			name,
			signature,
			yearDigits,
			monthDigits,
			maxValue,
			isLeaf,
			getContainer(),
			sqlNullable);
	}

	public void stopCaching(ByteStorage buffer) {
	}

	/**
	 * The layout is one sign byte followed by totalDigits character digits, so totalDigits 6
	 * writes 7 bytes starting at offset. totalDigits cannot exceed the length of
	 * HUNDRED_ZERO_CHAR_BYTES without arraycopy throwing.
	 */
	public static void setEmpty(byte buffer[], int offset, int totalDigits) {
		buffer[offset] = Constants.PLUS_BYTE;
		System.arraycopy(Constants.HUNDRED_ZERO_CHAR_BYTES, 0, buffer, offset + 1, totalDigits);
	}

	public int getNullStatus() {
		// The cast sign-extends the big-endian indicator, so FF FF reads as -1, and -2 means not
		// nullable.
		if (sqlNullable) {
			return (short) ((buffer[offset - 4] & 0xFF) << 8) | (buffer[offset - 3] & 0xFF);
		} else {
			return -2;
		}
	}

	public void setNullStatus(int newStatus) {
		// Stores the low 16 bits; a non-nullable item ignores the call.
		if (sqlNullable) {
			buffer[offset - 4] = (byte) (newStatus >> 8);
			buffer[offset - 3] = (byte) (newStatus);
		}
	}
}
