package com.ibm.javart.resources;

import com.ibm.javart.JavartException;

/**
 * A program, created with the run unit that it runs in. A program that the Invoker calls by its
 * class name has a public constructor that takes the RunUnit.
 */
public abstract class Program {

	private final RunUnit runUnit;

	protected Program(RunUnit runUnit) {
		this.runUnit = runUnit;
	}

	public RunUnit _runUnit() {
		return runUnit;
	}

	/**
	 * Runs the program on its parameters' bytes. It leaves its output in them, and may replace the
	 * array of a parameter whose length varies.
	 */
	public abstract void _start(byte[][] parms) throws JavartException;
}
