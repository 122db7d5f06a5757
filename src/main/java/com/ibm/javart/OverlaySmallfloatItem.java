/*
 * Forwards all constructor arguments except option to OverlayItem, and makes subclasses supply the
 * getter and setter of a float value.
 */
package com.ibm.javart;

public abstract class OverlaySmallfloatItem extends OverlayItem {

	protected OverlaySmallfloatItem(String name, OverlayContainer container, int nullStatus,
		boolean isLeaf, boolean option, int offset, int maxBufferOffset, String signature) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
	}

	public abstract float getValue();

	public abstract void setValue(float value);
}
