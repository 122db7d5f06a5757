package com.ibm.javart;

/**
 * A record whose items lie over its bytes: the flat items get the same array as their buffer.
 */
public class OverlayContainer extends ByteStorage {

	public OverlayContainer(byte[] bytes) {
		super(bytes);
	}
}
