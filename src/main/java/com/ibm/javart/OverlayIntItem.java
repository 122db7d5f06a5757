/*
 * Forwards every constructor argument but option to OverlayItem, which holds all state; option is
 * discarded.
 */
package com.ibm.javart;

public abstract class OverlayIntItem extends OverlayItem {

	protected OverlayIntItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf,
		boolean option, int offset, int maxBufferOffset, String signature) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
	}
}
