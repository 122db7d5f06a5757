package com.ibm.javart.calls.listener;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Trace;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Serves one request on a socket that the listener accepted and read the request type from.
 */
public abstract class RequestHandler implements Runnable {

	protected final Socket socket;

	protected final DataInputStream in;

	protected final DataOutputStream out;

	protected final Trace trace;

	protected final ListenerProperties properties;

	protected final boolean tracingOn;

	/**
	 * Leads this request's trace lines.
	 */
	protected final String idString;

	protected RequestHandler(Socket socket, DataInputStream in, Trace trace, ListenerProperties properties)
		throws IOException {
		this.socket = socket;
		this.in = in;
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		this.trace = trace;
		this.properties = properties;
		this.tracingOn = trace.traceIsOn();
		this.idString = socket.getRemoteSocketAddress() + ": ";
	}

	public void run() {
		handleRequest();
	}

	protected abstract void handleRequest();

	protected void closeSocket() {
		try {
			socket.close();
		} catch (IOException x) {
		}
	}

	/**
	 * Traces the error, sends the error reply (byte 0, then the message as writeUTF writes it; a
	 * runtime error's message is led by its ID) and closes the socket.
	 */
	protected void handleException(Exception x) {
		if (tracingOn) trace.put(idString + "Failed: " + x);
		try {
			out.writeByte(0);
			out.writeUTF(x instanceof JavartException ? x.getMessage() : x.toString());
			out.flush();
		} catch (IOException iox) {
			if (tracingOn) trace.put(idString + "Error reply not sent: " + iox);
		}
		closeSocket();
	}
}
