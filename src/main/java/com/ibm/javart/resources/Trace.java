package com.ibm.javart.resources;

import java.io.IOException;
import java.io.Writer;

/**
 * Trace lines written to a writer; with none, tracing is off.
 */
public class Trace {

	private final Writer out;

	public Trace(Writer out) {
		this.out = out;
	}

	public boolean traceIsOn() {
		return out != null;
	}

	public synchronized void put(String line) {
		if (out != null) {
			try {
				out.write(line + System.lineSeparator());
				out.flush();
			} catch (IOException x) {
				// A trace that cannot be written loses the line, not the work.
			}
		}
	}

	public synchronized void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException x) {
			}
		}
	}
}
