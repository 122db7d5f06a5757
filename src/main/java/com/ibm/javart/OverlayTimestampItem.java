package com.ibm.javart;

import java.util.Calendar;

/**
 * A timestamp stored as digit characters laid out by pattern: yyyy, MM, dd, HH, mm, ss, and one f
 * a digit of the fraction of a second.
 */
public abstract class OverlayTimestampItem extends OverlayItem {

	protected int startCode;

	protected int endCode;

	/**
	 * The length in bytes, one a character of pattern.
	 */
	protected int length;

	protected String pattern;

	protected OverlayTimestampItem(String name, OverlayContainer container, int nullStatus,
		int startCode, int endCode, int length, String pattern, boolean isLeaf, boolean option,
		int offset, int maxBufferOffset, String signature, boolean option2) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		this.startCode = startCode;
		this.endCode = endCode;
		this.length = length;
		this.pattern = pattern;
	}

	/**
	 * Writes the calendar's fields into the container's bytes at offset, the fraction taken from
	 * microseconds.
	 */
	public void setValue(Calendar calendar, int microseconds) {
		byte[] bytes = getContainer().getBytes();
		int start = 0;
		while (start < length) {
			char field = pattern.charAt(start);
			int end = start + 1;
			while (end < length && pattern.charAt(end) == field) {
				end++;
			}
			long value;
			switch (field) {
				case 'y':
					value = calendar.get(Calendar.YEAR);
					break;
				case 'M':
					value = calendar.get(Calendar.MONTH) + 1;
					break;
				case 'd':
					value = calendar.get(Calendar.DAY_OF_MONTH);
					break;
				case 'H':
					value = calendar.get(Calendar.HOUR_OF_DAY);
					break;
				case 'm':
					value = calendar.get(Calendar.MINUTE);
					break;
				case 's':
					value = calendar.get(Calendar.SECOND);
					break;
				default:
					// ffffff is the microseconds; fewer f's keep their leading digits.
					value = microseconds;
					for (int digits = end - start; digits < 6; digits++) {
						value /= 10;
					}
			}
			for (int i = end - 1; i >= start; i--) {
				bytes[offset + i] = (byte) (Constants.ZERO_CHAR_BYTE + value % 10);
				value /= 10;
			}
			start = end;
		}
	}
}
