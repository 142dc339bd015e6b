/*
 * Round-trip tests for BinMessage: a message is written and finalized, and its bytes are read back
 * by a second BinMessage built with the same compression and envelope settings. The values read
 * are then compared with those written. The helpers message and roundTrip carry this write,
 * finalize and read path for every test. The tests cover many field kinds with compression and the
 * AES envelope, a reader that lacks the envelope, exception replies that are rethrown on reading,
 * and a truncated compressed reply that must fail rather than block.
 */
package com.mitanex.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import org.junit.Test;

import com.bravafen.yatapp.srvlib.TUserItem;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.StringArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.intf.TableRequestInfoArray;
import com.mitanex.dataabstract.intf.TableRequestInfoV5;

public class BinMessageTest {

	/**
	 * Builds a message with compression on or off. A non-null password also registers an enabled
	 * AES envelope under the key "AES"; null adds no envelope. Sender and reader are built with
	 * matching arguments whenever the read is meant to succeed.
	 */
	private static BinMessage message(boolean aCompressed, String aPassword) {
		BinMessage result = new BinMessage();
		result.setUseCompression(aCompressed);
		if (aPassword != null) {
			AesEncryptionEnvelope lkEnvelope = new AesEncryptionEnvelope();
			lkEnvelope.setPassword(aPassword);
			lkEnvelope.setEnabled(true);
			result.getEnvelopes().put("AES", lkEnvelope);
		}
		return result;
	}

	/**
	 * Finalizes the sent message before taking its stream bytes, then feeds those bytes to the
	 * reader and returns it. Decoding therefore uses the reader's own compression and envelope
	 * settings, not the sender's.
	 */
	private static BinMessage roundTrip(BinMessage aSent, BinMessage aReader) throws Exception {
		aSent.finalizeMessage();
		aReader.readFromStream(new ByteArrayInputStream(aSent.getStream().toByteArray()));
		return aReader;
	}

	@Test
	public void everyFieldTypeComesBackWithCompressionAndEnvelope() throws Exception {
		// the app's setting: compression and the AES envelope
		BinMessage lkSent = message(true, "secret");
		// A random ID keeps the client ID check further down from passing on a default or leftover
		// value.
		UUID lkClientID = UUID.randomUUID();
		lkSent.setClientID(lkClientID);
		lkSent.initializeAsRequestMessage("YatServLib", "BDService", "GetData");
		lkSent.writeUtf8String("a", "中文 utf8");
		lkSent.writeWideString("b", "宽字符");
		// Null writes here and for the Int32, binary and complex fields check that each reads back
		// as null, not as an empty or zero value.
		lkSent.writeWideString("c", null);
		lkSent.writeInt32("d", 42);
		lkSent.writeInt32("e", null);
		// 1L << 40 is 1099511627776, which is above the 32-bit range, so the Int64 path must keep
		// the high bits.
		lkSent.writeInt64("f", 1L << 40);
		lkSent.writeBoolean("g", true);
		lkSent.writeDouble("h", 2.5);
		lkSent.writeBinary("i", new byte[] { 1, 2, 3 });
		lkSent.writeBinary("j", null);
		lkSent.writeArray("k", new StringArray(new String[] { "x", "y" }));
		// Names and values pair up by index, so "p2" goes with 7; the read-back checks item 1 for
		// exactly that pair.
		lkSent.writeArray("l", new DataParameterArray(new String[] { "p1", "p2" }, new Object[] { "v", 7 }));
		TableRequestInfoV5 lkInfo = new TableRequestInfoV5(-1, true);
		lkInfo.setWhereClause(new XmlType("<query><where/></query>"));
		lkSent.writeArray("m", new TableRequestInfoArray(new TableRequestInfo[] { lkInfo }));
		TUserItem lkUser = new TUserItem();
		lkUser.setUserNo("admin");
		lkSent.writeComplex("n", lkUser);
		lkSent.writeComplex("o", null);
		lkSent.writeVariant("p", VariantType.variantWithString("s"));
		// A variant that wraps null is expected to read back as a variant whose value is null, not
		// as a null variant.
		lkSent.writeVariant("q", new VariantType(null));
		lkSent.writeXml("r", new XmlType("<a>1</a>"));
		lkSent.writeEnum("s", 3);

		// The reader is built fresh with the same password "secret", so the envelope can be
		// opened.
		BinMessage lkRead = roundTrip(lkSent, message(true, "secret"));
		assertEquals(lkClientID, lkRead.getClientID());
		assertEquals("BDService", lkRead.getInterfaceName());
		assertEquals("GetData", lkRead.getMessageName());
		assertEquals("中文 utf8", lkRead.readUtf8String("a"));
		assertEquals("宽字符", lkRead.readWideString("b"));
		assertNull(lkRead.readWideString("c"));
		assertEquals(Integer.valueOf(42), lkRead.readInt32("d"));
		assertNull(lkRead.readInt32("e"));
		assertEquals(Long.valueOf(1L << 40), lkRead.readInt64("f"));
		assertTrue(lkRead.readBoolean("g"));
		// A delta of 0 demands exact equality, which works because 2.5 is exactly representable as
		// a double.
		assertEquals(2.5, lkRead.readDouble("h"), 0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, lkRead.readBinary("i"));
		assertNull(lkRead.readBinary("j"));
		StringArray lkNames = (StringArray) lkRead.readArray("k", StringArray.class);
		assertEquals("y", lkNames.getItemAtIndex(1));
		DataParameter lkParam = ((DataParameterArray) lkRead.readArray("l", DataParameterArray.class)).getItemAtIndex(1);
		assertEquals("p2", lkParam.getName());
		assertEquals(7, lkParam.getValue().getValue());
		TableRequestInfo lkReadInfo = ((TableRequestInfoArray) lkRead.readArray("m", TableRequestInfoArray.class)).getItemAtIndex(0);
		// The where clause may come back with an XML declaration in front, so "<?xml ...>" is
		// stripped and the text trimmed before comparing.
		assertEquals("<query><where/></query>", ((TableRequestInfoV5) lkReadInfo).getWhereClause().toString().replaceAll("<\\?xml[^>]*>", "").trim());
		assertEquals("admin", ((TUserItem) lkRead.readComplex("n", TUserItem.class)).getUserNo());
		assertNull(lkRead.readComplex("o", TUserItem.class));
		assertEquals("s", lkRead.readVariant("p").getAsString());
		assertNull(lkRead.readVariant("q").getValue());
		assertTrue(lkRead.readXml("r").toString().contains("<a>1</a>"));
		assertEquals(3, lkRead.readEnum("s"));
	}

