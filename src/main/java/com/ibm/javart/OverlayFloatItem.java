/*
 * Hands the constructor's arguments to OverlayItem unchanged, except option, which is dropped and
 * kept in no field.
 */
package com.ibm.javart;

public abstract class OverlayFloatItem extends OverlayItem {

	protected OverlayFloatItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf,
		boolean option, int offset, int maxBufferOffset, String signature) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
	}
}
