/*
 * Read-only Stream over a byte array, built on ByteArrayInputStream's fields: count is the end of
 * valid data and pos is the read position. Write calls throw UnsupportedOperationException.
 */
package com.mitanex.dataabstract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ByteArraySeekableInputStream extends ByteArrayInputStream implements Stream {

	public ByteArraySeekableInputStream(byte[] buf) {
		super(buf);
	}

	public ByteArraySeekableInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	// Stream type
	public boolean getCanRead() {
		return true;
	}

	public boolean getCanSeek() {
		return true;
	}

	public boolean getCanWrite() {
		return false;
	}

	public InputStream getInputStream() {
		return this;
	}

	public long getLength() {
		// count is the end index, not the slice length: with the offset constructor, buf of 20,
		// offset 5 and length 10 give a length of 15.
		return count;
	}

	public OutputStream getOutputStream() {
		return null;
	}

	// Position management
	public long getPosition() {
		return pos;
	}
	
	public void setPosition(long position) {
		seek(position, SeekOrigin.Begin);
	}
	
	// Read
	public int readByte() {
		return read();
	}

	/**
	 * A target outside the data is ignored silently, and the unchanged position is returned. Begin
	 * and Current need a target below count, so the cursor cannot be set to exactly the end.
	 */
	public long seek(long offset, SeekOrigin origin) {
		if (origin != null) {
			switch (origin) {
			case Begin:
				if (offset >= 0 && offset < count)
					pos = (int) offset;
				break;
			case Current:
				long n = pos + offset;
				if (n >= 0 && n < count)
					pos = (int) n;
				break;
			case End:
				// End counts back from the last byte, and positive offsets are ignored. With count
				// 10, offset 0 gives pos 9 and offset -3 gives pos 6.
				n = -offset;
				if (n >= 0 && n < count)
					pos = (int) (count - 1 - n);
			}
		}
		return pos;
	}

	// Write
	public void write(byte[] buf, int offset, int length) {
		throw new UnsupportedOperationException("ByteArraySeekableInputStream : write operations not supported");
	}

	public void writeByte(byte b) {
		throw new UnsupportedOperationException("ByteArraySeekableInputStream : write operations not supported");
	}

}
