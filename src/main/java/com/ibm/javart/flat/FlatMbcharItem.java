/*
 * Presents a fixed number of bytes at an offset in a shared array as a multibyte character field,
 * where length is a byte count. get builds or recycles an item that reads and writes the caller's
 * buffer in place. In set, a value of equal length is copied as is, a shorter one is padded with
 * blank bytes, and a longer one goes to the inherited truncate. The static setEmpty fills with the
 * same blanks. Text conversions decode with DebugSupport.codepage and give an empty string if that
 * encoding is unsupported.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.DebugSupport;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayMbcharItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;

public class FlatMbcharItem extends OverlayMbcharItem implements TemporaryValue {
	private static final long serialVersionUID = 70;

	private byte[] buffer;

	private boolean sqlNullable;

	// separate cache for temporaries
	FlatMbcharItem nextTemp;

	// constructor used by FlatItemFactory
	FlatMbcharItem() {
		// Placeholder with length 1 and signature "M1;"; get overwrites length, name and signature
		// when it reuses the item.
		super("", null, -2, 1, false, false, false, 0, 0, "M1;", false);
	}

	private FlatMbcharItem(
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
			false,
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
	public static FlatMbcharItem get(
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
		// Each field is reset because a recycled item still carries the previous caller's buffer,
		// length and signature.
		if (reuse) {
			FlatMbcharItem temp = program._runUnit().getFlatItemFactory().nextMbchar();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.length = length;
			temp.name = name;
			temp.signature = signature;
			temp.isLeaf = isLeaf;
			temp.setContainer(container);
			return temp;
		}
		return new FlatMbcharItem(buffer, offset, length, name, signature, isLeaf, container, sqlNullable);
	}

	public FlatMbcharItem copy() {
		return new FlatMbcharItem(buffer, offset, length, name, signature, isLeaf, getContainer(), sqlNullable);
	}

	public byte[] getValue() {
		// Copies exactly length bytes into a new array that is independent of buffer.
		byte value[] = new byte[length];
		System.arraycopy(buffer, offset, value, 0, length);
		return value;
	}

	public String getValueAsString() {
		try {
			// Decodes the whole field, trailing blank padding included.
			return new String(buffer, offset, length, DebugSupport.codepage);
		} catch (UnsupportedEncodingException uex) {
			return "";
		}
	}

	protected void set(
		byte[] newValueBuffer,
		int newValueOffset,
		int newValueLength,
		String newValueString,
		Program program) {
		byte blanks[];

		// Equal lengths need no padding, so this branch skips the blank fill.
		if (newValueLength == length) {
			System.arraycopy(newValueBuffer, newValueOffset, buffer, offset, newValueLength);
		} else if (newValueLength <= length) {
			System.arraycopy(newValueBuffer, newValueOffset, buffer, offset, newValueLength);
			int blanksNeeded = length - newValueLength;
			int insertAt = offset + newValueLength;
			blanks = Constants.HUNDRED_BLANK_BYTES;
			// Fills in chunks of at most 100 bytes: a 150-byte field given 10 bytes needs 140
			// blanks, written as 100, then 40.
			while (blanksNeeded > 100) {
				System.arraycopy(blanks, 0, buffer, insertAt, 100);
				insertAt += 100;
				blanksNeeded -= 100;
			}
			System.arraycopy(blanks, 0, buffer, insertAt, blanksNeeded);
		} else { // newValueLength > length
			// This is the only branch that uses program, which it passes with Platform.IS_ASCII to
			// the inherited truncate.
			truncate(newValueBuffer, newValueOffset, buffer, offset, Platform.IS_ASCII, program);
		}
	}

	public boolean hasValueAsString() {
		return false;
	}

	public void stopCaching(ByteStorage buffer) {
	}

	public static void setEmpty(byte buffer[], int offset, int length) {
		byte blanks[] = Constants.HUNDRED_BLANK_BYTES;
		// For example, length 230 is written as 100, 100, then 30; a length of 0 writes nothing.
		while (length >= 100) {
			System.arraycopy(blanks, 0, buffer, offset, 100);
			offset += 100;
			length -= 100;
		}
		if (length > 0) {
			System.arraycopy(blanks, 0, buffer, offset, length);
		}
	}

	public static String toString(byte buffer[], int offset, int lengthInBytes) {
		try {
			return new String(buffer, offset, lengthInBytes, DebugSupport.codepage);
		} catch (UnsupportedEncodingException uex) {
			return "";
		}
	}

	public int getNullStatus() {
		if (sqlNullable) {
			// The cast sign-extends the 16-bit indicator stored at offset - 4, so FF FF reads as
			// -1.
			return (short) ((buffer[offset - 4] & 0xFF) << 8) | (buffer[offset - 3] & 0xFF);
		} else {
			return -2;
		}
	}

	public void setNullStatus(int newStatus) {
		// Only the low 16 bits are stored; a non-nullable item ignores the call.
		if (sqlNullable) {
			buffer[offset - 4] = (byte) (newStatus >> 8);
			buffer[offset - 3] = (byte) (newStatus);
		}
	}
}
