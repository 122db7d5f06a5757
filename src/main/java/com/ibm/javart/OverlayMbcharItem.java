package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

public abstract class OverlayMbcharItem extends OverlayItem {

	/**
	 * The length in bytes.
	 */
	protected int length;

	protected OverlayMbcharItem(String name, OverlayContainer container, int nullStatus, int length,
		boolean option, boolean isLeaf, boolean option2, int offset, int maxBufferOffset,
		String signature, boolean option3) {
		super(name, container, nullStatus, isLeaf, offset, maxBufferOffset, signature);
		this.length = length;
	}

	/**
	 * Sets the item to the value's bytes in DebugSupport.codepage.
	 */
	public void setValue(String value, Program program) {
		byte[] bytes = value.getBytes(Charset.forName(DebugSupport.codepage));
		set(bytes, 0, bytes.length, value, program);
	}

	protected abstract void set(
		byte[] newValueBuffer,
		int newValueOffset,
		int newValueLength,
		String newValueString,
		Program program);

	/**
	 * Copies to target as many whole characters of source as fit in length bytes and pads the rest
	 * with blanks, so that no multibyte character is split. The code page's decoder finds where the
	 * characters end, whether the platform is ASCII or not.
	 */
	protected void truncate(
		byte[] source,
		int sourceOffset,
		byte[] target,
		int targetOffset,
		boolean isAscii,
		Program program) {
		ByteBuffer in = ByteBuffer.wrap(source, sourceOffset, length);
		// A character cut off at the end is left in the input, not decoded.
		Charset.forName(DebugSupport.codepage).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.decode(in, CharBuffer.allocate(length), false);
		int fit = in.position() - sourceOffset;
		System.arraycopy(source, sourceOffset, target, targetOffset, fit);
		Arrays.fill(target, targetOffset + fit, targetOffset + length, Constants.HUNDRED_BLANK_BYTES[0]);
	}
}
