/*
 * Binds each flat item type, through its get method, to an offset in a 32-byte record that is
 * wrapped in an OverlayContainer and owned by a program that does nothing. The tests write values
 * through the items and check the exact bytes, read the values back, compare raw positions, set
 * empty values and null indicators, and check that malformed data raises EGL0101E. The last test
 * checks that items asked for as temporaries are reused and take on their new name, container,
 * offset and length.
 */
package com.ibm.javart.flat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * The flat items read and write their values in place in a record's bytes.
 */
public class FlatItemsTest {

	/**
	 * Items need an owning program; its start is empty because only the items are exercised.
	 */
	private final Program program = new Program(new RunUnit()) {
		@Override
		public void _start(byte[][] parms) {
		}
	};

	private final byte[] record = new byte[32];

	private final OverlayContainer container = new OverlayContainer(record);

	/**
	 * Takes ints so that byte values above 0x7F can be written without casts.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	private byte[] recordBytes(int from, int to) {
		return Arrays.copyOfRange(record, from, to);
	}

	private String recordText(int from, int to) {
		return new String(record, from, to - from, StandardCharsets.US_ASCII);
	}

	@Test
	public void intInPlaceWithNullIndicator() {
		FlatIntItem item = FlatIntItem.get("i", container, true, 8, record, true, program, false);
		item.setValue(-2);
		// -2 is stored big-endian in the four bytes at offset 8.
		assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFE), recordBytes(8, 12));
		assertEquals(-2, item.getValue());
		// Bytes 0 to 3 are still zero, so the value at 8 compares lower and the result is -1;
		// swapped, it is 1.
		assertEquals(-1, FlatIntItem.compare(record, 8, record, 0));
		assertEquals(1, FlatIntItem.compare(record, 0, record, 8));
		// For a nullable item at offset 8, the null indicator is the two bytes at 4 and 5, and -1
		// is written there as 0xFFFF.
		item.setNullStatus(-1);
		assertArrayEquals(bytes(0xFF, 0xFF), recordBytes(4, 6));
		assertEquals(-1, item.getNullStatus());
		FlatIntItem.setEmpty(record, 8);
		assertEquals(0, item.getValue());
	}

	@Test
	public void itemThatIsNotNullableKeepsItsIndicatorBytes() {
		FlatIntItem item = FlatIntItem.get("i", container, true, 8, record, false, program, false);
		// A non-nullable item ignores the new status, reports -2 and leaves bytes 0 to 7 zero.
		item.setNullStatus(-1);
		assertEquals(-2, item.getNullStatus());
		assertArrayEquals(new byte[8], recordBytes(0, 8));
	}

	@Test
	public void smallintInPlace() {
		FlatSmallintItem item = FlatSmallintItem.get("s", container, true, 4, record, true, program, false);
		item.setValue((short) -32768);
		assertArrayEquals(bytes(0x80, 0x00), recordBytes(4, 6));
		assertEquals(-32768, item.getValue());
		assertEquals(-1, FlatSmallintItem.compare(record, 4, record, 0));
		item.setNullStatus(0);
		assertEquals(0, item.getNullStatus());
		FlatSmallintItem.setEmpty(record, 4);
		assertEquals(0, item.getValue());
	}

	@Test
	public void floatInPlace() {
		FlatFloatItem item = FlatFloatItem.get("f", container, true, 4, record, true, program, false);
		// -1.5 is the big-endian IEEE double 0xBFF8000000000000. The bytes from 16 are still zero,
		// so the compare gives -1.
		item.setValue(-1.5);
		assertArrayEquals(bytes(0xBF, 0xF8, 0, 0, 0, 0, 0, 0), recordBytes(4, 12));
		assertEquals(-1.5, item.getValue(), 0);
		assertEquals(-1, FlatFloatItem.compare(record, 4, record, 16));
		item.setNullStatus(-1);
		assertEquals(-1, item.getNullStatus());
		FlatFloatItem.setEmpty(record, 4);
		assertEquals(0.0, item.getValue(), 0);
	}

	@Test
	public void smallfloatInPlace() {
		FlatSmallfloatItem item = FlatSmallfloatItem.get("f", container, true, 4, record, true, program, false);
		item.setValue(1.0f);
		// 1.0f is the big-endian IEEE float 0x3F800000, which is larger than the zero at 16, so
		// the compare gives 1.
		assertArrayEquals(bytes(0x3F, 0x80, 0, 0), recordBytes(4, 8));
		assertEquals(1.0f, item.getValue(), 0);
		assertEquals(1, FlatSmallfloatItem.compare(record, 4, record, 16));
		item.setNullStatus(-1);
		assertEquals(-1, item.getNullStatus());
		FlatSmallfloatItem.setEmpty(record, 4);
		assertEquals(0.0f, item.getValue(), 0);
	}

	@Test
	public void hexPaddedCutAndShown() {
		Arrays.fill(record, (byte) 0x77);
		// Length 6 counts hex digits, so the item covers the three bytes at 2 to 4. The fill 0x77
		// shows that byte 5 is left alone.
		FlatHexItem item = FlatHexItem.get("h", container, 6, true, 2, "X6;", record, false, program, false);
		item.setValue(bytes(0xAB));
		assertArrayEquals(bytes(0xAB, 0, 0, 0x77), recordBytes(2, 6));
		// A one-byte value was padded with zero bytes; this four-byte value is cut to its first
		// three bytes.
		item.setValue(bytes(1, 2, 0xFE, 4));
		assertArrayEquals(bytes(1, 2, 0xFE, 0x77), recordBytes(2, 6));
		assertEquals("0102FE", FlatHexItem.toString(record, 2, 3));
		FlatHexItem.setEmpty(record, 2, 3);
		assertArrayEquals(new byte[3], item.getValue());
	}

	@Test
	public void hexPadsPastAHundredBytes() {
		byte[] longRecord = new byte[300];
		Arrays.fill(longRecord, (byte) 0x77);
		// Length 500 means 250 bytes, so a one-byte value gets 249 zero bytes of padding and byte
		// 250 keeps 0x77.
		FlatHexItem item = FlatHexItem.get("h", null, 500, true, 0, "X500;", longRecord, false, program, false);
		item.setValue(bytes(1));
		assertEquals(1, longRecord[0]);
		assertArrayEquals(new byte[249], Arrays.copyOfRange(longRecord, 1, 250));
		assertEquals(0x77, longRecord[250]);
	}

	@Test
	public void mbcharPaddedOrCutOnACharacter() {
		FlatMbcharItem item = FlatMbcharItem.get("m", container, 5, true, 0, "M5;", record, false, program, false);
		item.setValue("ab", program);
		assertEquals("ab   ", item.getValueAsString());
		// The item holds 5 bytes and é takes two of them here. A character that does not fit whole
		// is dropped and space-padded, so abcdé keeps abcd and abéé keeps one é.
		item.setValue("abcd\u00e9", program);
		assertEquals("abcd ", item.getValueAsString());
		item.setValue("ab\u00e9\u00e9", program);
		assertEquals("ab\u00e9 ", item.getValueAsString());
		FlatMbcharItem.setEmpty(record, 0, 5);
		assertEquals("     ", recordText(0, 5));
	}

	private FlatSmallNumericItem numeric(int type) {
		// Every item built here has length 5 at offset 0 and is named n; the type picks the
		// storage form.
		return FlatSmallNumericItem.get("n", container, 5, (byte) type, true, 0, "N5;", record, false, program, false);
	}

	@Test
	public void smallNumericTypesWrittenAndReadBack() throws Exception {
		FlatSmallNumericItem num = numeric(6);
		// Type 6 stores one character per digit and carries the sign in the last one, so -12345
		// becomes 1234u.
		num.setValue(-12345);
		assertEquals("1234u", recordText(0, 5));
		assertEquals(-12345, num.getValue(program));
		numeric(7).setValue(678);
		assertEquals("00678", recordText(0, 5));
		FlatSmallNumericItem pacf = numeric(9);
		// Type 9 packs two digits per byte with F as the last nibble: 5 digits plus that nibble
		// fill 3 bytes.
		pacf.setValue(12345);
		assertArrayEquals(bytes(0x12, 0x34, 0x5F), recordBytes(0, 3));
		assertEquals(12345, pacf.getValue(program));
		FlatSmallNumericItem decimal = numeric(8);
		// Type 8 packs the same way but ends a negative value with D; setEmpty writes zero ending
		// in C.
		decimal.setValue(-123);
		assertArrayEquals(bytes(0x00, 0x12, 0x3D), recordBytes(0, 3));
		assertEquals(-123, decimal.getValue(program));
		FlatSmallNumericItem.setEmpty(record, 0, 3, (byte) 8);
		assertArrayEquals(bytes(0, 0, 0x0C), recordBytes(0, 3));
		FlatSmallNumericItem.setEmpty(record, 0, 5, (byte) 6);
		assertEquals(0, num.getValue(program));
	}

	@Test
	public void smallNumericEvenLengthDropsTheDigitBeyondIt() throws Exception {
		FlatSmallNumericItem decimal = FlatSmallNumericItem.get("n", container, 4, (byte) 8, true, 0, "N4;", record, false, program, false);
		// Four digits and a sign nibble leave a leading nibble, which is written as 0, so 12345
		// loses its top digit and reads back as 2345.
		decimal.setValue(12345);
		assertArrayEquals(bytes(0x02, 0x34, 0x5C), recordBytes(0, 3));
		assertEquals(2345, decimal.getValue(program));
	}

	@Test
	public void smallNumericBadDigitOrSignIsADataFormatError() {
		// Each case plants one bad byte: a non-digit, a sign character mid-field, a last nibble of
		// 5 for type 9, and a digit nibble of A for type 8.
		record[2] = 'x';
		assertDataFormatError(() -> numeric(6).getValue(program));
		System.arraycopy("12u45".getBytes(StandardCharsets.US_ASCII), 0, record, 0, 5);
		assertDataFormatError(() -> numeric(7).getValue(program));
		System.arraycopy(bytes(0x12, 0x34, 0x55), 0, record, 0, 3);
		assertDataFormatError(() -> numeric(9).getValue(program));
		System.arraycopy(bytes(0x1A, 0x34, 0x5C), 0, record, 0, 3);
		assertDataFormatError(() -> numeric(8).getValue(program));
	}

	/**
	 * Runnable cannot throw the checked JavartException that getValue declares.
	 */
	private interface Failing {
		void run() throws JavartException;
	}

