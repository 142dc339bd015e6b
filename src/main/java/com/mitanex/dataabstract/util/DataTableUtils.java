/*
 * Binds a schema table definition onto an in-memory data table. The schema object is stored in the
 * table's extended properties under the "Schema" key, and getDataTableSchema reads it back from
 * there. Each schema field is matched to a column by name, and a new column is created when no
 * column has that name. Primary-key columns are gathered in schema field order while the fields
 * are visited. Union schemas add one integer source-table column, which always goes last in the
 * key.
 */
package com.mitanex.dataabstract.util;

import com.mitanex.dataabstract.data.CalculatedDataColumn;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.schema.SchemaUnionDataTable;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public abstract class DataTableUtils  {

	public static final String EXT_PROPERTY_FIELD_DATA_TYPE = "DataType";

	public static final String EXT_PROPERTY_FIELD_LOG_CHANGES = "LogChanges";

	public static final String EXT_PROPERTY_SCHEMA_NAME = "Schema";

	private static final String SOURCE_TABLE_FIELD_NAME = "@SourceTable";

	protected DataTableUtils()  {
	}

	public static void applyDataTableSchema(DataTable dataTable, SchemaDataTable schemaTable) throws IOException, SAXException {
		if (dataTable.getExtendedProperties().containsKey(EXT_PROPERTY_SCHEMA_NAME)) {
			dataTable.getExtendedProperties().remove(EXT_PROPERTY_SCHEMA_NAME);
		}
		dataTable.getExtendedProperties().put(EXT_PROPERTY_SCHEMA_NAME, schemaTable);
		ArrayList<DataColumn> keyColumns = new ArrayList<DataColumn>();

		Iterable<SchemaField> fields = schemaTable.getFields();
		if (fields != null)
			for (SchemaField field : fields) {
				boolean fieldExists = false;
				// Columns are matched by field name. When no column matches, the column class
				// comes from createColumnForField.
				DataColumn column = dataTable.getColumns().getColumn(field.getName()); 
				fieldExists = column != null;
				if (!fieldExists) {
					column = createColumnForField(field);
					field.assignToColumn(column);
					dataTable.getColumns().add(column);
				} else {
					field.assignToColumn(column);
				}			
				field.assignToColumn(column);
				if (field.getInPrimaryKey())
				  keyColumns.add(column);
				// Each column stores the field's change-logging flag under LogChanges, whether the
				// column was found or newly created.
				column.getProperties().put(EXT_PROPERTY_FIELD_LOG_CHANGES, field.getLogChanges());
			}

		// Union tables carry an extra key column identifying the source table of each row
		if (schemaTable instanceof SchemaUnionDataTable) {
			DataColumn column = dataTable.getColumns().getColumn(SOURCE_TABLE_FIELD_NAME); 
			boolean fieldExists = column != null;
			if (!fieldExists) {
				// The column is built only when it is absent. An existing @SourceTable column
				// keeps its current settings but still joins the key.
				column = dataTable.getColumns().add(SOURCE_TABLE_FIELD_NAME);
				column.setDataType(int.class);
				column.setCaption(column.getColumnName());
				column.setDefaultValue(((schemaTable instanceof SchemaUnionDataTable) ? ((SchemaUnionDataTable)schemaTable) : null).getDefaultSourceTableIndex());
				column.setAllowNull(false);
				column.setReadOnly(false);
			}
			keyColumns.add(column);
		}		
		// The primary key is replaced on every call. When no field is a key field and the schema
		// is not a union, the key becomes an empty array.
		dataTable.setPrimaryKey(keyColumns.toArray(new DataColumn[]{}));
	}

	public static DataColumn createColumnForField(SchemaField field)  {
		// A calculated column is used only when the field is both calculated and read-only. A
		// calculated field that can be written gets a plain DataColumn.
		return (field.getCalculated() && field.getReadOnly()) ? new CalculatedDataColumn() : new DataColumn();
	}

	public static SchemaDataTable getDataTableSchema(DataTable table)  {
		// The null argument is the fallback, so tables that never had a schema applied yield null.
		return table.getExtendedProperties().getProperty(EXT_PROPERTY_SCHEMA_NAME, null);
	}

}
