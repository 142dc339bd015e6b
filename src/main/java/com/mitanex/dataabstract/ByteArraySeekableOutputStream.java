/*
 * Writable Stream over ByteArrayOutputStream whose position is the inherited count, so seeking
 * moves the write cursor by resetting count. fMaxCountEverBeen keeps the furthest count reached.
 * getLength can then report the full extent after a seek backwards, and a later seek can move
 * forward again over bytes already written. Read calls throw.
 */
package com.mitanex.dataabstract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ByteArraySeekableOutputStream extends ByteArrayOutputStream implements Stream {
	private int fMaxCountEverBeen;

	public ByteArraySeekableOutputStream() {
		super();
		fMaxCountEverBeen = 0;
	}

	public ByteArraySeekableOutputStream(int size) {
		super(size);
		fMaxCountEverBeen = 0;
	}

	/**
	 * The high-water mark only grows and is refreshed in getLength and seek.
	 */
	private void updateLength() {
		if (count > fMaxCountEverBeen){
			fMaxCountEverBeen = count;
		}
	}
	// Stream type
	public boolean getCanRead() {
		return false;
	}

	public boolean getCanSeek() {
		return true;
	}

	public boolean getCanWrite() {
		return true;
	}

	public InputStream getInputStream() {
		return null;
	}

	public long getLength() {
		// fMaxCountEverBeen is refreshed here and inside seek.
		updateLength();
		return fMaxCountEverBeen;
	}

	public OutputStream getOutputStream() {
		return this;
	}

	public long getPosition() {
		return count;
	}
	
	public void setPosition(long position) {
		seek(position, SeekOrigin.Begin);
	}
	
	// Read
	public int read(byte[] buf, int offset, int length) {
		throw new UnsupportedOperationException("ByteArraySeekableOutputStream : read operations not supported");
	}

	public int readByte() {
		throw new UnsupportedOperationException("ByteArraySeekableOutputStream : read operations not supported");
	}

	public long seek(long offset, SeekOrigin origin) {
		// Bytes written since the last seek must count toward the bound. After 10 bytes are
		// written, a seek to Begin 4 and 2 more bytes leave count 6 and length 10, and a seek to
		// End 0 returns to 10.
		updateLength(); // record the furthest written position before moving
		
		int maxCount = fMaxCountEverBeen;		
		// With a null origin, newCount stays 0 and the cursor moves to the start.
		int newCount = 0;
		if (origin != null) {
			switch (origin) {
			case Begin:
				if (offset >= 0 && offset <= maxCount)
					newCount = (int) offset;
				else
					throw new IndexOutOfBoundsException("ByteArraySeekableOutputStream : cannot seek out of buffer bounds");
				break;
			case Current:
				long n = count + offset;
				if (n >= 0 && n <= maxCount)
					newCount = (int) n;
				else
					throw new IndexOutOfBoundsException("ByteArraySeekableOutputStream : cannot seek out of buffer bounds");
				break;
			case End:
				n = -offset;
				// End takes offsets of zero or less. With a maximum of 10, offset -3 gives count
				// 7, and offset 1 throws.
				if (n >= 0 && n <= maxCount)
					newCount = (int) (maxCount + offset);
				else
					throw new IndexOutOfBoundsException("ByteArraySeekableOutputStream : cannot seek out of buffer bounds");
			}
		}
		count = newCount;
		return count;
	}
	
	// Write
	public void writeByte(byte b) {
		write(b);
	}

}