	private static void assertDataFormatError(Failing failing) {
		try {
			failing.run();
			fail("no data format error");
		} catch (JavartException x) {
			assertEquals("EGL0101E", x.getId());
			assertEquals("EGL0101E The value of the n variable is not in the correct format.", x.getMessage());
		}
	}

	@Test
	public void timeSetReadAndCompared() throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.MARCH, 4, 13, 45, 30);
		FlatTimeItem item = FlatTimeItem.get("t", container, true, 0, record, false, program, false);
		// Only hour, minute and second are kept, as the six digits HHmmss.
		item.setValue(calendar.getTimeInMillis());
		assertEquals("134530", recordText(0, 6));
		calendar.setTimeInMillis(item.getValue(program));
		assertEquals(13, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, calendar.get(Calendar.MINUTE));
		assertEquals(30, calendar.get(Calendar.SECOND));
		FlatTimeItem.setEmpty(record, 6);
		// The empty time at 6 compares lower than 13:45:30 at 0.
		assertEquals(1, FlatTimeItem.compare(program, "t", record, 0, "u", record, 6));
		assertEquals(-1, FlatTimeItem.compare(program, "u", record, 6, "t", record, 0));
	}

	@Test
	public void timeOutOfFormatIsADataFormatError() {
		byte[] source = "12a000".getBytes(StandardCharsets.US_ASCII);
		// A non-digit in the source, an hour of 25 in the record, and a compare against that
		// record each raise the format error.
		assertDataFormatError(() -> FlatTimeItem.setValue(program, "n", source, 0, record, 0));
		System.arraycopy("256000".getBytes(StandardCharsets.US_ASCII), 0, record, 0, 6);
		assertDataFormatError(() -> FlatTimeItem.get("n", container, true, 0, record, false, program, false).getValue(program));
		assertDataFormatError(() -> FlatTimeItem.compare(program, "n", record, 0, "u", record, 0));
	}

	@Test
	public void timestampSetEmptyIsNow() throws Exception {
		// Truncated to whole seconds because only yyyyMMddHHmmss, at 2 to 15, is checked against
		// the clock.
		long before = System.currentTimeMillis() / 1000 * 1000;
		FlatTimestampItem.setEmpty(record, 2, container, 0, 0, 20, "yyyyMMddHHmmssffffff", "J;");
		long after = System.currentTimeMillis();
		Date stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(recordText(2, 16));
		assertEquals(true, before <= stamp.getTime() && stamp.getTime() <= after);
		// Of the six fraction digits at 16 to 21, the last three are written as 0.
		assertEquals(0, Integer.parseInt(recordText(19, 22)));
	}

	@Test
	public void monthIntervalEmptyAndNullIndicator() {
		FlatMonthIntervalItem.setEmpty(record, 4, 6);
		// An empty 6-digit month interval is a plus sign and six zeros, 7 characters.
		assertEquals("+000000", recordText(4, 11));
		FlatMonthIntervalItem item = FlatMonthIntervalItem.get("q", container, 4, 2, 999999L, true, 4, "Q;", record, true, program, false);
		item.setNullStatus(-1);
		assertEquals(-1, item.getNullStatus());
		item.setNullStatus(0);
		assertEquals(0, item.getNullStatus());
	}

	/**
	 * Gets temporaries for an earlier owner, then for a new one until an instance comes round again,
	 * and returns it.
	 */
	private static <T> T recycled(Supplier<T> earlierOwner, Supplier<T> newOwner) {
		// Items got with a final argument of true are temporaries. This asks for up to 100 under
		// the new owner until the instance first handed to the earlier owner comes back.
		T first = earlierOwner.get();
		for (int i = 0; i < 100; i++) {
			T item = newOwner.get();
			if (item == first) {
				return item;
			}
			assertNotSame(first, item);
		}
		fail("no temporary came round again");
		// Never reached, because fail throws, but the method still needs a return.
		return null;
	}

	@Test
	public void temporariesAreRecycledForTheirNewOwner() throws Exception {
		byte[] other = new byte[32];
		OverlayContainer otherContainer = new OverlayContainer(other);
		// Record holds 0x7F at 0 and the digits 00121234120123t from 8, so each recycled item must
		// read record at its new offset, not other.
		System.arraycopy("00121234120123t".getBytes(StandardCharsets.US_ASCII), 0, record, 8, 15);
		record[0] = 0x7F;

		FlatIntItem i = recycled(() -> FlatIntItem.get("a", otherContainer, true, 4, other, false, program, true),
			() -> FlatIntItem.get("i", container, true, 0, record, false, program, true));
		// The value is 0x7F followed by three zero bytes, and the name and container must be the
		// new ones too.
		assertEquals(0x7F000000, i.getValue());
		assertEquals("i", i.name());
		assertSame(container, i.getContainer());
		assertEquals(0x7F00, recycled(() -> FlatSmallintItem.get("a", otherContainer, true, 4, other, false, program, true),
			() -> FlatSmallintItem.get("s", container, true, 0, record, false, program, true)).getValue());
		assertEquals(Double.longBitsToDouble(0x7F00000000000000L), recycled(() -> FlatFloatItem.get("a", otherContainer, true, 4, other, false, program, true),
			() -> FlatFloatItem.get("f", container, true, 0, record, false, program, true)).getValue(), 0);
		assertEquals(Float.intBitsToFloat(0x7F000000), recycled(() -> FlatSmallfloatItem.get("a", otherContainer, true, 4, other, false, program, true),
			() -> FlatSmallfloatItem.get("f", container, true, 0, record, false, program, true)).getValue(), 0);
		assertArrayEquals(bytes(0x7F, 0), recycled(() -> FlatHexItem.get("a", otherContainer, 8, true, 4, "X8;", other, false, program, true),
			() -> FlatHexItem.get("h", container, 4, true, 0, "X4;", record, false, program, true)).getValue());
		assertEquals("0012", recycled(() -> FlatMbcharItem.get("a", otherContainer, 2, true, 4, "M2;", other, false, program, true),
			() -> FlatMbcharItem.get("m", container, 4, true, 8, "M4;", record, false, program, true)).getValueAsString());
		// The five characters from 18 are 0123t, which type 6 reads as -1234.
		assertEquals(-1234, recycled(() -> FlatSmallNumericItem.get("a", otherContainer, 3, (byte) 9, true, 4, "N3;", other, false, program, true),
			() -> FlatSmallNumericItem.get("n", container, 5, (byte) 6, true, 18, "N5;", record, false, program, true)).getValue(program));
		Calendar calendar = Calendar.getInstance();
		// The six characters from 12 are 123412, that is 12:34:12.
		calendar.setTimeInMillis(recycled(() -> FlatTimeItem.get("a", otherContainer, true, 4, other, false, program, true),
			() -> FlatTimeItem.get("t", container, true, 12, record, false, program, true)).getValue(program));
		assertEquals(Arrays.asList(12, 34, 12), Arrays.asList(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
		calendar.set(2026, Calendar.DECEMBER, 16);
		// The recycled timestamp uses the new pattern MMyydd at 24, writing month, two-digit year
		// and day as 122616.
		recycled(() -> FlatTimestampItem.get("a", otherContainer, 0, 0, 4, "yyyy", true, 4, "J;", other, false, program, true),
			() -> FlatTimestampItem.get("j", container, 0, 0, 6, "MMyydd", true, 24, "J;", record, false, program, true)).setValue(calendar, 0);
		assertEquals("122616", recordText(24, 30));
		assertEquals("q", recycled(() -> FlatMonthIntervalItem.get("a", otherContainer, 2, 1, 99L, true, 4, "Q;", other, false, program, true),
			() -> FlatMonthIntervalItem.get("q", container, 4, 2, 9999L, true, 4, "Q;", record, false, program, true)).name());
	}
}
