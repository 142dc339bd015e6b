package com.mitanex.dataabstract;

import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.BinReaderWriter;
import com.mitanex.sdk.XmlType;
import com.mitanex.sdk.helpers.BinHelpers;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Reads Bin2 primitives. Multi-byte numbers are little-endian, and strings and blobs carry an
 * Int32 byte-count prefix.
 */
class Bin2StreamReader extends StreamHandler {
	private final BinReaderWriter binReader = new BinReaderWriter();

	public Bin2StreamReader(Stream stream) {
		super(stream);
		// The wrapped stream must be a ByteArrayInputStream, or this cast throws
		// ClassCastException.
		binReader.setInputStream((ByteArrayInputStream) getStream());
	}

	public BinReaderWriter getBinReader() {
		return binReader;
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public byte[] readBlob() {
		return readBytes(readInt32());
	}

	/**
	 * Reads value from binary stream.
	 * 
	 * @return boolean value.
	 */
	public boolean readBoolean() {
		return binReader.readByte() != 0;
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public byte readByte() {
		return binReader.readByte();
	}

	/**
	 * Read byte representation from binary stream.
	 * 
	 * @param size
	 *            count of byte to read
	 * @return byte representation.
	 */
	public byte[] readBytes(int size) {
		// Checks the remaining bytes before reading, so a negative or oversized length fails
		// before any bytes are consumed. Example: length 100 at position 90 allows at most 10
		// bytes.
		if (size < 0 || size > (getStream().getLength() - getStream().getPosition())) {
			throw new IndexOutOfBoundsException("err_UnexpectedEndOfStream");
		}
		return binReader.readBytes(size);
	}

	/**
	 * Read string representation from binary stream. Values returned by this method are expected to be sent as
	 * char[length] C++ array.
	 * 
	 * @param length
	 *            length of string placed in array
	 * @return string representation.
	 * @throws DAException
	 *             if there are not enough data in binary stream
	 * @throws UnsupportedEncodingException
	 *             if character set of binary stream is not supported
	 */
	public char[] readChars(int length) throws DAException, UnsupportedEncodingException {
		// A shortfall here raises the checked DAException rather than IndexOutOfBoundsException.
		// Under US-ASCII each byte becomes one char.
		if (length > (getStream().getLength() - getStream().getPosition())) {
			throw new DAException("err_UnexpectedEndOfStream");
		}
		byte[] bytes = binReader.readBytes(length);
		return new String(bytes,"US-ASCII").toCharArray();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public BigDecimal readCurrency() {
		return binReader.readCurrencyLittleEndian();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public Date readDateTime() {
		return binReader.readDateTime();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public BigDecimal readDecimal() {
		return binReader.readDecimalLittleEndian();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public double readDouble() {
		return binReader.readDoubleLittleEndian();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public UUID readGuid() {
		// A GUID is 36 bytes of text in the hyphenated 8-4-4-4-12 form, with no length prefix.
		return UUID.fromString(BinHelpers.stringFromUtf8StringBuffer(readBytes(36)));
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public short readInt16() {
		return binReader.readInt16LittleEndian();
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public int readInt32() {
		return binReader.readInt32LittleEndian();
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public long readInt64() {
		return binReader.readInt64LittleEndian();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object, or null if the stored length is negative.
	 */
	public String readNullableString() {
		// A negative length marks null. Zero gives an empty string.
		int length = readInt32();
		return length < 0 ? null : BinHelpers.stringFromUtf8StringBuffer(readBytes(length));
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public byte readSByte() {
		Byte b = (byte)binReader.readByte();
		return b != null ? b : 0;
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public float readSingle() {
		return binReader.readSingleLittleEndian();
	}

	/**
	 * Read object from binary stream.
	 * 
	 * @return object.
	 */
	public String readString() {
		return BinHelpers.stringFromUtf8StringBuffer(readBytes(readInt32()));
	}

	/**
	 * Read value from the stream with expected data type. Implementation should take into account (pass as parameter
	 * and/or property) if value is nullable and if null values should be marked by additional byte read/write.
	 * 
	 * @param type
	 *            value data type
	 * @return read value
	 */
	public Object readVariant(DataType type) {
		// A null or unlisted type reads nothing and returns null, so the stream position does not
		// move.
		Object value = null;
		if (type != null) {
			switch (type) {
			case Blob:
				value = readBlob();
				break;
			case Boolean:
				value = readBoolean();
				break;
			case WideMemo:
				value = readWideString();
				break;
			case Memo:
				value = readString();
				break;
			case Decimal:
				value = readDecimal();
				break;
			case Xml:
				value = readXml().getNode();
				break;
			// Cardinal, Integer and AutoInc all share the 4-byte Int32 layout; Cardinal is unsigned
			// and comes back as a Long, the type of its column.
			case Cardinal:
				value = readInt32() & 0xFFFFFFFFL;
				break;
			case Integer:
				value = readInt32();
				break;
			case AutoInc:
				value = readInt32();
				break;
			case Currency:
				value = readCurrency();
				break;
			case SingleFloat:
				value = readSingle();
				break;
			case Float:
				value = Double.valueOf(readDouble());
				break;
			case DateTime:
				value = readDateTime();
				break;
			case String:
			case FixedChar:
				value = readString();
				break;
			case WideString:
			case FixedWideChar:
				value = readWideString();
				break;
			case Guid:
				value = readGuid();
				break;
			// All 64-bit kinds, including LargeUInt, come back as a signed long.
			case LargeAutoInc:
			case LargeInt:
			case LargeUInt:
				value = readInt64();
				break;
			case ShortInt:
				value = readSByte();
				break;
			// Byte and Word are unsigned and come back as Short and Integer, the types of their
			// columns.
			case Byte:
				value = (short) (readByte() & 0xFF);
				break;
			case SmallInt:
				value = Short.valueOf(readInt16());
				break;
			case Word:
				value = readInt16() & 0xFFFF;
				break;
			default:
				value = null;
				break;
			}
		}
		return value;
	}

	/**
	 * Read value from binary stream.
	 * 
	 * @return value.
	 */
	public String readWideString() {
		// The prefix counts bytes, not characters.
		return BinHelpers.stringFromWideStringBuffer(readBytes(readInt32()));
	}

	/**
	 * Read XML from binary stream.
	 * 
	 * @return xml as XmlType object.
	 */
	public XmlType readXml() {
		return new XmlType(readString());
	}
}
