package com.ibm.javart.calls;

import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls a Java server program by its class name, in this thread or in a separate JVM.
 */
public class Invoker {

	private RunUnit runUnit;

	/**
	 * Makes a run unit, loads the Program named serverName and runs it on parms.
	 *
	 * @param copyParms true to run the program on copies of parms, so that parms still hold the
	 *            caller's input after the call; false to run it on parms themselves
	 * @return the parameters' bytes as the program left them
	 */
	public byte[][] call(String serverName, byte[][] parms, boolean copyParms) throws Exception {
		runUnit = new RunUnit();
		byte[][] programParms = parms;
		if (copyParms) {
			programParms = new byte[parms.length][];
			for (int i = 0; i < parms.length; i++) {
				programParms[i] = parms[i].clone();
			}
		}
		Program program = Class.forName(serverName).asSubclass(Program.class)
			.getConstructor(RunUnit.class).newInstance(runUnit);
		program._start(programParms);
		return programParms;
	}

	/**
	 * The run unit of the last call.
	 */
	public RunUnit getRunUnit() {
		return runUnit;
	}

	/**
	 * Makes the same call in a separate JVM, which javaCommand (e.g. java -cp ...) starts with this
	 * class's main. The request goes down its standard input and the parameters' bytes come back
	 * on its standard output.
	 *
	 * @param copyParms as for the call in this thread; the separate JVM always works on its own
	 *            copy, so parms keep the caller's input either way
	 * @return the parameters' bytes as the program left them, or null when the call failed or its
	 *         return code was not 0
	 */
	public static byte[][] call(String javaCommand, String serverName, byte[][] parms, boolean copyParms) {
		List<String> command = new ArrayList<>(Arrays.asList(javaCommand.trim().split("\\s+")));
		command.add(Invoker.class.getName());
		try {
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			try (DataOutputStream request = new DataOutputStream(new BufferedOutputStream(process.getOutputStream()))) {
				request.writeUTF(serverName);
				writeParms(request, parms);
			}
			try (DataInputStream reply = new DataInputStream(new BufferedInputStream(process.getInputStream()))) {
				return reply.readInt() == 0 ? readParms(reply) : null;
			}
		} catch (IOException x) {
			return null;
		}
	}

	/**
	 * The separate JVM's side of call(javaCommand, ...): reads the request from standard input and
	 * writes the return code, then the parameters' bytes, to standard output.
	 */
	public static void main(String[] args) throws Exception {
		DataInputStream request = new DataInputStream(new BufferedInputStream(System.in));
		DataOutputStream reply = new DataOutputStream(new BufferedOutputStream(System.out));
		// What the program prints must not mix with the reply.
		System.setOut(System.err);
		String serverName = request.readUTF();
		Invoker invoker = new Invoker();
		byte[][] parms = invoker.call(serverName, readParms(request), false);
		reply.writeInt(invoker.getRunUnit().getReturnCode());
		writeParms(reply, parms);
		reply.flush();
	}

	private static void writeParms(DataOutputStream out, byte[][] parms) throws IOException {
		out.writeInt(parms.length);
		for (byte[] parm : parms) {
			out.writeInt(parm.length);
			out.write(parm);
		}
	}

	private static byte[][] readParms(DataInputStream in) throws IOException {
		byte[][] parms = new byte[in.readInt()][];
		for (int i = 0; i < parms.length; i++) {
			parms[i] = new byte[in.readInt()];
			in.readFully(parms[i]);
		}
		return parms;
	}
}
