package com.ibm.javart.calls.listener;

import com.ibm.javart.resources.Trace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the port of its properties file and serves each connection on a thread of its own.
 * A connection's first byte is the request type: 2, a call of a Java server program, goes to a
 * JavaServerRequestHandler; any other is traced and closed.
 */
public class Listener {

	public static void main(String[] args) throws Exception {
		ListenerProperties properties = new ListenerProperties(args[0]);
		String traceFile = properties.getTraceFile();
		Trace trace = new Trace(traceFile == null ? null : new FileWriter(traceFile, true));
		try (ServerSocket server = new ServerSocket(properties.getPort())) {
			trace.put("Listening on port " + server.getLocalPort());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket, trace, properties)).start();
			}
		}
	}

	private static void serve(Socket socket, Trace trace, ListenerProperties properties) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int type = in.read();
			if (type == 2) {
				new JavaServerRequestHandler(socket, in, trace, properties).run();
				return;
			}
			trace.put(socket.getRemoteSocketAddress() + ": request type " + type + " is not served");
		} catch (IOException x) {
			trace.put(socket.getRemoteSocketAddress() + ": " + x);
		}
		try {
			socket.close();
		} catch (IOException x) {
		}
	}
}
