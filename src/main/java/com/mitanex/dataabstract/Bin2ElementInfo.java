/*
 * Holds one element entry of the binary stream: its kind (dataset or delta), its name and an
 * offset. read and write share one layout: an Int32 kind code (0 dataset, 1 delta), then a
 * length-prefixed UTF-8 name, then the offset as Int32.
 */
package com.mitanex.dataabstract;

class Bin2ElementInfo extends StreamElementInfo {
	private long offset;

	public Bin2ElementInfo(Object readWriteFormatEngine) {
		super(readWriteFormatEngine);
	}

	public Bin2ElementInfo(String name, StreamElementType elementType, long offset) {
		super(name, elementType);
		this.offset = offset;
	}

	public long getOffset() {
		return offset;
	}

	@Override
	public void read(Object readWriteEngine) {
		Bin2StreamReader reader = (Bin2StreamReader) readWriteEngine;
		switch (reader.readInt32()) {
		case 0:
			setElementType(StreamElementType.Dataset);
			break;
		case 1:
			setElementType(StreamElementType.Delta);
			break;
		default:
			// An unknown code leaves the element type unchanged, but the name and offset are still
			// read, so the reader stays aligned.
			break;
		}
		setName(reader.readString());
		offset = reader.readInt32();
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public void write(Object readWriteFormatEngine) {
		Bin2StreamWriter writer = (Bin2StreamWriter) readWriteFormatEngine;
		StreamElementType elementType = getElementType();
		if (elementType != null) {
			switch (elementType) {
			case Dataset:
				writer.writeInt32(0);
				break;
			case Delta:
				writer.writeInt32(1);
				break;
			default:
				break;
			}
		}
		writer.writeString(getName());
		// The offset is stored in 32 bits, so only values that fit in an int read back unchanged.
		writer.writeInt32((int) offset);
	}
}
