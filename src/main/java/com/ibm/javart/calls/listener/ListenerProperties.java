package com.ibm.javart.calls.listener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The listener's settings, read from a properties file: port, javaCommand and traceFile.
 */
public class ListenerProperties {

	private final Properties properties = new Properties();

	public ListenerProperties(String fileName) throws ListenerException {
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException x) {
			throw new ListenerException("EGL0004E", new Object[] { fileName });
		}
	}

	public int getPort() {
		return Integer.parseInt(properties.getProperty("port").trim());
	}

	/**
	 * The command that starts a JVM for each call, e.g. java -cp ...; null when the calls run in the
	 * listener's thread.
	 */
	public String getJavaCommand() {
		return properties.getProperty("javaCommand");
	}

	/**
	 * The file that the trace is appended to; null when there is no trace.
	 */
	public String getTraceFile() {
		return properties.getProperty("traceFile");
	}
}
