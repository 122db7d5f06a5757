/*
 * Presents a run of bytes at an offset in a shared array as a hex item whose length counts hex
 * digits, two per byte. get either builds a new item or re-aims one recycled from the run unit's
 * factory, deriving lengthInBytes from length. getValue and setValue then read and write that
 * buffer directly. A shorter value is padded with zero bytes and a longer one is cut to the item's
 * size, and the static helpers apply the same rules to raw buffers. A nullable item keeps a
 * two-byte indicator four bytes before its data.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayHexItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatHexItem extends OverlayHexItem implements TemporaryValue {
	private static final long serialVersionUID = 70;

	private byte[] buffer;

	private boolean sqlNullable;

	// separate cache for temporaries
	FlatHexItem nextTemp;

	// constructor used by FlatItemFactory
	FlatHexItem() {
		super("", null, -2, 2, false, false, 0, 0, "X2;");
	}

	private FlatHexItem(
		byte buffer[],
		int offset,
		int length,
		String name,
		String signature,
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable) {
		super(
			name,
			container,
			sqlNullable ? -1 : -2,
			length,
			isLeaf,
			false,
			offset,
			offset,
			signature);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * If <code>reuse</code>, return a recycled item from the run unit's factory instead of
	 * allocating a new one.
	 */
	public static FlatHexItem get(
		String name,
		OverlayContainer container,
		int length,
		boolean isLeaf,
		int offset,
		String signature,
		byte buffer[],
		boolean sqlNullable,
		Program program,
		boolean reuse) {
		// Every shape field is reset because a recycled item still holds the previous caller's
		// buffer, length and signature.
		if (reuse) {
			FlatHexItem temp = program._runUnit().getFlatItemFactory().nextHex();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.length = length;
			// Integer division, so length 8 gives 4 bytes and an odd length such as 7 gives 3.
			temp.lengthInBytes = (length / 2);
			temp.name = name;
			temp.signature = signature;
			temp.isLeaf = isLeaf;
			temp.setContainer(container);
			return temp;
		}
		return new FlatHexItem(buffer, offset, length, name, signature, isLeaf, container, sqlNullable);
	}

	public FlatHexItem copy() {
		return new FlatHexItem(buffer, offset, length, name, signature, isLeaf, getContainer(), sqlNullable);
	}

	public byte[] getValue() {
		// Returns a new array, so changing it does not touch buffer.
		byte value[] = new byte[lengthInBytes];
		System.arraycopy(buffer, offset, value, 0, lengthInBytes);
		return value;
	}

	public void setValue(byte[] newValue) {
		byte zeros[];

		// Pads the tail with zeros in chunks of at most 100 bytes. For example, lengthInBytes 250
		// with a 20-byte value leaves 230 to fill, written as 100, 100, then 30. The loop tests >
		// 100, so a remainder of exactly 100 goes to the final copy.
		if (lengthInBytes > newValue.length) {
			System.arraycopy(newValue, 0, buffer, offset, newValue.length);
			int zeroBytesNeeded = lengthInBytes - newValue.length;
			int insertAt = offset + newValue.length;
			zeros = Constants.HUNDRED_ZERO_BYTES;
			while (zeroBytesNeeded > 100) {
				System.arraycopy(zeros, 0, buffer, insertAt, 100);
				insertAt += 100;
				zeroBytesNeeded -= 100;
			}
			System.arraycopy(zeros, 0, buffer, insertAt, zeroBytesNeeded);
		} else {
			// newValue can be > or == to length of this item
			// if >, then the newValue bytes fill this item
			System.arraycopy(newValue, 0, buffer, offset, lengthInBytes);
		}
	}

	public void stopCaching(ByteStorage buffer) {
	}

	/**
	 * Here length is in bytes. The >= 100 loop and the length > 0 guard skip an empty final copy.
	 */
	public static void setEmpty(byte buffer[], int offset, int length) {
		byte zeros[];

		zeros = Constants.HUNDRED_ZERO_BYTES;
		while (length >= 100) {
			System.arraycopy(zeros, 0, buffer, offset, 100);
			offset += 100;
			length -= 100;
		}
		if (length > 0) {
			System.arraycopy(zeros, 0, buffer, offset, length);
		}
	}

	/**
	 * bytes1 is the operand's size and length the target's, both in bytes. For example, bytes1 3
	 * and length 5 copy 3 bytes and zero the last 2.
	 */
	public static void setValue(byte operand[], int op1Offset, int bytes1, byte buffer[], int offset, int length) {
		if (length <= bytes1) {
			System.arraycopy(operand, op1Offset, buffer, offset, length);
		} else {
			System.arraycopy(operand, op1Offset, buffer, offset, bytes1);
			setEmpty(buffer, offset + bytes1, length - bytes1);
		}
	}

	public static String toString(byte buffer[], int offset, int lengthInBytes) {
		return bytesToString(buffer, offset, lengthInBytes);
	}

	public int getNullStatus() {
		if (sqlNullable) {
			// The cast sign-extends the big-endian 16-bit indicator, so FF FF reads as -1.
			return (short) ((buffer[offset - 4] & 0xFF) << 8) | (buffer[offset - 3] & 0xFF);
		} else {
			return -2;
		}
	}

	public void setNullStatus(int newStatus) {
		// Keeps the low 16 bits; a non-nullable item ignores the call.
		if (sqlNullable) {
			buffer[offset - 4] = (byte) (newStatus >> 8);
			buffer[offset - 3] = (byte) (newStatus);
		}
	}
}
