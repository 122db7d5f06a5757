/*
 * Serves one call request read from the socket and writes back the results. It reads the rest of a
 * 9-byte header, then a name of two-byte characters, then one 4-byte length per parameter, then
 * each parameter's bytes. The named program runs in this thread through Invoker, or in a separate
 * process when the properties supply a Java command. The reply is a status byte 1 and the returned
 * parameters, followed by a one-byte handshake echo before the socket closes.
 */
package com.ibm.javart.calls.listener;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallerUtil;
import com.ibm.javart.calls.Invoker;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class JavaServerRequestHandler extends RequestHandler
{
	public JavaServerRequestHandler(Socket socket, DataInputStream dis, Trace trace,
									ListenerProperties properties)
		throws IOException
{
		super(socket, dis, trace, properties);
	}

@Override
protected void handleRequest()
{
	RunUnit ru = null;
	try {
		byte[] hdr = new byte[9];
		// The leading byte is set to 2 rather than read, so JavaCommHeader receives a complete
		// 9-byte header.
		hdr[0] = 2;
		in.readFully(hdr, 1, 8);	// Read all but first byte

		JavaCommHeader javaHdr = new JavaCommHeader(hdr);
		short nameLength = javaHdr.getNameLength();
		short parmCount = javaHdr.getParmCount();

		byte[] encodedName = new byte[nameLength * 2];
		in.readFully(encodedName);
		char[] charEnc = new char[nameLength];
		// Each character is two bytes, high byte first; bytes 0x00 0x41 give 'A'. The low byte is
		// masked so its sign bit cannot set the upper bits.
		for (int nameIndex = 0, encIndex = 0; nameIndex < nameLength; nameIndex++, encIndex += 2) {
			charEnc[nameIndex] = (char) (encodedName[encIndex] << 8);
			charEnc[nameIndex] |= (encodedName[encIndex + 1] & 0xff);
		}
		String serverName = new String(charEnc);
		if (tracingOn) trace.put(idString + "Server is " + serverName);

		byte[] parmLenData = new byte[parmCount * 4];
		in.readFully(parmLenData);

		int[] parmLengths = new int[parmCount];
		boolean[] varLens = new boolean[parmCount];
		if (parmCount > 0) {
			for (int parmIndex = 0; parmIndex < parmCount; parmIndex++) {
				parmLengths[parmIndex] = CallerUtil.loadInt(parmLenData, parmIndex * 4);
				// A zero or negative length marks a variable-length parameter whose input size is
				// the absolute value, so -20 means 20 bytes with varLens set.
				if (parmLengths[parmIndex] <= 0) {
					parmLengths[parmIndex] = -parmLengths[parmIndex];
					varLens[parmIndex] = true;
				}
			}
		}
		if (tracingOn) trace.put(idString + "Read lengths of " + parmCount + " parms");

		byte[][] parms = new byte[parmCount][];
		if (parmCount > 0) {
			for (int parmIndex = 0; parmIndex < parmCount; parmIndex++) {
				parms[parmIndex] = readParmData(parmLengths[parmIndex]);
			}
		}
		if (tracingOn) trace.put(idString + "Read parameter data");

		// Dropping these references lets the buffers be collected while the possibly long call
		// runs.
		hdr = null;
		javaHdr = null;
		encodedName = null;
		charEnc = null;
		parmLenData = null;
		parmLengths = null;

		// Make the target call, either in this thread or in a separate process.
		byte[][] bytesToReturn;
		String javaCommand = properties.getJavaCommand();
		if (javaCommand == null) {
			if (tracingOn) trace.put(idString + "Making call in thread to " + serverName);
			Invoker invoker = new Invoker();
			bytesToReturn = invoker.call(serverName, parms, true);
			ru = invoker.getRunUnit();
			// A nonzero run-unit return code is reported as EGL0079E carrying that code, so no
			// output is sent.
			if (ru.getReturnCode() != 0) {
				throw new JavartException(
					"EGL0079E",
					ListenerException.makeMessage("EGL0079E", new Object[] { String.valueOf(ru.getReturnCode()) }));
			}
		} else {
			if (tracingOn) trace.put(idString + "Making call in process to " + serverName);
			bytesToReturn = Invoker.call(javaCommand, serverName, parms, true);
			// A null result from the process call has no return code to report, so "?" stands in
			// its place.
			if (bytesToReturn == null) {
				throw new JavartException(
					"EGL0079E",
					ListenerException.makeMessage("EGL0079E", new Object[] { "?" }));
			}
		}

		// Variable-length output parms are preceded by their actual length. Fixed-length
		// output parms that are shorter than the input are padded with the remaining
		// input bytes, so the caller always receives the full fixed size.

		out.writeByte(1);

		if (parmCount > 0) {
			for (int parmIndex = 0; parmIndex < parmCount; parmIndex++) {
				if (varLens[parmIndex]) {
					out.writeInt(bytesToReturn[parmIndex].length);
					out.write(bytesToReturn[parmIndex]);
				} else {
					out.write(bytesToReturn[parmIndex]);
					// For example, with 10 input bytes and 6 returned, the last 4 input bytes are
					// written from offset 6.
					int extra = parms[parmIndex].length - bytesToReturn[parmIndex].length;
					if (extra > 0) {
						out.write(parms[parmIndex], bytesToReturn[parmIndex].length, extra);
					}
				}
			}
		}

		out.flush();

		if (tracingOn) trace.put(idString + "Sent output");

		// Wait for receiver to handshake with 1 byte
		hdr = new byte[1];
		// The client sends one byte after receiving the output, and the same byte is echoed back.
		in.readFully(hdr);

		out.writeByte(hdr[0]);

		out.flush();

		if (tracingOn) trace.put(idString + "Shook hands, finished");

		closeSocket();
	} catch (JavartException jx) {
		handleException(jx);
	} catch (Exception x) {
		handleException(x);
	} finally {
		// Only the in-thread path sets ru, so the trace is closed only for that path, even when
		// the call failed.
		if (ru != null)
			ru.getTrace().close();
	}
	}

	/**
	 * Reads exactly length bytes or throws EOFException. The buffer starts at no more than 8192
	 * bytes and doubles as it fills, so 20000 grows 8192, 16384, 20000. This avoids allocating a
	 * large claimed length up front, and the long cast keeps the doubling from overflowing.
	 */
	private byte[] readParmData(int length) throws IOException
	{
		byte[] data = new byte[Math.min(length, 8192)];
		int total = 0;
		while (total < length) {
			if (total == data.length) {
				data = Arrays.copyOf(data, (int) Math.min(length, (long) data.length * 2));
			}
			int count = in.read(data, total, data.length - total);
			if (count < 0) {
				throw new EOFException();
			}
			total += count;
		}
		return data;
	}

}
