package com.ibm.javart.util;

import com.ibm.javart.JavartException;
import com.ibm.javart.messages.MessageBundle;
import com.ibm.javart.resources.Program;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class JavartUtil {

	/**
	 * Throws EGL0101E: the value of the named item is not in the correct format.
	 */
	public static void throwDataFormatException(String name, Program program) throws JavartException {
		String text = ResourceBundle.getBundle(MessageBundle.class.getName()).getString("EGL0101E");
		throw new JavartException("EGL0101E", "EGL0101E " + MessageFormat.format(text, name));
	}
}