	@Test
	public void envelopeIsNeededToRead() throws Exception {
		BinMessage lkSent = message(true, "secret");
		lkSent.initializeAsRequestMessage("YatServLib", "EntryService", "AppEntry");
		try {
			// The reader has no AES envelope, so reading must throw
			// MissingMessageEnvelopeException; fail() catches the case where nothing is thrown.
			roundTrip(lkSent, message(true, null));
			fail();
		} catch (MissingMessageEnvelopeException expected) {
		}
	}

	@Test
	public void exceptionReplyIsThrown() throws Exception {
		BinMessage lkReply = message(true, null);
		lkReply.initializeAsResponseMessage("YatServLib", "BDService", "GetData");
		// Only the end of the message is checked below, so any prefix added on reading does not
		// break the test.
		lkReply.writeException(new SessionNotFoundException("gone", false));
		try {
			roundTrip(lkReply, message(true, null));
			fail();
		} catch (SessionNotFoundException e) {
			assertTrue(e.getMessage().endsWith("gone"));
		}
		// The same reply object is re-initialized and reused for a second, plain ExceptionType,
		// which must come back flagged as from the server.
		lkReply.initializeAsResponseMessage("YatServLib", "BDService", "GetData");
		lkReply.writeException(new ExceptionType("bad password"));
		try {
			roundTrip(lkReply, message(true, null));
			fail();
		} catch (ExceptionType e) {
			assertTrue(e.getFromServer());
			assertTrue(e.getMessage().endsWith("bad password"));
		}
	}

	/**
	 * The 10-second timeout turns a reader that blocks on truncated input into a test failure.
	 */
	@Test(timeout = 10000)
	public void truncatedCompressedReplyFailsInsteadOfHanging() throws Exception {
		BinMessage lkReply = message(true, null);
		lkReply.initializeAsResponseMessage("YatServLib", "BDService", "GetData");
		lkReply.writeUtf8String("a", "中文 utf8");
		lkReply.finalizeMessage();
		byte[] lkBytes = lkReply.getStream().toByteArray();
		try {
			// Dropping the last 8 bytes cuts off the compressed data, so decompression cannot
			// complete.
			message(true, null).readFromStream(new ByteArrayInputStream(java.util.Arrays.copyOf(lkBytes, lkBytes.length - 8)));
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("BinZlib : "));
		}
	}
}
