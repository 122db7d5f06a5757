package com.ibm.javart;

/**
 * An interval in years and months, stored as a sign byte and yearDigits + monthDigits digits.
 */
public abstract class OverlayMonthIntervalItem extends OverlayItem {

	protected int yearDigits;

	protected int monthDigits;

	protected long maxValue;

	protected OverlayMonthIntervalItem(String name, OverlayContainer container, int nullStatus,
		int yearDigits, int monthDigits, long maxValue, boolean isLeaf, boolean option, int offset,
		int maxBufferOffset, String signature, boolean option2) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		this.yearDigits = yearDigits;
		this.monthDigits = monthDigits;
		this.maxValue = maxValue;
	}
}
