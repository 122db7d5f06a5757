/*
 * Presents a timestamp field in a shared buffer, passing the start code, end code, length, pattern
 * and signature to OverlayTimestampItem, which supplies the value conversion used by setEmpty. The
 * static get refills a recycled instance from the run unit's flat item factory or builds a new
 * one, and copy shares the buffer. Nullable items keep a two-byte indicator four bytes before the
 * value.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayTimestampItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;

import java.util.Calendar;

public class FlatTimestampItem extends OverlayTimestampItem
	implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	FlatTimestampItem() {
		super("", null, -2, 0, 0, 4, "yyyy", false, false,
			0, 0, "J'yyyy';", false);
	}
	
	private FlatTimestampItem(byte[] buffer, int offset, String name,
		String signature, boolean isLeaf, int startCode, int endCode, int length,
		String pattern, OverlayContainer container, boolean sqlNullable) {
		super(name, container,
			sqlNullable
				? -1
				: -2,
			startCode, endCode, length, pattern, isLeaf, false, offset, offset,
			signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	public static FlatTimestampItem get(String name,
			OverlayContainer container, int startCode, int endCode, int length,
			String pattern, boolean isLeaf, int offset, String signature,
			byte[] buffer, boolean sqlNullable, Program program,
			boolean cacheRequested) {
		// Beyond the buffer and location, a recycled instance also needs its start code, end code,
		// length and pattern reset, because these shape the timestamp layout.
		if (cacheRequested) {
			FlatTimestampItem temp =
				program._runUnit().getFlatItemFactory().nextTimestamp();
			temp.buffer = buffer;
			temp.sqlNullable = sqlNullable;
			temp.offset = offset;
			temp.maxBufferOffset = offset;
			temp.name = name;
			temp.signature = signature;
			temp.isLeaf = isLeaf;
			temp.startCode = startCode;
			temp.endCode = endCode;
			temp.length = length;
			temp.pattern = pattern;
			temp.setContainer(container);
			return temp;
		}
		else {
			return new FlatTimestampItem(buffer, offset, name, signature,
				isLeaf, startCode, endCode, length, pattern, container, sqlNullable);
		}
	}
	
	public FlatTimestampItem copy() {
		return new FlatTimestampItem(buffer, offset, name, signature, isLeaf,
			startCode, endCode, length, pattern, getContainer(), sqlNullable);
	}
	
	@Override
	public void stopCaching(ByteStorage buffer) { }
	
	public static void setEmpty(byte[] buffer, int offset,
			OverlayContainer container, int startCode, int endCode, int length,
			String pattern, String signature) {
		// A throwaway, non-nullable item is laid over the target bytes so that the inherited
		// setValue can format the value there.
		FlatTimestampItem item = new FlatTimestampItem(buffer, offset, "",
			signature, false, startCode, endCode, length, pattern, container, false);
		Calendar calendar = DateTimeUtil.getNewCalendar();
		// The milliseconds are moved into the microseconds argument and zeroed in the calendar, so
		// the fraction is passed only once. For example, 123 ms becomes 123000 microseconds.
		int milliseconds = calendar.get(Calendar.MILLISECOND);
		int microseconds = milliseconds * 1000;
		calendar.set(Calendar.MILLISECOND, 0);
		item.setValue(calendar, microseconds);
	}

	@Override
	public int getNullStatus() {
		if (sqlNullable) {
			// Reads the big-endian indicator at offset-4; FF FF reads as -1 and a non-nullable
			// item reports -2.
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
	FlatTimestampItem nextTemp;

}
