/*
 * Presents two bytes of a shared buffer as a big-endian short item. The static get refills a
 * recycled instance from the run unit's flat item factory or builds a new one, and copy shares the
 * same buffer. Nullable items keep a two-byte indicator four bytes before the value. The static
 * setEmpty and compare work on raw buffers.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallintItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatSmallintItem extends OverlaySmallintItem
	implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	FlatSmallintItem() {
		super("", null, -2, false, false, 0, 0, "i;");
	}
	
	private FlatSmallintItem(byte[] buffer, int offset, String name,
		boolean isLeaf, OverlayContainer container, boolean sqlNullable) {
		super(name, container,
			sqlNullable
				? -1
				: -2,
			isLeaf, false, offset, offset, "i;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	public static FlatSmallintItem get(String name,
		OverlayContainer container, boolean isLeaf, int offset, byte[] buffer,
		boolean sqlNullable, Program program, boolean cacheRequested) {
		// A recycled instance is reused, so each per-use field is reset before it is returned.
		if (cacheRequested) {
			FlatSmallintItem temp =
				program._runUnit().getFlatItemFactory().nextSmallint();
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
			return new FlatSmallintItem(buffer, offset, name, isLeaf,
				container, sqlNullable);
		}
	}
	
	public FlatSmallintItem copy() {
		return new FlatSmallintItem(buffer, offset, name, isLeaf,
			getContainer(), sqlNullable);
	}
	
	@Override
	public short getValue() {
		// The short cast restores the sign; for example, bytes FF FE read as -2.
		return (short)((buffer[offset]&0xFF)<<8 | (buffer[offset + 1]&0xFF));
	}
	
	@Override
	public void setValue(short value) {
		// The value is promoted to int before the shift, and the byte casts keep only the needed
		// bits, so -2 is written as FF FE.
		buffer[offset] = (byte)(value >>> 8);
		buffer[offset + 1] = (byte)(value);
	}
	
	@Override
	public void stopCaching(ByteStorage buffer) { }

	public static void setEmpty(byte[] buffer, int offset) {
		buffer[offset] = 0x00;
		buffer[offset + 1] = 0x00;
	}

	public static int compare(byte[] op1Buffer, int op1Offset, byte[] op2Buffer,
		int op2Offset) {
		short op1 =
			(short)((op1Buffer[op1Offset]&0xFF)<<8 | (op1Buffer[op1Offset + 1]&0xFF));
		short op2 =
			(short)((op2Buffer[op2Offset]&0xFF)<<8 | (op2Buffer[op2Offset + 1]&0xFF));

		// The comparison is signed, so 80 00 (-32768) sorts below 00 01.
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
			// Reads the big-endian indicator at offset-4; a non-nullable item reports -2.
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
	FlatSmallintItem nextTemp;

}
