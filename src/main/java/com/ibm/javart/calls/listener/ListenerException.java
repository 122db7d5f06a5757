package com.ibm.javart.calls.listener;

import com.ibm.javart.JavartException;
import com.ibm.javart.messages.MessageBundle;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ListenerException extends JavartException {

	private static final long serialVersionUID = 70L;

	public ListenerException(String id, Object[] inserts) {
		super(id, makeMessage(id, inserts));
	}

	/**
	 * The message bundle's text for id with the inserts put in, led by the id.
	 */
	public static String makeMessage(String id, Object[] inserts) {
		String text = ResourceBundle.getBundle(MessageBundle.class.getName()).getString(id);
		return id + " " + MessageFormat.format(text, inserts);
	}
}
