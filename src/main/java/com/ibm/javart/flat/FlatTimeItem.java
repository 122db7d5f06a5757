/*
 * Stores a time of day as six digit characters HHMMSS, each held as its distance from
 * Constants.ZERO_CHAR_BYTE. getValue turns the digits into milliseconds through the inherited
 * calendar cal. setValue goes the other way by shifting the milliseconds into
 * DateTimeUtil.DEFAULT_TIME_ZONE local time and splitting them into digits. The static setValue
 * and compare work on raw buffers and check the digits, reporting bad data through
 * JavartUtil.throwDataFormatException. Nullable items keep a two-byte indicator four bytes before
 * the value.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayTimeItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;

import java.util.Calendar;

public class FlatTimeItem extends OverlayTimeItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	FlatTimeItem() {
		super("", null, -2, false, false, 0, 0, "L;", false);
	}

	private FlatTimeItem(byte[] buffer, int offset, String name, boolean isLeaf,
		OverlayContainer container, boolean sqlNullable) {
		super(name, container,
			sqlNullable
				? -1
				: -2,
			isLeaf, false, offset, offset, "L;", false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	public static FlatTimeItem get(String name, OverlayContainer container,
		boolean isLeaf, int offset, byte[] buffer, boolean sqlNullable,
		Program program, boolean cacheRequested) {
		if (cacheRequested) {
			FlatTimeItem temp =
				program._runUnit().getFlatItemFactory().nextTime();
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
			return new FlatTimeItem(buffer, offset, name, isLeaf, container,
				sqlNullable);
		}
	}
	
	public FlatTimeItem copy() {
		return new FlatTimeItem(buffer, offset, name, isLeaf, getContainer(),
			sqlNullable);
	}

	@Override
	public long getValue(Program program) throws JavartException {
		// Each pair is computed as tens digit times 10 plus units digit; for example, "093015"
		// gives 9, 30 and 15. No range check is done here.
		int hours = (buffer[offset] - Constants.ZERO_CHAR_BYTE) * 10 +
			(buffer[offset + 1] - Constants.ZERO_CHAR_BYTE);
		int minutes = (buffer[offset + 2] - Constants.ZERO_CHAR_BYTE) * 10 +
			(buffer[offset + 3] - Constants.ZERO_CHAR_BYTE);
		int seconds = (buffer[offset + 4] - Constants.ZERO_CHAR_BYTE) * 10 +
			(buffer[offset + 5] - Constants.ZERO_CHAR_BYTE);
		try {
			// Only the time fields are set, so the result keeps whatever date cal already holds.
			// Any exception from the calendar is reported as a data format error on this item's
			// name.
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, seconds);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();
		}
		catch (Exception ex) {
			JavartUtil.throwDataFormatException(name(), program);
			return 0;
		}
	}

	@Override
	public void setValue(long millis) {
		// The time-zone offset at that instant shifts the UTC millis to local time before dividing
		// down to seconds. For example, millis 0 with an offset of 3600000 gives 3600 seconds,
		// which is written as "010000".
		int utcOffset = DateTimeUtil.DEFAULT_TIME_ZONE.getOffset(millis);
		long slicedValue = (millis + utcOffset) / 1000;
		// Break slicedValue (in seconds) into seconds, minutes and hours.
		int seconds = (int)(slicedValue % 60L);
		slicedValue = slicedValue / 60L;
		int minutes = (int)(slicedValue % 60L);
		// The % 24 drops whole days, so only the time of day is kept.
		int hours = (int)((slicedValue / 60L)
			% 24L);

		buffer[offset] = (byte)((hours / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 1] = (byte)((hours % 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 2] = (byte)((minutes / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 3] = (byte)((minutes % 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 4] = (byte)((seconds / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 5] = (byte)((seconds % 10) + Constants.ZERO_CHAR_BYTE);
	}

	@Override
	public void stopCaching(ByteStorage buffer) {}

	/**
	 * Six zero characters, meaning 00:00:00.
	 */
	public static void setEmpty(byte[] buffer, int offset) {
		buffer[offset] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 1] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 2] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 3] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 4] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 5] = Constants.ZERO_CHAR_BYTE;
	}
	
	public static void setValue(Program program, String name, byte[] source,
			int sourceOffset, byte[] target, int targetOffset)
			throws JavartException {
		byte nine = (byte)(Constants.ZERO_CHAR_BYTE + 9);
		// Each byte is checked before it is copied, so bytes before the first non-digit are
		// already in target when the error is raised. Only digits are checked, not ranges, so "99"
		// hours passes here.
		for (int i = 0; i < 6; i++) {
			byte data = source[sourceOffset + i];
			if (Constants.ZERO_CHAR_BYTE <= data && data <= nine) {
				target[targetOffset + i] = data;
			} else {
				JavartUtil.throwDataFormatException(name, program);
			}
		}
	}

	public static int compare(Program program, String op1Name, byte[] op1Buffer,
		int op1Offset, String op2Name, byte[] op2Buffer, int op2Offset)
		throws JavartException {

		// Unpack the first time.
		int op1Hour = (op1Buffer[op1Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op1Buffer[op1Offset++] - Constants.ZERO_CHAR_BYTE);
		int op1Minute = (op1Buffer[op1Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op1Buffer[op1Offset++] - Constants.ZERO_CHAR_BYTE);
		int op1Second = (op1Buffer[op1Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op1Buffer[op1Offset] - Constants.ZERO_CHAR_BYTE);
		// A non-digit byte usually yields an out-of-range part, which is how this check also
		// catches bad characters.
		if (op1Hour < 0 || op1Hour > 23 ||
				op1Minute < 0 || op1Minute > 59 ||
				op1Second < 0 || op1Second > 59) {
			JavartUtil.throwDataFormatException(op1Name, program);
		}

		// Unpack the second time.
		int op2Hour = (op2Buffer[op2Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op2Buffer[op2Offset++] - Constants.ZERO_CHAR_BYTE);
		int op2Minute = (op2Buffer[op2Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op2Buffer[op2Offset++] - Constants.ZERO_CHAR_BYTE);
		int op2Second = (op2Buffer[op2Offset++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(op2Buffer[op2Offset] - Constants.ZERO_CHAR_BYTE);
		if (op2Hour < 0 || op2Hour > 23 ||
				op2Minute < 0 || op2Minute > 59 ||
				op2Second < 0 || op2Second > 59) {
			JavartUtil.throwDataFormatException(op2Name, program);
		}
		
		// Compare the times.
		if (op1Hour == op2Hour) {
			if (op1Minute == op2Minute) {
				if (op1Second == op2Second) {
					return 0;
				}
				else if (op1Second > op2Second) {
					return 1;
				}
				else {
					return -1;
				}
			}
			else if (op1Minute > op2Minute) {
				return 1;
			}
			else {
				return -1;
			}
		}
		else if (op1Hour > op2Hour) {
			return 1;
		}
		else {
			return -1;
		}
	}

	@Override
	public int getNullStatus() {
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
			buffer[offset - 4] = (byte)(newStatus >> 8);
			buffer[offset - 3] = (byte)(newStatus);
		}
	}
	
	private byte[] buffer;
	private boolean sqlNullable;
	FlatTimeItem nextTemp;

}
