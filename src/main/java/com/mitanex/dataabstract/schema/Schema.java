package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.util.XmlHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Schema implements XmlSerializable {
	private String customAttributes;
	private int version;
	private SchemaDataTableCollection dataTables = new SchemaDataTableCollection();

	/** Returns SchemaDataTable object for the specified <code>DataTable</code>. */
	public static SchemaDataTable deriveDataTableSchema(DataTable aDataTable) {
		// Builds a table schema from the columns of a live DataTable.
		SchemaDataTable iResult = new SchemaDataTable();
		iResult.setName(aDataTable.getTableName());
		Iterable<DataColumn> result = aDataTable.getColumns();
		if (result != null) {
			Iterator<DataColumn> iEnumerator = result.iterator();
			if (iEnumerator != null) {
				try {
					while (iEnumerator.hasNext()) {
						DataColumn column = iEnumerator.next();
						SchemaField iField = iResult.getFields().addFromColumn(column);
						// LogChanges (taken from the column properties, defaults to true)
						Object iValue = column.getProperties().get("LogChanges");
						// LogChanges accepts a Boolean or a string; a missing value gives true,
						// and any other type leaves the field's default.
						if (iValue != null) {
							if (iValue instanceof Boolean)
								iField.setLogChanges((Boolean)iValue);
							else if (iValue instanceof String)
								iField.setLogChanges(Boolean.parseBoolean((!(iValue instanceof String))? null : (String)iValue));
						} else {
							iField.setLogChanges(true);
						}
					}
				} finally {
					// An iterator that is Closeable is closed even after an error; an IOException
					// is rethrown unchecked.
					if (iEnumerator instanceof Closeable) {
						try {
							((Closeable)(iEnumerator instanceof Closeable ? (Closeable)iEnumerator : null)).close();
						} catch (IOException e) {
							throw rethrow(e);
						}
					}
				}
			}
		}
		return iResult;
	}

	/** Returns Table Schema for specified table name. */
	public SchemaDataTable findTableSchema(String aTableName) {
		if (dataTables != null) {
			Iterator<SchemaDataTable> iEnumerator = dataTables.iterator();
			if (iEnumerator != null) {
				try {
					SchemaDataTable iDataTable;
					// Returns the first table whose name equals aTableName exactly, or null if
					// none matches. Tables with a null name are skipped.
					while (true) {
						if (!iEnumerator.hasNext()) {
							iDataTable = null;
							break;
						}
						iDataTable = iEnumerator.next();
						String iValue = iDataTable.getName();
						if (iValue == null ? false : iValue.equals(aTableName))
							break;
					}
					return iDataTable;
				} finally {
					if (iEnumerator instanceof Closeable) {
						try {
							((Closeable)(iEnumerator instanceof Closeable ? (Closeable)iEnumerator : null)).close();
						} catch (IOException e) {
							throw rethrow(e);
						}
					}
				}
			}
		}
		return null;
	}

	/** Returns property value for property: CustomAttributes. */
	public String getCustomAttributes() {
		return customAttributes;
	}

	/** Returns property value for property: DataTables. */
	public List<SchemaDataTable> getDataTables() {
		return dataTables;
	}

	/** Returns property value for property: Version. */
	public int getVersion() {
		return version;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		Element iRootNode = (Element)node;

		Element iNode = XmlHelper.getChildElement(iRootNode, "CustomAttributes");
		customAttributes = XmlHelper.getValueAsString(iNode, null);
		iNode = XmlHelper.getChildElement(iRootNode, "Version");
		version = XmlHelper.getValueAsInteger(iNode, 0);

		// Tables are read from the "Datasets" child node.
		iNode = XmlHelper.getChildElement(iRootNode, dataTables.getNodeName());
		dataTables.readFrom(iNode);
	}

	/** Sets property value for property: CustomAttributes. */
	public void setCustomAttributes(String value) {
		customAttributes = value;
	}

	/** Sets property value for property: Version. */
	public void setVersion(int value) {
		version = value;
	}

	/** Writes object data into the specified XML node. */
	@Override
	public void writeTo(Node node) {

	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The generic cast lets a checked exception escape without a throws clause.
		throw (T)thrown;
	}
}
