/*
 * Reads and writes fixed-size values byte by byte over whichever streams were set. Input and
 * output are independent, so one instance can read, write or both, and each read asks for its
 * value's size from the input's current position. Multi-byte integers go through one shared
 * little-endian loop per direction, and the float, currency and date forms are built on those
 * integers.
 */
package com.mitanex.sdk;

import com.mitanex.sdk.helpers.BinHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Little-endian primitives over a byte-array input or output stream. DateTime is an Int64 of
 * milliseconds since the epoch, Currency an Int64 scaled by 10000, and Decimal its text form with
 * an Int32 byte-count prefix.
 */
public class BinReaderWriter {
	/**
	 * Example: 12.34565 times 10000 is 123456.5, rounded half up to 123457, which reads back as
	 * 12.3457.
	 */
	private static final BigDecimal CURRENCY_SCALE = BigDecimal.valueOf(10000);

	private ByteArrayInputStream fInput;
	private ByteArrayOutputStream fOutput;

	public void setInputStream(ByteArrayInputStream stream) {
		fInput = stream;
	}

	public void setOutputStream(ByteArrayOutputStream stream) {
		fOutput = stream;
	}

	public byte readByte() {
		return (byte) fInput.read();
	}

	public byte[] readBytes(int count) {
		// A count of 0 returns an empty array without touching the input.
		byte[] result = new byte[count];
		if (count > 0)
			fInput.read(result, 0, count);
		return result;
	}

	private long readLittleEndian(int size) {
		byte[] b = readBytes(size);
		long result = 0;
		// Walks from the last byte down, shifting each earlier byte in below: bytes 01 02 00 00
		// give 0x0201, which is 513.
		for (int i = size - 1; i >= 0; i--)
			result = (result << 8) | (b[i] & 0xFF);
		return result;
	}

	public short readInt16LittleEndian() {
		// The cast keeps the low bits, which gives the sign: FF FF is 65535 as a long and -1 as a
		// short.
		return (short) readLittleEndian(2);
	}

	public int readInt32LittleEndian() {
		return (int) readLittleEndian(4);
	}

	public long readInt64LittleEndian() {
		return readLittleEndian(8);
	}

	public float readSingleLittleEndian() {
		return Float.intBitsToFloat(readInt32LittleEndian());
	}

	public double readDoubleLittleEndian() {
		return Double.longBitsToDouble(readInt64LittleEndian());
	}

	public BigDecimal readCurrencyLittleEndian() {
		// The stored integer becomes the unscaled value with scale 4, so 123457 reads as 12.3457.
		return BigDecimal.valueOf(readInt64LittleEndian(), 4);
	}

	public BigDecimal readDecimalLittleEndian() {
		return new BigDecimal(BinHelpers.stringFromUtf8StringBuffer(readBytes(readInt32LittleEndian())));
	}

	public Date readDateTime() {
		return new Date(readInt64LittleEndian());
	}

	public void writeByte(byte value) {
		fOutput.write(value);
	}

	public void writeBytes(byte[] value, int length) {
		fOutput.write(value, 0, length);
	}

	private void writeLittleEndian(long value, int size) {
		byte[] b = new byte[size];
		// Lowest byte first, shifting right each step; the arithmetic shift fills negatives with
		// ones, so -1 as Int16 writes FF FF.
		for (int i = 0; i < size; i++, value >>= 8)
			b[i] = (byte) value;
		writeBytes(b, size);
	}

	public void writeInt16LittleEndian(short value) {
		writeLittleEndian(value, 2);
	}

	public void writeInt32LittleEndian(int value) {
		writeLittleEndian(value, 4);
	}

	public void writeInt64LittleEndian(long value) {
		writeLittleEndian(value, 8);
	}

	public void writeSingleLittleEndian(float value) {
		writeInt32LittleEndian(Float.floatToIntBits(value));
	}

	public void writeDoubleLittleEndian(double value) {
		writeInt64LittleEndian(Double.doubleToLongBits(value));
	}

	public void writeCurrencyLittleEndian(BigDecimal value) {
		// Scaled, rounded half up to whole units, then taken as a long.
		writeInt64LittleEndian(value.multiply(CURRENCY_SCALE).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
	}

	public void writeDecimalLittleEndian(BigDecimal value) {
		// toString may use exponent form such as "1E+3"; the BigDecimal constructor used on read
		// accepts it.
		byte[] text = BinHelpers.stringToUtf8StringBuffer(value.toString());
		writeInt32LittleEndian(text.length);
		writeBytes(text, text.length);
	}

	public void writeDateTime(Date value) {
		writeInt64LittleEndian(value.getTime());
	}
}
