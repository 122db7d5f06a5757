/*
 * Builds one closed ring of eight items per temporary type when the factory is made; each next
 * method moves that type's cursor one step and returns the new item. The first call thus returns
 * the second item made, and the ninth returns the same instance as the first, so a caller holding
 * more than eight temporaries of one type at once gets an earlier one back. The cursors are plain
 * fields updated without locking.
 */
package com.ibm.javart.flat;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * The temporaries of a run unit: for each type a ring of items chained through nextTemp, which
 * the next... methods hand out in turn, so the same instances come round again.
 */
public class FlatItemFactory {

	/**
	 * How many items each ring has, and so how many calls of one next method pass before an
	 * instance comes back.
	 */
	private static final int RING_SIZE = 8;

	private FlatIntItem intTemp = ring(FlatIntItem::new, (item, next) -> item.nextTemp = next);

	private FlatSmallintItem smallintTemp = ring(FlatSmallintItem::new, (item, next) -> item.nextTemp = next);

	private FlatFloatItem floatTemp = ring(FlatFloatItem::new, (item, next) -> item.nextTemp = next);

	private FlatSmallfloatItem smallfloatTemp = ring(FlatSmallfloatItem::new, (item, next) -> item.nextTemp = next);

	private FlatHexItem hexTemp = ring(FlatHexItem::new, (item, next) -> item.nextTemp = next);

	private FlatMbcharItem mbcharTemp = ring(FlatMbcharItem::new, (item, next) -> item.nextTemp = next);

	private FlatSmallNumericItem smallNumericTemp = ring(FlatSmallNumericItem::new, (item, next) -> item.nextTemp = next);

	private FlatTimeItem timeTemp = ring(FlatTimeItem::new, (item, next) -> item.nextTemp = next);

	private FlatTimestampItem timestampTemp = ring(FlatTimestampItem::new, (item, next) -> item.nextTemp = next);

	private FlatMonthIntervalItem monthIntervalTemp = ring(FlatMonthIntervalItem::new, (item, next) -> item.nextTemp = next);

	/**
	 * Links each new item to the one made after it, then the last back to the first, and returns
	 * the first as the starting cursor.
	 */
	private static <T> T ring(Supplier<T> make, BiConsumer<T, T> link) {
		T first = make.get();
		T last = first;
		for (int i = 1; i < RING_SIZE; i++) {
			T item = make.get();
			link.accept(last, item);
			last = item;
		}
		link.accept(last, first);
		return first;
	}

	public FlatIntItem nextInt() {
		return intTemp = intTemp.nextTemp;
	}

	public FlatSmallintItem nextSmallint() {
		return smallintTemp = smallintTemp.nextTemp;
	}

	public FlatFloatItem nextFloat() {
		return floatTemp = floatTemp.nextTemp;
	}

	public FlatSmallfloatItem nextSmallfloat() {
		return smallfloatTemp = smallfloatTemp.nextTemp;
	}

	public FlatHexItem nextHex() {
		return hexTemp = hexTemp.nextTemp;
	}

	public FlatMbcharItem nextMbchar() {
		return mbcharTemp = mbcharTemp.nextTemp;
	}

	public FlatSmallNumericItem nextSmallNumeric() {
		return smallNumericTemp = smallNumericTemp.nextTemp;
	}

	public FlatTimeItem nextTime() {
		return timeTemp = timeTemp.nextTemp;
	}

	public FlatTimestampItem nextTimestamp() {
		return timestampTemp = timestampTemp.nextTemp;
	}

	public FlatMonthIntervalItem nextMonthInterval() {
		return monthIntervalTemp = monthIntervalTemp.nextTemp;
	}
}
