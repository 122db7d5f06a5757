package com.ibm.javart.util;

import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlaySmallNumericItem;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.util.Arrays;

/**
 * Numbers of up to 9 digits, zoned or packed. Zoned (NUM, NUMC): a digit a byte, the sign in the
 * zone of the last byte. Packed: two digits a byte, the sign in the last half-byte, D or B
 * negative.
 */
public class NumericUtil {

	/**
	 * The zone of the last byte of a positive NUM.
	 */
	public static final byte LOCAL_POSITIVE_NUM_MASK = Platform.IS_ASCII ? (byte) 0x30 : (byte) 0xF0;

	/**
	 * The zone of the last byte of a positive NUMC.
	 */
	public static final byte LOCAL_POSITIVE_NUMC_MASK = Platform.IS_ASCII ? (byte) 0x30 : (byte) 0xC0;

	/**
	 * The zone of the last byte of a negative NUM or NUMC.
	 */
	public static final byte LOCAL_NEGATIVE_NUM_NUMC_MASK = Platform.IS_ASCII ? (byte) 0x70 : (byte) 0xD0;

	/**
	 * What a digit's value is added to for its zoned byte: the zero character.
	 */
	public static final byte LOCAL_ZERO_DIFF = Constants.ZERO_CHAR_BYTE;

	/**
	 * Zoned types (6 NUM, 7 NUMC) take a byte a digit, packed ones length / 2 + 1 bytes.
	 */
	public static int getLengthInBytes(int length, byte type) {
		return type == 6 || type == 7 ? length : length / 2 + 1;
	}

	public static int numToInt(byte[] buffer, int offset, int length, byte positiveNumMask,
		byte positiveNumcMask, byte negativeMask, boolean isAscii, OverlaySmallNumericItem item,
		Program program) throws JavartException {
		int digitZone = isAscii ? 0x30 : 0xF0;
		int value = 0;
		int zone = 0;
		for (int i = offset; i < offset + length; i++) {
			int digit = buffer[i] & 0x0F;
			zone = buffer[i] & 0xF0;
			boolean signZone = i == offset + length - 1
				&& (zone == (positiveNumMask & 0xF0) || zone == (positiveNumcMask & 0xF0)
					|| zone == (negativeMask & 0xF0));
			if (digit > 9 || (zone != digitZone && !signZone)) {
				JavartUtil.throwDataFormatException(item.name(), program);
			}
			value = value * 10 + digit;
		}
		return zone == (negativeMask & 0xF0) ? -value : value;
	}

	public static int decimalToInt(byte[] buffer, int offset, int length, OverlaySmallNumericItem item,
		Program program) throws JavartException {
		int lengthInBytes = length / 2 + 1;
		int value = 0;
		// Every half-byte but the last is a digit; an even length has a leading 0 to fill its byte.
		for (int i = 0; i < lengthInBytes * 2 - 1; i++) {
			int digit = (i % 2 == 0 ? buffer[offset + i / 2] >> 4 : buffer[offset + i / 2]) & 0x0F;
			if (digit > 9) {
				JavartUtil.throwDataFormatException(item.name(), program);
			}
			value = value * 10 + digit;
		}
		int sign = buffer[offset + lengthInBytes - 1] & 0x0F;
		if (sign < 0x0A) {
			JavartUtil.throwDataFormatException(item.name(), program);
		}
		return sign == 0x0D || sign == 0x0B ? -value : value;
	}

	/**
	 * Writes value as length zoned digits; digits beyond length are lost.
	 */
	public static void toNum(int value, byte[] buffer, int offset, int length, byte positiveMask,
		byte negativeMask, byte zeroDiff) {
		long digits = Math.abs((long) value);
		for (int i = offset + length - 1; i >= offset; i--) {
			buffer[i] = (byte) (zeroDiff + digits % 10);
			digits /= 10;
		}
		int last = offset + length - 1;
		buffer[last] = (byte) ((value < 0 ? negativeMask : positiveMask) & 0xF0 | buffer[last] & 0x0F);
	}

	/**
	 * Writes value packed in lengthInBytes bytes with the given positive sign, or D when negative;
	 * digits beyond length are lost.
	 */
	public static void toDecimal(int value, byte[] buffer, int offset, int length, int lengthInBytes,
		byte positiveSign) {
		long digits = Math.abs((long) value);
		int last = offset + lengthInBytes - 1;
		buffer[last] = (byte) ((digits % 10) << 4 | (value < 0 ? 0x0D : positiveSign));
		digits /= 10;
		for (int i = last - 1; i >= offset; i--) {
			buffer[i] = (byte) ((digits / 10 % 10) << 4 | digits % 10);
			digits /= 100;
		}
		if (length % 2 == 0) {
			buffer[offset] &= 0x0F;
		}
	}

	/**
	 * Writes zero: zeroDiff in all but the last byte, which gets the sign mask (zoned: the digit 0
	 * in the positive zone; packed: the digit 0 and the sign).
	 */
	public static void toZero(byte[] buffer, int offset, int sizeInBytes, byte mask, byte zeroDiff) {
		Arrays.fill(buffer, offset, offset + sizeInBytes - 1, zeroDiff);
		buffer[offset + sizeInBytes - 1] = mask;
	}
}
