/*
 * Builds and parses one call as a binary frame. The field writers append to an in-memory buffer in
 * call order. finalizeMessage then puts the kind, client ID and names in front, compresses and
 * wraps that body as set, and replaces the stream returned by getStream with the finished frame.
 * readFromStream undoes the frame in reverse, reads the header and leaves a reader on the first
 * field, so the read methods must be called in the same order and with the same types as the
 * writes; the name arguments are never written, and fields are known only by position. Reading
 * needs readFromStream first, and clear and both initialize methods drop the reader, the fields
 * and the frame.
 */
package com.mitanex.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Binary message. The whole layout lives in this class:
 * <pre>
 * frame:  "BM" | flags byte (1 = compressed) | envelope count byte | each envelope name (string) | payload
 * payload: body, zlib-compressed when flagged, then wrapped by each listed envelope in order
 * body:   kind byte (0 request, 1 reply, 2 exception) | client ID (present byte, 2 longs)
 *         | library, interface and message names (strings) | fields in call order
 * </pre>
 * Integers are big-endian. A string is an Int32 byte count (-1 for null) and its bytes, UTF-8 or,
 * for wide strings, UTF-16LE. A nullable scalar is a present byte (0/1) and its value; a complex value
 * a present byte, its class name and its fields; an array a present byte, its count and its items; a
 * variant a type code and its value; an exception reply the class name and message of the exception.
 */
public class BinMessage extends Message {

	/**
	 * UTF8 carries header names, envelope names and every text field except wide strings and
	 * variant strings, which use WIDE.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset WIDE = Charset.forName("UTF-16LE");
	/**
	 * Leading byte of the body; only KIND_EXCEPTION changes how readFromStream ends, by throwing
	 * the exception the reply carries.
	 */
	private static final byte KIND_REQUEST = 0, KIND_REPLY = 1, KIND_EXCEPTION = 2;
	/**
	 * Codes written ahead of a variant's value; on read, V_NULL and any code not listed here both
	 * give a variant holding null.
	 */
	private static final byte V_NULL = 0, V_STRING = 1, V_INT32 = 2, V_INT64 = 3, V_DOUBLE = 4, V_BOOLEAN = 5,
			V_DATETIME = 6, V_DECIMAL = 7, V_BINARY = 8;

	/**
	 * Only finalizeMessage reads this; readFromStream decides on decompression from the frame's
	 * own flag byte, so sender and receiver need not be set alike.
	 */
	private boolean fUseCompression;
	private byte fKind;
	/**
	 * Holds only the field bytes; the header is built in finalizeMessage, so names and client ID
	 * may still change after fields are written.
	 */
	private ByteArrayOutputStream fFields;
	private DataOutputStream fWriter;
	/**
	 * Null until readFromStream succeeds; read() refuses to read while it is null.
	 */
	private DataInputStream fReader;
	/**
	 * Empty until finalizeMessage replaces it with the whole frame.
	 */
	private ByteArrayOutputStream fStream;

	public BinMessage() {
		super();
		// Creates the buffers so writes work before any initialize call.
		clear();
	}

