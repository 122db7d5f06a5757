/*
 * Gives each run unit its own item factory, a trace made with no writer so it stays off, and a
 * return code that is 0 until set.
 */
package com.ibm.javart.resources;

import com.ibm.javart.flat.FlatItemFactory;

/**
 * The programs of one call and what they share.
 */
public class RunUnit {

	private final FlatItemFactory flatItemFactory = new FlatItemFactory();

	private final Trace trace = new Trace(null);

	private int returnCode;

	public FlatItemFactory getFlatItemFactory() {
		return flatItemFactory;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public Trace getTrace() {
		return trace;
	}
}
