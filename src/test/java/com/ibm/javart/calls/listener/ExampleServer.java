package com.ibm.javart.calls.listener;

import com.ibm.javart.OverlayContainer;
import com.ibm.javart.flat.FlatIntItem;
import com.ibm.javart.flat.FlatMbcharItem;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.nio.charset.StandardCharsets;

/**
 * An example server program for the listener. Parameter 1, fixed-length, holds a name (MBCHAR 10)
 * and a count (INT): the count goes up by one. Parameter 2, variable-length, holds a greeting, which
 * comes back followed by the name. A blank name is refused with return code 8.
 */
public class ExampleServer extends Program {

	public ExampleServer(RunUnit runUnit) {
		super(runUnit);
	}

	@Override
	public void _start(byte[][] parms) {
		OverlayContainer record = new OverlayContainer(parms[0]);
		FlatMbcharItem name = FlatMbcharItem.get("name", record, 10, true, 0, "M10;", parms[0], false, this, true);
		FlatIntItem count = FlatIntItem.get("count", record, true, 10, parms[0], false, this, true);
		FlatMbcharItem greeting = FlatMbcharItem.get("greeting", new OverlayContainer(parms[1]),
			parms[1].length, true, 0, "M;", parms[1], false, this, true);

		String who = name.getValueAsString().trim();
		if (who.isEmpty()) {
			_runUnit().setReturnCode(8);
			return;
		}
		count.setValue(count.getValue() + 1);
		parms[1] = (greeting.getValueAsString() + ", " + who).getBytes(StandardCharsets.UTF_8);
	}
}
