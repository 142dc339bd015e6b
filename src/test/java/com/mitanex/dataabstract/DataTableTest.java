/*
 * Checks that addNewRow fills each column with its default value. Defaults set on schema fields as
 * strings are expected back in the column's type: "7" becomes Integer 7 and "1.50" becomes a
 * BigDecimal equal to 1.50.
 */
package com.mitanex.dataabstract;

import static org.junit.Assert.assertEquals;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.BlobType;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;

import java.math.BigDecimal;

import org.junit.Test;

public class DataTableTest {

	@Test
	public void newRowTakesColumnDefaults() throws Exception {
		SchemaDataTable schema = new SchemaDataTable("Bill");
		SchemaField[] fields = {new SchemaField("NAME", DataType.String, 10, BlobType.Unknown),
			new SchemaField("QTY", DataType.Integer, 0, BlobType.Unknown),
			new SchemaField("PRICE", DataType.Decimal, 0, BlobType.Unknown)};
		fields[0].setDefaultValue("abc");
		fields[1].setDefaultValue("7");
		fields[2].setDefaultValue("1.50");
		for (SchemaField field : fields)
			schema.getFields().add(field);
		DataTable table = new DataTable("Bill");
		DataTableUtils.applyDataTableSchema(table, schema);
		// NOTE is added after the schema is applied, so its default is set on the column itself
		// rather than on a schema field.
		table.getColumns().add("NOTE").setDefaultValue("none");

		DataRow row = table.addNewRow();

		assertEquals("abc", row.getField("NAME"));
		assertEquals(7, row.getField("QTY"));
		assertEquals(new BigDecimal("1.50"), row.getField("PRICE"));
		assertEquals("none", row.getField("NOTE"));
	}
}
