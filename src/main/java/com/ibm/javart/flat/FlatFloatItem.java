/*
 * Presents eight bytes at a fixed offset in a shared byte array as a double, stored big-endian
 * with the IEEE 754 bit layout. Items come either new from the private constructor or recycled
 * from the run unit's factory through get. Both routes point the item at the caller's buffer by
 * reference, so writes show up in every view of that array. When sqlNullable is set, a two-byte
 * null indicator sits four bytes before the value. The static helpers work on raw buffers with no
 * item.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayFloatItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatFloatItem extends OverlayFloatItem implements TemporaryValue {
	private static final long serialVersionUID = 70;

	/**
	 * Caller's storage, held by reference; the value occupies buffer[offset] through buffer[offset
	 * + 7].
	 */
	private byte[] buffer;

	/**
	 * When true, buffer[offset - 4] and buffer[offset - 3] hold the null indicator, so offset must
	 * be at least 4.
	 */
	private boolean sqlNullable;

	// separate cache for temporaries
	FlatFloatItem nextTemp;

	// constructor used by FlatItemFactory
	FlatFloatItem() {
		super("", null, -2, false, false, 0, 0, "F;");
	}

	private FlatFloatItem(
		byte buffer[],
		int offset,
		String name,
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable) {
		// -1 is passed for nullable items and -2 otherwise; -2 is also what getNullStatus returns
		// when the item is not nullable.
		super(
			name,
			container,
			sqlNullable ? -1 : -2,
			isLeaf,
			false,
			offset,
			offset,
			"F;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * If <code>reuse</code>, return a recycled item from the run unit's factory instead of
	 * allocating a new one.
	 */
	public static FlatFloatItem get(
		String name,
		OverlayContainer container,
		boolean isLeaf,
		int offset,
		byte buffer[],
		boolean sqlNullable,
		Program program,
		boolean reuse) {
		// A recycled item still carries the previous caller's buffer, offset and name, so every
		// field the private constructor sets is overwritten here, with maxBufferOffset equal to
		// offset.
		if (reuse) {
			FlatFloatItem temp = program._runUnit().getFlatItemFactory().nextFloat();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.isLeaf = isLeaf;
			temp.setContainer(container);
			return temp;
		}
		return new FlatFloatItem(buffer, offset, name, isLeaf, container, sqlNullable);
	}

	/**
	 * The copy shares the same buffer, so it is a second view of the same bytes, not a snapshot.
	 */
	public FlatFloatItem copy() {
		return new FlatFloatItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}

	public double getValue() {
		int i;
		long result = 0;
		// Builds the long most significant byte first, and & 0xFF stops negative bytes from
		// sign-extending. For example, bytes 3F F0 00 00 00 00 00 00 give 1.0.
		for (i = 0; i < 8; i++) {
			result = (result << 8) | (buffer[offset + i] & 0xFF);
		}
		return Double.longBitsToDouble(result);
	}

	public void setValue(double value) {
		// Raw bits keep a NaN's exact bit pattern instead of collapsing it to the canonical NaN.
		long result = Double.doubleToRawLongBits(value);
		buffer[offset] = (byte) ((result >>> 56) & 0xFF);
		buffer[offset + 1] = (byte) ((result >>> 48) & 0xFF);
		buffer[offset + 2] = (byte) ((result >>> 40) & 0xFF);
		buffer[offset + 3] = (byte) ((result >>> 32) & 0xFF);
		buffer[offset + 4] = (byte) ((result >>> 24) & 0xFF);
		buffer[offset + 5] = (byte) ((result >>> 16) & 0xFF);
		buffer[offset + 6] = (byte) ((result >>> 8) & 0xFF);
		buffer[offset + 7] = (byte) (result & 0xFF);
	}

	public void stopCaching(ByteStorage buffer) {
	}

	/**
	 * All-zero bits decode as +0.0 through getValue.
	 */
	public static void setEmpty(byte buffer[], int offset) {
		buffer[offset] = 0x00;
		buffer[offset + 1] = 0x00;
		buffer[offset + 2] = 0x00;
		buffer[offset + 3] = 0x00;
		buffer[offset + 4] = 0x00;
		buffer[offset + 5] = 0x00;
		buffer[offset + 6] = 0x00;
		buffer[offset + 7] = 0x00;
	}

	public static int compare(byte op1Buffer[], int op1Offset, byte op2Buffer[], int op2Offset) {
		int i;
		long result1 = 0;
		long result2 = 0;
		double op1;
		double op2;
		for (i = 0; i < 8; i++) {
			result1 = (result1 << 8) | (op1Buffer[op1Offset + i] & 0xFF);
			result2 = (result2 << 8) | (op2Buffer[op2Offset + i] & 0xFF);
		}
		op1 = Double.longBitsToDouble(result1);
		op2 = Double.longBitsToDouble(result2);

		// If either operand is NaN, both tests fail and 0 is returned; -0.0 and +0.0 also compare
		// as equal.
		if (op1 > op2) {
			return 1;
		} else if (op1 < op2) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getNullStatus() {
		if (sqlNullable) {
			// The short cast applies to the high byte only, which makes the result a sign-extended
			// 16-bit value: bytes FF FF read as -1.
			return (short) ((buffer[offset - 4] & 0xFF) << 8) | (buffer[offset - 3] & 0xFF);
		} else {
			return -2;
		}
	}

	public void setNullStatus(int newStatus) {
		if (sqlNullable) {
			// Only the low 16 bits of newStatus are stored, and a non-nullable item ignores the
			// call.
			buffer[offset - 4] = (byte) (newStatus >> 8);
			buffer[offset - 3] = (byte) (newStatus);
		}
	}
}
