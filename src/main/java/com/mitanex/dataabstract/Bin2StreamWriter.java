package com.mitanex.dataabstract;

import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.util.XmlHelper;
import com.mitanex.sdk.BinReaderWriter;
import com.mitanex.sdk.helpers.BinHelpers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Node;

/**
 * Counterpart of Bin2StreamReader. It writes little-endian primitives and strings with an Int32
 * length prefix.
 */
class Bin2StreamWriter extends StreamHandler {
	private final BinReaderWriter binWriter = new BinReaderWriter(); 

	/**
	 * Simple constructor.
	 * 
	 * @param stream
	 *            stream to wrap
	 */
	public Bin2StreamWriter(Stream stream) {
		super(stream);
		// The wrapped stream must be a ByteArrayOutputStream, or this cast throws
		// ClassCastException.
		binWriter.setOutputStream((ByteArrayOutputStream)getStream());
	}

	public BinReaderWriter getBinWriter() {
		return binWriter;	
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeBlob(byte[] value) {
		// The length comes first so the reader can bounds-check before taking the bytes. A null
		// array throws NullPointerException.
		writeInt32(value.length);
		writeBytes(value);
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeBoolean(boolean value) {
		binWriter.writeByte((byte) (value ? 1 : 0));
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeByte(byte value) {
		binWriter.writeByte(value);
	}

	/**
	 * Write byte representation to binary stream.
	 * 
	 * @param value byte representation to write.
	 */
	public void writeBytes(byte[] value) {
		binWriter.writeBytes(value, value.length);
	}

	/**
	 * Write string representation to binary stream. Values written by this method are expected to by read as char[]
	 * array with additional length parameter.
	 * 
	 * @param value characters to write
	 * @throws UnsupportedEncodingException
	 *             if character set of binary stream is not supported
	 */
	public void writeChars(char[] value) throws UnsupportedEncodingException {
		// No length is written, so the reader must already know the count. Characters outside
		// US-ASCII are replaced during encoding.
		byte[] buf = new String(value).getBytes("US-ASCII");
		binWriter.writeBytes(buf,buf.length);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeCurrency(BigDecimal value) {
		binWriter.writeCurrencyLittleEndian(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeDateTime(Date value) {
		binWriter.writeDateTime(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeDecimal(BigDecimal value) {
		binWriter.writeDecimalLittleEndian(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeDouble(double value) {
		binWriter.writeDoubleLittleEndian(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeGuid(UUID value) {
		writeBytes(value.toString().getBytes(Charset.forName("US-ASCII")));
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeInt16(short value) {
		binWriter.writeInt16LittleEndian(value);
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeInt32(int value) {
		binWriter.writeInt32LittleEndian(value);
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeInt64(long value) {
		binWriter.writeInt64LittleEndian(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeNullableString(String value) {
		// -1 is the null marker that readNullableString turns back into null. An empty string
		// writes length 0 instead.
		if (!(value != null)) {
			writeInt32(-1);
		} else {
			writeString(value);
		}
	}

	/**
	 * Write value to binary stream.
	 * 
	 * @param value value to write.
	 */
	public void writeSingle(float value) {
		binWriter.writeSingleLittleEndian(value);
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeString(String value) {
		// The prefix counts encoded bytes, which may exceed the character count.
		byte[] bytes = BinHelpers.stringToUtf8StringBuffer(value);
		writeInt32(bytes.length);
		writeBytes(bytes);
	}

	/**
	 * Write value to the stream. Implementation should take into account (pass as parameter and/or property) if value
	 * is nullable and if null values should be marked by additional byte read/write.
	 * 
	 * @param value value to write
	 * @param type value data type
	 */
	public void writeVariant(Object value, DataType type) {
		// Each value is cast to the boxed type matching its DataType, so a mismatched object
		// throws ClassCastException. A null type writes nothing.
		if (type != null) {
			switch (type) {
			case DateTime:
				writeDateTime((Date) value);
				break;
			case Float:
				writeDouble((Double) value);
				break;
			case Currency:
				writeCurrency((BigDecimal) value);
				break;
			case SingleFloat:
				writeSingle(((Float) value));
				break;
			case Integer:
			case AutoInc:
				writeInt32(((Integer) value));
				break;
			// Byte (Short column), Word (Integer column) and Cardinal (Long column) keep only the
			// low bits of their numbers, so the unsigned range fits.
			case Byte:
			case ShortInt:
				writeByte(((Number) value).byteValue());
				break;
			case Word:
			case SmallInt:
				writeInt16(((Number) value).shortValue());
				break;
			case Cardinal:
				writeInt32(((Number) value).intValue());
				break;
			case LargeAutoInc:
			case LargeInt:
			case LargeUInt:
				// This is the only branch that maps a null value to 0. The others need a non-null
				// value.
				Long longValue = (Long) value;
				writeInt64(longValue != null ? longValue : 0L);
				break;
			case Guid:
				writeGuid((UUID) value);
				break;
			case Blob:
				writeBlob((byte[])value);
				break;
			case Memo:
			case FixedChar:
			case String:
				writeString(value.toString());
				break;
			case WideMemo:
			case WideString:
			case FixedWideChar:
				writeWideString(value.toString());
				break;
			case Boolean:
				writeBoolean(((Boolean) value));
				break;
			case Decimal:
				writeDecimal(((BigDecimal) value));
				break;
			case Xml:
				writeXml((Node) value);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Write object to binary stream.
	 * 
	 * @param value object to write.
	 */
	public void writeWideString(String value) {
		byte[] bytes = BinHelpers.stringToWideStringBuffer(value);
		writeInt32(bytes.length);
		writeBytes(bytes);
	}

	/**
	 * Writes XML to binary stream.
	 * 
	 * @param value xml node to write
	 */
	public void writeXml(Node value) {
		// XML is stored as its outer markup in an ordinary length-prefixed string, the form
		// readXml parses.
		writeString(XmlHelper.getOuterXml(value));
	}
}
