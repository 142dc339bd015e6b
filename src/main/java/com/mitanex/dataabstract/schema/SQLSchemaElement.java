package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.util.XmlHelper;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * extends BusinessSchemaElement to add parameters.
 */
public abstract class SQLSchemaElement extends BusinessSchemaElement {
	private SchemaParameterCollection parameters;

	protected SQLSchemaElement() {
		super();
		// Parameters is never null, so readFrom can fill it directly.
		parameters = new SchemaParameterCollection();
	}

	/** Creates new instance of the specified name. */
	protected SQLSchemaElement(String aName) {
		super(aName);
		parameters = new SchemaParameterCollection();
	}

	/** Returns property value for property: Parameters. */
	public List<SchemaParameter> getParameters() {
		return parameters;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		super.readFrom(node);
		// Reads the "Params" child into the parameter collection.
		parameters.readFrom(XmlHelper.getChildElement((Element)node, "Params"));
	}
}
