package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;

import java.util.Calendar;

public abstract class OverlayTimeItem extends OverlayItem {

	/**
	 * Not lenient, so a field out of range makes it throw instead of rolling over.
	 */
	protected Calendar cal = DateTimeUtil.getNewCalendar();

	protected OverlayTimeItem(String name, OverlayContainer container, int nullStatus,
		boolean isLeaf, boolean option, int offset, int maxBufferOffset, String signature,
		boolean option2) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		cal.setLenient(false);
	}

	/**
	 * The time in milliseconds, on the date that cal holds.
	 */
	public abstract long getValue(Program program) throws JavartException;

	public abstract void setValue(long millis);
}
