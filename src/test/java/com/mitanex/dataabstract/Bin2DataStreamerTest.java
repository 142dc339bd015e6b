/*
 * Round-trips DataTables through Bin2DataStreamer in memory: write() serialises a table, with the
 * schema taken from that table, into a byte array, and read() loads those bytes into a
 * caller-supplied table and returns it. One test covers each DataType listed in its cases with one
 * filled row and one all-null row. The other loads a table with a read-only column twice into the
 * same target, clearing it in between, and checks the read-only flag still blocks edits.
 */
package com.mitanex.dataabstract;

import static org.junit.Assert.*;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.ReadOnlyException;
import com.mitanex.dataabstract.schema.BlobType;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;
import com.mitanex.dataabstract.util.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.w3c.dom.Node;

public class Bin2DataStreamerTest {

	/**
	 * The streamer is initialised for writing, given the table, then finalised before the bytes
	 * are taken; -1 and false are passed as they stand.
	 */
	private static byte[] write(DataTable table) {
		Bin2DataStreamer streamer = new Bin2DataStreamer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		streamer.initializeStreamer(out, StreamerInitialization.Write);
		streamer.writeDataTable(table, DataTableUtils.getDataTableSchema(table), -1, false);
		streamer.finalizeStreamer();
		return out.toByteArray();
	}

	private static DataTable read(byte[] data, String name, DataTable table) {
		Bin2DataStreamer streamer = new Bin2DataStreamer();
		streamer.initializeStreamer(data, StreamerInitialization.ReadFromBeginning);
		streamer.readDataTable(name, table, true, true);
		streamer.finalizeStreamer();
		return table;
	}

	/**
	 * The new table's columns come from applying the schema, so they follow the fields' order.
	 */
	private static DataTable table(String name, SchemaField... fields) throws Exception {
		SchemaDataTable schema = new SchemaDataTable(name);
		schema.getFields().addAll(Arrays.asList(fields));
		DataTable table = new DataTable(name);
		DataTableUtils.applyDataTableSchema(table, schema);
		return table;
	}

	/**
	 * Only String and WideString get a size, 20; every other type gets 0.
	 */
	private static SchemaField field(String name, DataType type) {
		return new SchemaField(name, type, type == DataType.String || type == DataType.WideString ? 20 : 0, BlobType.Unknown);
	}

	@Test
	public void everyColumnTypeWithNullsRoundTrips() throws Exception {
		Node xml = XmlHelper.createXmlDocument("<a x=\"1\">t</a>").getDocumentElement();
		// Several values sit past the signed range of a smaller Java type: Byte 200, Word 60000,
		// Cardinal 4000000000 and LargeInt 2^40, so a wrong width or sign would show up in the
		// comparison.
		Object[][] cases = {
			{DataType.String, "abc"}, {DataType.DateTime, new Date(1700000000123L)}, {DataType.Float, 1.5d},
			{DataType.Currency, new BigDecimal("12.3456")}, {DataType.AutoInc, 7}, {DataType.Integer, -5},
			{DataType.LargeInt, 1L << 40}, {DataType.Boolean, true}, {DataType.Memo, "memo"},
			{DataType.Blob, new byte[]{1, 2, 3}}, {DataType.WideString, "\u4e2d\u6587"}, {DataType.WideMemo, "wide"},
			{DataType.LargeAutoInc, 9L}, {DataType.Byte, (short) 200}, {DataType.ShortInt, (byte) -3},
			{DataType.Word, 60000}, {DataType.SmallInt, (short) -300}, {DataType.Cardinal, 4000000000L},
			{DataType.LargeUInt, 5L}, {DataType.Guid, UUID.randomUUID()}, {DataType.Xml, xml},
			{DataType.Decimal, new BigDecimal("-1234567890.123456789")}, {DataType.SingleFloat, 2.25f},
			{DataType.FixedChar, "fc"}, {DataType.FixedWideChar, "fw"}};
		SchemaField[] fields = new SchemaField[cases.length];
		Object[] values = new Object[cases.length];
		// Field Fi takes the type of case i, so column index and case index match in the checks
		// below.
		for (int i = 0; i < cases.length; i++) {
			fields[i] = field("F" + i, (DataType) cases[i][0]);
			values[i] = cases[i][1];
		}
		DataTable source = table("All", fields);
		source.loadDataRow(values);
		// A second row is loaded, then each field is set to null explicitly, so every type is also
		// written as null.
		DataRow empty = source.loadDataRow(new Object[cases.length]);
		for (int i = 0; i < cases.length; i++)
			empty.setField(i, null);
		source.acceptChanges();

		DataTable result = read(write(source), "all", new DataTable("All"));

		assertEquals(2, result.getRows().getCount());
		DataRow row = result.getRows().getRow(0);
		assertEquals(DataRowState.Unchanged, row.getRowState());
		// Byte arrays compare by content, XML by its outer text since the read node is a different
		// object, and BigDecimal by compareTo so a scale difference such as 12.3456 against
		// 12.34560 still passes.
		for (int i = 0; i < cases.length; i++) {
			Object expected = values[i], actual = row.getField(i);
			String message = cases[i][0].toString();
			if (expected instanceof byte[])
				assertArrayEquals(message, (byte[]) expected, (byte[]) actual);
			else if (expected instanceof Node)
				assertEquals(message, XmlHelper.getOuterXml(xml), XmlHelper.getOuterXml((Node) actual));
			else if (expected instanceof BigDecimal)
				assertEquals(message, 0, ((BigDecimal) expected).compareTo((BigDecimal) actual));
			else
				assertEquals(message, expected, actual);
			// Every field of the null row must come back as null.
			assertNull(message, result.getRows().getRow(1).getField(i));
		}
	}

	@Test
	public void readOnlyFieldsLoadButRejectEdits() throws Exception {
		SchemaField id = field("ID", DataType.Integer);
		id.setReadOnly(true);
		DataTable source = table("Goods", id, field("NAME", DataType.String));
		source.loadDataRow(new Object[]{1, "pen"});
		byte[] data = write(source);

		// Reading into the same target twice with clear() between is expected to leave one row,
		// not two, and keep the ID column read-only.
		DataTable target = new DataTable("Goods");
		read(data, "Goods", target);
		target.clear();
		read(data, "Goods", target);

		assertEquals(1, target.getRows().getCount());
		assertEquals(1, target.getRows().getRow(0).getField("ID"));
		assertTrue(target.getColumns().getColumn("ID").getReadOnly());
		// Setting the read-only ID must throw ReadOnlyException; reaching fail() means the edit
		// was accepted.
		try {
			target.getRows().getRow(0).setField("ID", 2);
			fail();
		} catch (ReadOnlyException expected) {
		}
	}
}
