/*
 * Forwards all constructor arguments except option to OverlayItem, and makes subclasses supply the
 * getter and setter of a short value.
 */
package com.ibm.javart;

public abstract class OverlaySmallintItem extends OverlayItem {

	protected OverlaySmallintItem(String name, OverlayContainer container, int nullStatus,
		boolean isLeaf, boolean option, int offset, int maxBufferOffset, String signature) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
	}

	public abstract short getValue();

	public abstract void setValue(short value);
}
