package com.ibm.javart;

/**
 * Marks an item that the run unit's FlatItemFactory hands out again and again as a temporary.
 */
public interface TemporaryValue {
}
