/*
 * Presents four bytes at an offset in a shared array as a signed 32-bit int, stored big-endian.
 * Items are either constructed new or recycled from the run unit's factory by get, and both read
 * and write the caller's buffer in place. The static setEmpty and compare work on raw buffers with
 * no item. A nullable item keeps a two-byte indicator four bytes before the value.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatIntItem extends OverlayIntItem implements TemporaryValue {
	private static final long serialVersionUID = 70;

	private byte[] buffer;

	private boolean sqlNullable;

	// separate cache for temporaries
	FlatIntItem nextTemp;

	// constructor used by FlatItemFactory
	FlatIntItem() {
		super("", null, -2, false, false, 0, 0, "I;");
	}

	private FlatIntItem(
		byte buffer[],
		int offset,
		String name,
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable) {
		super(
			name,
			container,
			sqlNullable ? -1 : -2,
			isLeaf,
			false,
			offset,
			offset,
			"I;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * If <code>reuse</code>, return a recycled item from the run unit's factory instead of
	 * allocating a new one.
	 */
	public static FlatIntItem get(
		String name,
		OverlayContainer container,
		boolean isLeaf,
		int offset,
		byte buffer[],
		boolean sqlNullable,
		Program program,
		boolean reuse) {
		// A recycled item keeps the previous caller's buffer, offset and name until each is
		// overwritten here.
		if (reuse) {
			FlatIntItem temp = program._runUnit().getFlatItemFactory().nextInt();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.isLeaf = isLeaf;
			temp.setContainer(container);
			return temp;
		}
		return new FlatIntItem(buffer, offset, name, isLeaf, container, sqlNullable);
	}

	public FlatIntItem copy() {
		return new FlatIntItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}

	public int getValue() {
		// Each byte is masked before shifting, so only the top byte sets the sign: bytes 80 00 00
		// 01 read as -2147483647.
		return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF);
	}

	/**
	 * The byte cast keeps only the low 8 bits of each shift.
	 */
	public void setValue(int value) {
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) (value);
	}

	public void stopCaching(ByteStorage buffer) {
	}

	public static void setEmpty(byte buffer[], int offset) {
		buffer[offset] = 0x00;
		buffer[offset + 1] = 0x00;
		buffer[offset + 2] = 0x00;
		buffer[offset + 3] = 0x00;
	}

	public static int compare(byte op1Buffer[], int op1Offset, byte op2Buffer[], int op2Offset) {
		int op1;
		int op2;

		op1 = (op1Buffer[op1Offset] & 0xFF) << 24
			| (op1Buffer[op1Offset + 1] & 0xFF) << 16
			| (op1Buffer[op1Offset + 2] & 0xFF) << 8
			| (op1Buffer[op1Offset + 3] & 0xFF);

		op2 = (op2Buffer[op2Offset] & 0xFF) << 24
			| (op2Buffer[op2Offset + 1] & 0xFF) << 16
			| (op2Buffer[op2Offset + 2] & 0xFF) << 8
			| (op2Buffer[op2Offset + 3] & 0xFF);

		// Compares as signed ints, so FF FF FF FF (-1) orders below 00 00 00 00.
		if (op1 > op2) {
			return 1;
		}
		if (op1 < op2) {
			return -1;
		}
		return 0;
	}

	public int getNullStatus() {
		if (sqlNullable) {
			// The cast sign-extends the 16-bit indicator at offset - 4, so FF FF reads as -1; -2
			// means not nullable.
			return (short) ((buffer[offset - 4] & 0xFF) << 8) | (buffer[offset - 3] & 0xFF);
		} else {
			return -2;
		}
	}

	public void setNullStatus(int newStatus) {
		// Stores the low 16 bits big-endian; a non-nullable item ignores the call.
		if (sqlNullable) {
			buffer[offset - 4] = (byte) (newStatus >> 8);
			buffer[offset - 3] = (byte) (newStatus);
		}
	}
}
