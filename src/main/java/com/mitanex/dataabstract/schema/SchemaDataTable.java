package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.util.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Table schema: fields, command names and a read-only flag.
 */
public class SchemaDataTable extends SQLSchemaElement {
	private String deleteCommandName;
	private SchemaFieldCollection fields;
	private String insertCommandName;
	private boolean readOnly;
	private String updateCommandName;

	public SchemaDataTable() {
		super();
		fields = new SchemaFieldCollection();
	}

	/** Creates new instance of the specified name. */
	public SchemaDataTable(String name) {
		super(name);
		fields = new SchemaFieldCollection();
	}

	/** Returns property value for property: DeleteCommandName. */
	public String getDeleteCommandName() {
		return deleteCommandName;
	}

	/** Returns property value for property: Fields. */
	public SchemaFieldCollection getFields() {
		return fields;
	}

	/** Returns property value for property: InsertCommandName. */
	public String getInsertCommandName() {
		return insertCommandName;
	}

	/** Returns property value for property: ReadOnly. */
	public boolean getReadOnly() {
		return readOnly;
	}

	/** Returns property value for property: UpdateCommandName. */
	public String getUpdateCommandName() {
		return updateCommandName;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		super.readFrom(node);

		Element ipNode = (Element)node;
		Element child;

		// read ReadOnly
		child = XmlHelper.getChildElement(ipNode, "ReadOnly");
		// A missing ReadOnly node gives false, and missing command names give null.
		readOnly = XmlHelper.getValueAsBoolean(child, false);
		// read InsertCommandName
		child = XmlHelper.getChildElement(ipNode, "InsertCommandName");
		insertCommandName = XmlHelper.getValueAsString(child, null);
		// read DeleteCommandName
		child = XmlHelper.getChildElement(ipNode, "DeleteCommandName");
		deleteCommandName = XmlHelper.getValueAsString(child, null);
		// read UpdateCommandName
		child = XmlHelper.getChildElement(ipNode, "UpdateCommandName");
		updateCommandName = XmlHelper.getValueAsString(child, null);

		// read Fields
		child = XmlHelper.getChildElement(ipNode, fields.getNodeName());
		fields.readFrom(child);
	}

	/** Sets property value for property: DeleteCommandName. */
	public void setDeleteCommandName(String value) {
		deleteCommandName = value;
	}

	/** Sets property value for property: InsertCommandName. */
	public void setInsertCommandName(String value) {
		insertCommandName = value;
	}

	/** Sets property value for property: ReadOnly. */
	public void setReadOnly(boolean value) {
		readOnly = value;
	}

	/** Sets property value for property: UpdateCommandName. */
	public void setUpdateCommandName(String value) {
		updateCommandName = value;
	}
}