	public void setUseCompression(boolean value) {
		this.fUseCompression = value;
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	/**
	 * Names, kind and client ID survive; only the buffers and the reader are replaced. Because
	 * clone calls this, a cloned message gets its own buffers instead of sharing the original's.
	 */
	public void clear() {
		this.fFields = new ByteArrayOutputStream();
		this.fWriter = new DataOutputStream(this.fFields);
		this.fReader = null;
		this.fStream = new ByteArrayOutputStream();
	}

	/**
	 * The live buffer, not a copy; before finalizeMessage it is empty.
	 */
	public ByteArrayOutputStream getStream() {
		return this.fStream;
	}

	public void writeToStream(ByteArrayOutputStream data) {
		data.write(this.fStream.toByteArray(), 0, this.fStream.size());
	}

	public void initializeAsRequestMessage(String aLibraryName, String aInterfaceName, String aMessageName) {
		initialize(KIND_REQUEST, aLibraryName, aInterfaceName, aMessageName);
	}

	public void initializeAsResponseMessage(String aLibraryName, String aInterfaceName, String aMessageName) {
		initialize(KIND_REPLY, aLibraryName, aInterfaceName, aMessageName);
	}

	/**
	 * Clearing first drops any fields written for an earlier call.
	 */
	private void initialize(byte aKind, String aLibraryName, String aInterfaceName, String aMessageName) {
		clear();
		this.fKind = aKind;
		setNames(aLibraryName, aInterfaceName, aMessageName);
	}

	public void writeException(ExceptionType e) {
		// Discards fields already written while keeping the names, so the exception reply still
		// names its call.
		this.fFields.reset();
		this.fKind = KIND_EXCEPTION;
		// Simple class name and text go first because readException reads them before building the
		// exception, which then reads the fields doWriteObject writes here.
		writeUtf8String(null, e.getClass().getSimpleName());
		writeUtf8String(null, e.getMessage());
		doWriteObject(null, e);
	}

	public void finalizeMessage() {
		try {
			ByteArrayOutputStream lkBody = new ByteArrayOutputStream();
			DataOutputStream lkOut = new DataOutputStream(lkBody);
			lkOut.writeByte(this.fKind);
			UUID lkClientID = getClientID();
			// Present flag, then the two halves, most significant first, the order the reader's
			// left-to-right argument evaluation restores.
			lkOut.writeBoolean(lkClientID != null);
			if (lkClientID != null) {
				lkOut.writeLong(lkClientID.getMostSignificantBits());
				lkOut.writeLong(lkClientID.getLeastSignificantBits());
			}
			writeString(lkOut, getLibraryName(), UTF8);
			writeString(lkOut, getInterfaceName(), UTF8);
			writeString(lkOut, getMessageName(), UTF8);
			// Fields follow the header byte for byte as written.
			this.fFields.writeTo(lkOut);
			byte[] lkPayload = lkBody.toByteArray();
			// Compression comes before the envelopes, so a reader must remove every envelope
			// before inflating.
			if (this.fUseCompression)
				lkPayload = BinZlib.zlibDeflateData(lkPayload);
			List<String> lkNames = new ArrayList<String>();
			// Envelopes are applied in the map's iteration order, and the names list records that
			// order so the reader can undo them back to front; null or disabled envelopes are
			// skipped and left out of the list.
			for (Map.Entry<String, MessageEnvelope> lkEntry : getEnvelopes().entrySet()) {
				if (lkEntry.getValue() != null && lkEntry.getValue().getEnabled()) {
					lkPayload = lkEntry.getValue().wrap(lkPayload);
					lkNames.add(lkEntry.getKey());
				}
			}
			// A new buffer each time, so finalizing twice leaves one frame rather than two
			// appended.
			this.fStream = new ByteArrayOutputStream();
			DataOutputStream lkFrame = new DataOutputStream(this.fStream);
			lkFrame.writeBytes("BM");
			lkFrame.writeByte(this.fUseCompression ? 1 : 0);
			// The envelope count takes a single byte.
			lkFrame.writeByte(lkNames.size());
			for (String lkName : lkNames)
				writeString(lkFrame, lkName, UTF8);
			lkFrame.write(lkPayload);
		} catch (Exception e) {
			// Checked exceptions, such as those from an envelope's wrap, leave unchanged though
			// undeclared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Reads a whole message; an exception reply is thrown.
	 */
	public void readFromStream(ByteArrayInputStream aStream) throws MissingMessageEnvelopeException, IOException, BadPaddingException, IllegalBlockSizeException {
		DataInputStream lkFrame = new DataInputStream(aStream);
		if (lkFrame.readByte() != 'B' || lkFrame.readByte() != 'M')
			throw new IOException("Not a binary message");
		boolean lkCompressed = lkFrame.readByte() == 1;
		// Sized by the count byte; each name is then read as a string.
		String[] lkNames = new String[lkFrame.readByte()];
		for (int i = 0; i < lkNames.length; i++)
			lkNames[i] = readString(lkFrame, UTF8);
		// On a byte-array stream available() is exactly the bytes left, so everything after the
		// names is payload.
		byte[] lkPayload = new byte[aStream.available()];
		lkFrame.readFully(lkPayload);
		// Reverse order of wrapping: a frame listing [a, b] was wrapped by a then b, so b is
		// removed first.
		for (int i = lkNames.length - 1; i >= 0; i--) {
			MessageEnvelope lkEnvelope = getEnvelopes().get(lkNames[i]);
			// Looked up by name on this message's own map; the enabled flag is not consulted when
			// reading.
			if (lkEnvelope == null)
				throw new MissingMessageEnvelopeException(lkNames[i]);
			try {
				lkPayload = lkEnvelope.unwrap(lkPayload);
			} catch (BadPaddingException e) {
				throw e;
			} catch (IllegalBlockSizeException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		// Decompression comes last, since compression was done before wrapping.
		if (lkCompressed)
			lkPayload = BinZlib.zlibInflateData(lkPayload);
		// From here on, field reads come from the body just past the header.
		this.fReader = new DataInputStream(new ByteArrayInputStream(lkPayload));
		this.fKind = this.fReader.readByte();
		// Java evaluates the arguments left to right, so the first long read is the most
		// significant half.
		setClientID(this.fReader.readBoolean() ? new UUID(this.fReader.readLong(), this.fReader.readLong()) : null);
		setNames(readString(this.fReader, UTF8), readString(this.fReader, UTF8), readString(this.fReader, UTF8));
		// An exception reply never returns to the caller: processException throws what it reads.
		if (this.fKind == KIND_EXCEPTION)
			processException();
	}

	public ExceptionType readException() {
		String lkClassName = readUtf8String(null);
		// The class name is read before the text, the order writeException wrote them; the text
		// becomes the exception's message.
		ExceptionType result = createExceptionWithClassName(readUtf8String(null), lkClassName);
		doReadException(result);
		return result;
	}

	public void processException() {
		// sneakyThrow itself throws, so this line never completes normally; its return type only
		// lets the call be written as a throw.
		throw sneakyThrow(readException());
	}

	// complex values and arrays

	public ComplexType beginReadObject(String name, Class aClass) throws ClassNotFoundException {
		// A false present flag means a null object, and nothing more is read for it.
		if (!readPresent())
			return null;
		String lkClassName = readUtf8String(name);
		// Loaded without running static initializers, then checked before any instance is made.
		Class lkClass = Class.forName(lkClassName, false, BinMessage.class.getClassLoader());
		// The class must be both a ComplexType and assignable to the requested type; otherwise
		// readComplex turns this ClassNotFoundException into an IllegalStateException.
		if (!ComplexType.class.isAssignableFrom(lkClass) || !aClass.isAssignableFrom(lkClass))
			throw new ClassNotFoundException(lkClassName);
		try {
			// Needs a public no-argument constructor; failures are rethrown as they are.
			return (ComplexType) lkClass.newInstance();
		} catch (InstantiationException e) {
			throw sneakyThrow(e);
		} catch (IllegalAccessException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Nothing marks the end of an object; the reader knows where it ends only by reading the same
	 * fields in order.
	 */
	public void endReadObject(String name, ComplexType param) {
	}

	public void beginWriteObject(String name, ComplexType param) {
		writePresent(param);
		if (param != null)
			writeUtf8String(name, param.getClass().getName());
	}

	public void endWriteObject(String name, ComplexType param) {
	}

	public ArrayType readArray(String param, Class aClass) {
		if (!readPresent())
			return null;
		try {
			// aClass must name an ArrayType with a public no-argument constructor; items are then
			// read into it by index, 0 to count-1.
			ArrayType result = (ArrayType) aClass.newInstance();
			int lkCount = read().readInt();
			for (int i = 0; i < lkCount; i++)
				result.readItemFromMessage(this, i);
			return result;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public void writeArray(String name, ArrayType param) {
		if (writePresent(param)) {
			// Count before items; count() is asked again on each pass, so the array must not
			// change size while it is written.
			writeInt(param.count());
			for (int i = 0; i < param.count(); i++)
				param.writeItemToMessage(this, i);
		}
	}

	// scalars

	public Boolean readBoolean(String name) {
		try {
			return readPresent() ? Boolean.valueOf(read().readBoolean()) : null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void writeBoolean(String name, Boolean param) {
		try {
			if (writePresent(param))
				this.fWriter.writeBoolean(param);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public Integer readInt32(String name) {
		return readPresent() ? Integer.valueOf(readInt()) : null;
	}

	public void writeInt32(String name, Integer param) {
		if (writePresent(param))
			writeInt(param);
	}

	/**
	 * Enums have no present byte and cannot be null: just the Int32 value.
	 */
	public int readEnum(String name) {
		return readInt();
	}

	public void writeEnum(String name, int param) {
		writeInt(param);
	}

	public Long readInt64(String name) {
		try {
			return readPresent() ? Long.valueOf(read().readLong()) : null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void writeInt64(String name, Long param) {
		try {
			if (writePresent(param))
				this.fWriter.writeLong(param);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public Byte readByte(String name) {
		try {
			return readPresent() ? Byte.valueOf(read().readByte()) : null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void writeByte(String name, Byte param) {
		try {
			if (writePresent(param))
				this.fWriter.writeByte(param);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public Double readDouble(String name) {
		try {
			return readPresent() ? Double.valueOf(read().readDouble()) : null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void writeDouble(String name, Double param) {
		try {
			if (writePresent(param))
				this.fWriter.writeDouble(param);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public Date readDateTime(String name) {
		// Same bytes as a nullable Int64 of epoch milliseconds.
		Long lkTime = readInt64(name);
		return lkTime == null ? null : new Date(lkTime);
	}

	public void writeDateTime(String name, Date param) {
		writeInt64(name, param == null ? null : Long.valueOf(param.getTime()));
	}

	public BigDecimal readCurrency(String name) {
		// Currency uses the decimal text form, with no fixed scale.
		return readDecimal(name);
	}

	public void writeCurrency(String name, BigDecimal param) {
		writeDecimal(name, param);
	}

	public BigDecimal readDecimal(String name) {
		String lkText = readUtf8String(name);
		return lkText == null ? null : new BigDecimal(lkText);
	}

	public void writeDecimal(String name, BigDecimal param) {
		// toPlainString avoids exponents: 1E+3 goes out as "1000".
		writeUtf8String(name, param == null ? null : param.toPlainString());
	}

	public UUID readGuid(String name) {
		String lkText = readUtf8String(name);
		// Canonical text form, parsed back with UUID.fromString.
		return lkText == null ? null : UUID.fromString(lkText);
	}

	public void writeGuid(String name, UUID param) {
		writeUtf8String(name, param == null ? null : param.toString());
	}

	public String readAnsiString(String name) {
		return readUtf8String(name);
	}

	public void writeAnsiString(String name, String param) {
		writeUtf8String(name, param);
	}

	/**
	 * No present byte: a length of -1 stands for null.
	 */
	public String readUtf8String(String name) {
		return readString(read(), UTF8);
	}

	public void writeUtf8String(String name, String param) {
		writeString(this.fWriter, param, UTF8);
	}

	public String readWideString(String name) {
		return readString(read(), WIDE);
	}

	/**
	 * The length prefix counts bytes, so "ab" goes out as 4 followed by four bytes.
	 */
	public void writeWideString(String name, String param) {
		writeString(this.fWriter, param, WIDE);
	}

	public byte[] readBinary(String name) {
		try {
			// Length -1 is null and 0 an empty array, so the two stay distinct.
			int lkLength = readInt();
			if (lkLength < 0)
				return null;
			byte[] result = new byte[lkLength];
			read().readFully(result);
			return result;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void writeBinary(String name, byte[] param) {
		try {
			writeInt(param == null ? -1 : param.length);
			if (param != null)
				this.fWriter.write(param);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public XmlType readXml(String name) {
		String lkText = readUtf8String(name);
		return lkText == null ? null : new XmlType(lkText);
	}

	public void writeXml(String name, XmlType param) {
		writeUtf8String(name, param == null ? null : param.toString());
	}

	public VariantType readVariant(String name) {
		try {
			// The code byte picks the layout; values follow without present bytes, and strings use
			// UTF-16LE.
			switch (read().readByte()) {
			case V_STRING: return new VariantType(readWideString(name));
			case V_INT32: return new VariantType(Integer.valueOf(readInt()));
			case V_INT64: return new VariantType(Long.valueOf(read().readLong()));
			case V_DOUBLE: return new VariantType(Double.valueOf(read().readDouble()));
			case V_BOOLEAN: return new VariantType(Boolean.valueOf(read().readBoolean()));
			case V_DATETIME: return new VariantType(new Date(read().readLong()));
			case V_DECIMAL: return new VariantType(new BigDecimal(readUtf8String(name)));
			case V_BINARY: return new VariantType(readBinary(name));
			default: return new VariantType(null);
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Short and Byte values go as Int32, Float as Double, any other type as its text.
	 */
	public void writeVariant(String name, VariantType param) {
		try {
			// A null variant and a variant holding null both write V_NULL, and both read back as a
			// variant holding null.
			Object lkValue = param == null ? null : param.getValue();
			if (lkValue == null) {
				this.fWriter.writeByte(V_NULL);
			} else if (lkValue instanceof Integer || lkValue instanceof Short || lkValue instanceof Byte) {
				this.fWriter.writeByte(V_INT32);
				writeInt(((Number) lkValue).intValue());
			} else if (lkValue instanceof Long) {
				this.fWriter.writeByte(V_INT64);
				this.fWriter.writeLong((Long) lkValue);
			} else if (lkValue instanceof Double || lkValue instanceof Float) {
				this.fWriter.writeByte(V_DOUBLE);
				this.fWriter.writeDouble(((Number) lkValue).doubleValue());
			} else if (lkValue instanceof Boolean) {
				this.fWriter.writeByte(V_BOOLEAN);
				this.fWriter.writeBoolean((Boolean) lkValue);
			} else if (lkValue instanceof Date) {
				this.fWriter.writeByte(V_DATETIME);
				this.fWriter.writeLong(((Date) lkValue).getTime());
			} else if (lkValue instanceof BigDecimal) {
				this.fWriter.writeByte(V_DECIMAL);
				writeUtf8String(name, ((BigDecimal) lkValue).toPlainString());
			} else if (lkValue instanceof byte[]) {
				this.fWriter.writeByte(V_BINARY);
				writeBinary(name, (byte[]) lkValue);
			} else {
				this.fWriter.writeByte(V_STRING);
				writeWideString(name, lkValue.toString());
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// helpers

	private DataInputStream read() {
		// Guards every read, so a message that was only written fails with a clear message instead
		// of a null reference.
		if (this.fReader == null)
			throw new IllegalStateException("The message holds no reply to read");
		return this.fReader;
	}

	private boolean readPresent() {
		try {
			return read().readBoolean();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Writes the flag and tells the caller whether the value itself must follow.
	 */
	private boolean writePresent(Object aValue) {
		try {
			this.fWriter.writeBoolean(aValue != null);
			return aValue != null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private int readInt() {
		try {
			return read().readInt();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private void writeInt(int aValue) {
		try {
			this.fWriter.writeInt(aValue);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private static String readString(DataInputStream aIn, Charset aCharset) {
		try {
			// A negative length gives null, and zero gives an empty string.
			int lkLength = aIn.readInt();
			if (lkLength < 0)
				return null;
			byte[] lkBytes = new byte[lkLength];
			aIn.readFully(lkBytes);
			return new String(lkBytes, aCharset);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private static void writeString(DataOutputStream aOut, String aValue, Charset aCharset) {
		try {
			if (aValue == null) {
				aOut.writeInt(-1);
			} else {
				// Length is in encoded bytes, not characters: "é" is 2 bytes in UTF-8.
				byte[] lkBytes = aValue.getBytes(aCharset);
				aOut.writeInt(lkBytes.length);
				aOut.write(lkBytes);
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast is unchecked at run time, so the original checked exception propagates as it
		// is; the method never returns normally.
		throw (T) t;
	}
}
