package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.util.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base schema element with a name and a description; only the name is read from XML.
 */
public abstract class SchemaElement implements XmlSerializable {
	private String description;
	private String name;

	/** Creates new empty instance. */
	public SchemaElement() {
	}

	/** Creates new instance of the specified name. */
	public SchemaElement(String name) {
		this.name = name;
	}

	/** Returns property value for property: Description. */
	public String getDescription() {
		return description;
	}

	/** Returns property value for property: Name. */
	public String getName() {
		return this.name;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		Element ipNode = (Element)node;
		Element child = XmlHelper.getChildElement(ipNode, "Name");
		// A missing Name node gives an empty string.
		this.name = XmlHelper.getValueAsString(child, "");
	}

	/** Sets property value for property: Description. */
	public void setDescription(String value) {
		description = value;
	}

	/** Sets property value for property: Name. */
	public void setName(String value) {
		name = value;
	}

	/** Writes object data into the specified XML node. */
	@Override
	public void writeTo(Node node) {
		// Writing is not supported for any subclass that does not override this method.
		throw new UnsupportedOperationException("writeTo : xml serialization of Schema Element not supported");
	}
}
