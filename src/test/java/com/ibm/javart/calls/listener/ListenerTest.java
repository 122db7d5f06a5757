/*
 * Starts the listener on a background thread from a temporary properties file, then talks to it
 * over a plain socket the way a remote caller does. Each request names ExampleServer or another
 * class and sends two parameters: a 14-byte fixed record and a variable-length greeting. A reply
 * starts with a status byte: 1 is followed by the changed parameters, 0 by a message.
 */
package com.ibm.javart.calls.listener;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Drives the listener over a socket as a remote caller does, calling ExampleServer.
 */
public class ListenerTest {

	private static final String SERVER = ExampleServer.class.getName();

	@Test
	public void callInListenersThreadTraced() throws Exception {
		File trace = File.createTempFile("listener", ".trace");
		trace.deleteOnExit();
		assertGreeting(startListener("traceFile", trace.getPath()));
		// With the traceFile setting, the listener writes a line naming the server class it calls.
		assertTrue(new String(Files.readAllBytes(trace.toPath()), US_ASCII).contains("Server is " + SERVER));
	}

	@Test
	public void callInSeparateJvm() throws Exception {
		// With the javaCommand setting, ExampleServer runs in a child JVM that uses this test's
		// own class path.
		assertGreeting(startListener("javaCommand", javaCommand()));
	}

	@Test
	public void refusedInputAndUnknownServerGetErrorReplies() throws Exception {
		int port = startListener(null, null);
		// A blank name makes ExampleServer set return code 8, which comes back as an error message
		// instead of parameter data. An unknown class is reported by its name.
		assertEquals("EGL0079E The called program failed with a 8 return code.", error(port, SERVER, " "));
		assertTrue(error(port, "no.such.Server", "Ann").contains("no.such.Server"));
	}

	@Test
	public void refusalInSeparateJvmGetsErrorReply() throws Exception {
		int port = startListener("javaCommand", javaCommand());
		// In a separate JVM the return code is not carried back, so the message shows ? in its
		// place.
		assertEquals("EGL0079E The called program failed with a ? return code.", error(port, SERVER, " "));
	}

	@Test
	public void otherRequestTypeIsClosed() throws Exception {
		try (Socket socket = connect(startListener(null, null))) {
			// The listener does not answer request type 9; it closes the connection, so read
			// returns end of stream.
			socket.getOutputStream().write(9);
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	public void missingSettingsFileIsReported() {
		try {
			new ListenerProperties("no-such.properties");
			fail("no error");
		} catch (ListenerException x) {
			assertEquals("EGL0004E The no-such.properties properties file could not be loaded.", x.getMessage());
		}
	}

	private static void assertGreeting(int port) throws Exception {
		try (Socket socket = connect(port)) {
			DataInputStream in = call(socket, SERVER, "Ann");
			assertEquals(1, in.readByte());
			byte[] record = new byte[14];
			in.readFully(record);
			assertEquals("Ann       ", new String(record, 0, 10, US_ASCII));
			// The count was sent as 41 and ExampleServer adds one.
			assertEquals(42, ByteBuffer.wrap(record, 10, 4).getInt());
			byte[] greeting = new byte[in.readInt()];
			in.readFully(greeting);
			assertEquals("Hello, Ann", new String(greeting, US_ASCII));
			// After the reply, the same connection answers a byte 7 with 7.
			socket.getOutputStream().write(7);
			assertEquals(7, in.readByte());
		}
	}

	private static String error(int port, String server, String name) throws Exception {
		try (Socket socket = connect(port)) {
			DataInputStream in = call(socket, server, name);
			assertEquals(0, in.readByte());
			return in.readUTF();
		}
	}

	/**
	 * Sends a request for server with parameter 1 (fixed, 14 bytes) holding name and the count 41,
	 * and parameter 2 (variable) holding "Hello".
	 */
	private static DataInputStream call(Socket socket, String server, String name) throws IOException {
		byte[] record = ByteBuffer.allocate(14).put(String.format("%-10s", name).getBytes(US_ASCII)).putInt(41).array();
		byte[] greeting = "Hello".getBytes(US_ASCII);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The header is type 2, the server name's length in characters, the parameter count, an
		// int 0, and then the name as two-byte characters. Each parameter length follows, and a
		// negative length marks a variable parameter, here -5 for Hello.
		out.writeByte(2);
		out.writeShort(server.length());
		out.writeShort(2);
		out.writeInt(0);
		out.writeChars(server);
		out.writeInt(record.length);
		out.writeInt(-greeting.length);
		out.write(record);
		out.write(greeting);
		out.flush();
		return new DataInputStream(socket.getInputStream());
	}

	private static String javaCommand() {
		return System.getProperty("java.home") + "/bin/java -cp " + System.getProperty("java.class.path");
	}

	/**
	 * Starts the listener's main on a free port of this machine, with one more setting if key is not
	 * null.
	 */
	private static int startListener(String key, String value) throws Exception {
		int port;
		// Binding to port 0 and closing again finds a port that is free at this moment, which the
		// listener then binds.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Properties settings = new Properties();
		settings.setProperty("port", String.valueOf(port));
		if (key != null) {
			settings.setProperty(key, value);
		}
		File file = File.createTempFile("listener", ".properties");
		file.deleteOnExit();
		try (FileWriter writer = new FileWriter(file)) {
			settings.store(writer, null);
		}
		// Runs on a daemon thread so the listener never keeps the JVM alive after the tests. The
		// port is returned before the listener may be listening, and connect allows for that.
		Thread listener = new Thread(() -> {
			try {
				Listener.main(new String[] { file.getPath() });
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		});
		listener.setDaemon(true);
		listener.start();
		return port;
	}

	private static Socket connect(int port) throws Exception {
		// Retries a refused connection every 100 ms, up to 50 tries (about five seconds), while
		// the listener starts, and rethrows the last refusal.
		for (int tries = 1;; tries++) {
			try {
				return new Socket("localhost", port);
			} catch (ConnectException x) {
				if (tries == 50) throw x;
				Thread.sleep(100);
			}
		}
	}
}
