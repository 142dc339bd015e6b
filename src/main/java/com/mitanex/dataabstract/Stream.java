/*
 * Abstract byte stream: capability flags, length, a movable position, single- and multi-byte reads
 * and writes, and access to plain Java streams.
 */
package com.mitanex.dataabstract;

import java.io.InputStream;
import java.io.OutputStream;

interface Stream {

	boolean getCanRead();

	boolean getCanSeek();

	boolean getCanWrite();

	InputStream getInputStream();

	long getLength();

	OutputStream getOutputStream();

	long getPosition();

	int read(byte[] aty_Buffer, int ai_Offset, int buffer_size);

	int readByte();

	long seek(long offset, SeekOrigin seekOrigin);

	void setPosition(long position);

	void write(byte[] aty_Buffer, int ai_Offset, int l_Count);

	void writeByte(byte value);
}
