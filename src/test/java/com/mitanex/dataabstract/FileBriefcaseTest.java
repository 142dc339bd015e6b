/*
 * Writes a FileBriefcase holding one table and one property to a temporary folder, then opens the
 * same path with a second instance and checks the property, the rows and each row's state. The
 * table mixes an Unchanged, a Modified and an Added row, so pending changes are checked as well as
 * data.
 */
package com.mitanex.dataabstract;

import static org.junit.Assert.assertEquals;

import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.BlobType;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBriefcaseTest {
	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedTablesAndPendingChangesLoadBack() throws Exception {
		SchemaDataTable schema = new SchemaDataTable("Clients");
		SchemaField id = new SchemaField("ID", DataType.LargeInt, 0, BlobType.Unknown);
		id.setInPrimaryKey(true);
		schema.getFields().add(id);
		schema.getFields().add(new SchemaField("NAME", DataType.WideString, 30, BlobType.Unknown));
		DataTable clients = new DataTable("Clients");
		DataTableUtils.applyDataTableSchema(clients, schema);
		clients.loadDataRow(new Object[]{1L, "Ann"});
		clients.loadDataRow(new Object[]{2L, "Bob"});
		// Accepting changes makes Ann and Bob Unchanged; only the edits after this line should
		// stay pending.
		clients.acceptChanges();
		clients.getRows().getRow(1).setField("NAME", "Bobby");
		clients.addNewRow().setFieldArray(new Object[]{3L, "Cy"});
		String name = new File(folder.getRoot(), "cache").getPath();
		FileBriefcase briefcase = new FileBriefcase(name, false);
		briefcase.getProperties().put("user", "u1");
		briefcase.addTable(clients);

		// The file must be written before the second instance is created on the same path.
		briefcase.writeBriefcase();
		FileBriefcase loaded = new FileBriefcase(name, true);
		DataTable table = loaded.tableNamed("Clients");

		assertEquals("u1", loaded.getProperties().get("user"));
		assertEquals(3, table.getRows().getCount());
		assertEquals(DataRowState.Unchanged, table.getRows().getRow(0).getRowState());
		assertEquals("Bobby", table.getRows().getRow(1).getField("NAME"));
		assertEquals(DataRowState.Modified, table.getRows().getRow(1).getRowState());
		assertEquals("Cy", table.getRows().getRow(2).getField("NAME"));
		assertEquals(DataRowState.Added, table.getRows().getRow(2).getRowState());
	}
}
