package com.ibm.javart;

/**
 * An error of the runtime, with the ID of its message in the runtime's message bundle.
 */
public class JavartException extends Exception {

	private static final long serialVersionUID = 70L;

	private final String id;

	public JavartException(String id, String message) {
		super(message);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
