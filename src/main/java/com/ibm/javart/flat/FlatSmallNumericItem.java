/*
 * Presents a fixed-size numeric field inside a shared byte array as an int-valued item. Types 6
 * and 7 go through the NumericUtil num routines, and every other type goes through the decimal
 * routines. The static get either refills a recycled instance from the run unit's flat item
 * factory or builds a new one. When the item is SQL-nullable, a two-byte null indicator sits four
 * bytes before the value, and getNullStatus and setNullStatus share that slot.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallNumericItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

public class FlatSmallNumericItem extends OverlaySmallNumericItem
	implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	FlatSmallNumericItem() {
		super("", null, -2, 1, (byte) 6, false, false,
			0, 0, "N1;", false);
	}
	
	private FlatSmallNumericItem(byte[] buffer, int offset, String name,
		String signature, int length, byte numericType, boolean isLeaf,
		OverlayContainer container, boolean sqlNullable) {
		// The null-status argument is -1 for nullable items and -2 otherwise, matching what
		// getNullStatus returns when there is no indicator. The offset is passed twice, the same
		// way get sets both offset and maxBufferOffset.
		super(name, container,
			sqlNullable
				? -1
				: -2,
			length, numericType, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	public static FlatSmallNumericItem get(String name,
		OverlayContainer container, int length, byte numericType,
		boolean isLeaf, int offset, String signature, byte[] buffer,
		boolean sqlNullable, Program program, boolean cacheRequested) {
		// A recycled instance keeps whatever it held from its last use, so every field is
		// reassigned here. lengthInBytes is recomputed because it depends on both length and type.
		if (cacheRequested) {
			FlatSmallNumericItem temp =
				program._runUnit().getFlatItemFactory().nextSmallNumeric();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.signature = signature;
			temp.isLeaf = isLeaf;
			temp.length = length;
			temp.type = numericType;
			temp.setContainer(container);
			temp.lengthInBytes =
				NumericUtil.getLengthInBytes(length, numericType);
			return temp;
		}
		else {
			return new FlatSmallNumericItem(buffer, offset, name, signature,
				length, numericType, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * The copy is always a new, uncached instance that holds the same buffer reference, so writes
	 * through either item change the same bytes.
	 */
	public FlatSmallNumericItem copy() {
		return new FlatSmallNumericItem(buffer, offset, name, signature, length, type,
			isLeaf, getContainer(), sqlNullable);
	}

	@Override
	public int getValue(Program program) throws JavartException {
		// Types 6 and 7 decode the same way, with both positive masks and the platform's ASCII
		// flag passed in so NumericUtil can accept either sign form.
		switch (type) {
			case 6:
			case 7:
				return NumericUtil.numToInt(buffer, offset, length,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, this, program);
			default:
				return NumericUtil.decimalToInt(buffer, offset, length, this,
					program);
		}
	}
	
	@Override
	public void setValue(int value) {
		// On write, types 6 and 7 differ only in the positive mask. Type 9 writes sign nibble 0xF
		// and every other type writes 0xC.
		switch (type) {
			case 6:
				NumericUtil
					.toNum(value, buffer, offset, length,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case 7:
				NumericUtil.toNum(value, buffer, offset, length,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case 9:
				NumericUtil.toDecimal(value, buffer, offset, length,
					lengthInBytes, (byte) 0xF);
				break;
			default:
				NumericUtil.toDecimal(value, buffer, offset, length,
					lengthInBytes, (byte) 0xC);
		}
	}

	@Override
	public void stopCaching(ByteStorage buffer) { }

	/**
	 * Uses the same type split as setValue to write zero in the field's own encoding; sizeInBytes
	 * is the field's byte size, not its digit count.
	 */
	public static void setEmpty(byte[] buffer, int offset, int sizeInBytes,
		byte numericType) {
		switch (numericType) {
			case 6:
				NumericUtil.toZero(buffer, offset, sizeInBytes,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case 7:
				NumericUtil.toZero(buffer, offset, sizeInBytes,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case 9:
				NumericUtil.toZero(buffer, offset, sizeInBytes,
					(byte) 0xF, (byte) 0);
				break;
			default:		
				NumericUtil.toZero(buffer, offset, sizeInBytes,
					(byte) 0xC, (byte) 0);
		}
	}

	@Override
	public int getNullStatus() {
		// The indicator is a big-endian 16-bit value, and the short cast sign-extends the high
		// byte. Bytes FF FF read as -1 and bytes 00 05 read as 5.
		if (sqlNullable) {
			return (short)((buffer[offset - 4]&0xFF)<<8) | (buffer[offset - 3]&0xFF);
		}
		else {
			return -2;
		}
	}

	@Override
	public void setNullStatus(int newStatus) {
		if (sqlNullable) {
			// Only the low 16 bits are kept; for a non-nullable item this does nothing.
			buffer[offset - 4] = (byte)(newStatus >> 8);
			buffer[offset - 3] = (byte)(newStatus);
		}
	}
	
	@Override
	public void setValue(byte[] srcBuf, int srcOffset, Program program) {
		// Copies lengthInBytes raw bytes with no conversion, so the source must already be in this
		// item's encoding. A status of -1 then becomes 0 so the item no longer reads as null.
		System.arraycopy(srcBuf, srcOffset, buffer, offset, lengthInBytes);
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	private byte[] buffer;
	private boolean sqlNullable;
	FlatSmallNumericItem nextTemp;

}
