package com.ibm.javart;

/**
 * The state of an item that lies over the bytes of an OverlayContainer, at offset. The boolean
 * options that generated code passes to the subclasses' constructors select nothing here.
 */
public abstract class OverlayItem {

	protected String name;

	protected boolean isLeaf;

	protected int offset;

	protected int maxBufferOffset;

	protected String signature;

	private OverlayContainer container;

	private int nullStatus;

	/**
	 * nullStatus is -1 for a nullable item and -2 for one that is not nullable.
	 */
	protected OverlayItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf,
		int offset, int maxBufferOffset, String signature) {
		this.name = name;
		this.container = container;
		this.nullStatus = nullStatus;
		this.isLeaf = isLeaf;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		this.signature = signature;
	}

	public String name() {
		return name;
	}

	public OverlayContainer getContainer() {
		return container;
	}

	public void setContainer(OverlayContainer container) {
		this.container = container;
	}

	public int getNullStatus() {
		return nullStatus;
	}

	public void setNullStatus(int newStatus) {
		nullStatus = newStatus;
	}

	/**
	 * The item keeps no value that it read from the storage's bytes after this.
	 */
	public abstract void stopCaching(ByteStorage buffer);
}
