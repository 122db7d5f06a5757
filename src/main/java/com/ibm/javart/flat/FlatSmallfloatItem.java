/*
 * Presents four bytes of a shared buffer as a float item, stored big-endian as IEEE 754 bits. The
 * static get refills a recycled instance from the run unit's flat item factory or builds a new
 * one. When the item is SQL-nullable, a two-byte null indicator sits four bytes before the value.
 * The static setEmpty and compare work directly on raw buffers, with no item instance.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallfloatItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatSmallfloatItem extends OverlaySmallfloatItem
	implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	FlatSmallfloatItem() {
		super("", null, -2, false, false, 0, 0, "f;");
	}
	
	private FlatSmallfloatItem(byte[] buffer, int offset, String name,
			boolean isLeaf, OverlayContainer container, boolean sqlNullable) {
		super(name, container,
			sqlNullable
				? -1
				: -2,
			isLeaf, false, offset, offset, "f;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	public static FlatSmallfloatItem get(String name,
			OverlayContainer container, boolean isLeaf, int offset,
			byte[] buffer, boolean sqlNullable, Program program,
			boolean cacheRequested) {
		// A recycled instance is reused, so each per-use field is reset here.
		if (cacheRequested) {
			FlatSmallfloatItem temp =
				program._runUnit().getFlatItemFactory().nextSmallfloat();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.isLeaf = isLeaf;
			temp.setContainer(container);
			return temp;
		}
		else {
			return new FlatSmallfloatItem(buffer, offset, name, isLeaf,
				container, sqlNullable);
		}
	}
	
	public FlatSmallfloatItem copy() {
		return new FlatSmallfloatItem(buffer, offset, name, isLeaf,
			getContainer(), sqlNullable);
	}
	
	@Override
	public float getValue() {
		// Assembles the bits high byte first; for example, bytes 3F 80 00 00 decode to 1.0f.
		int bits = (buffer[offset] & 0xFF) << 24
			| (buffer[offset + 1] & 0xFF) << 16
			| (buffer[offset + 2] & 0xFF) << 8 
			| (buffer[offset + 3] & 0xFF);
		return Float.intBitsToFloat(bits);
	}
	
	@Override
	public void setValue(float value) {
		// Raw bits are used so that NaN payloads are written back unchanged.
		int bits = Float.floatToRawIntBits(value);
		buffer[offset] = (byte)(bits >>> 24);
		buffer[offset + 1] = (byte)(bits >>> 16);
		buffer[offset + 2] = (byte)(bits >>> 8);
		buffer[offset + 3] = (byte)(bits);
	}
	
	@Override
	public void stopCaching(ByteStorage buffer) { }

	/**
	 * Four zero bytes decode to +0.0f.
	 */
	public static void setEmpty(byte[] buffer, int offset) {
		buffer[offset] = 0x00;
		buffer[offset + 1] = 0x00;
		buffer[offset + 2] = 0x00;
		buffer[offset + 3] = 0x00;
	}

	public static int compare(byte[] op1Buffer, int op1Offset,
			byte[] op2Buffer, int op2Offset) {
		int bits1 = (op1Buffer[op1Offset] & 0xFF) << 24
			| (op1Buffer[op1Offset + 1] & 0xFF) << 16
			| (op1Buffer[op1Offset + 2] & 0xFF) << 8 
			| (op1Buffer[op1Offset + 3] & 0xFF);
		int bits2 = (op2Buffer[op2Offset] & 0xFF) << 24
			| (op2Buffer[op2Offset + 1] & 0xFF) << 16
			| (op2Buffer[op2Offset + 2] & 0xFF) << 8 
			| (op2Buffer[op2Offset + 3] & 0xFF);
		float op1 = Float.intBitsToFloat(bits1);
		float op2 = Float.intBitsToFloat(bits2);

		// Only the > and < tests are used, so a NaN on either side falls through to 0. For the
		// same reason, -0.0f and 0.0f compare equal.
		if (op1 > op2) {
			return 1;
		}
		else if (op1 < op2) {
			return -1;
		}
		else {
			return 0;
		}
	}

	@Override
	public int getNullStatus() {
		if (sqlNullable) {
			// Reads the big-endian indicator at offset-4; the short cast makes FF FF read as -1. A
			// non-nullable item reports -2.
			return (short)((buffer[offset - 4]&0xFF)<<8) | (buffer[offset - 3]&0xFF);
		}
		else {
			return -2;
		}
	}

	@Override
	public void setNullStatus(int newStatus) {
		if (sqlNullable) {
			buffer[offset - 4] = (byte)(newStatus >> 8);
			buffer[offset - 3] = (byte)(newStatus);
		}
	}
	
	private byte[] buffer;
	private boolean sqlNullable;
	FlatSmallfloatItem nextTemp;

}
