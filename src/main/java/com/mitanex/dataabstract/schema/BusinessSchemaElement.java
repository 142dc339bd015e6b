package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.util.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds a business class ID to a schema element.
 */
public abstract class BusinessSchemaElement extends SchemaElement {
	private String businessClassID;

	/** Creates new empty instance. */
	protected BusinessSchemaElement() {
		super();
	}

	/** Creates new instance of the specified name. */
	protected BusinessSchemaElement(String aName) {
		super(aName);
	}

	/** Returns property value for property: BusinessClassID. */
	public String getBusinessClassID() {
		return businessClassID;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		super.readFrom(node);
		Element ipNode = (Element)node;
		// A missing node gives an empty string, not null.
		businessClassID = XmlHelper.getValueAsString(XmlHelper.getChildElement(ipNode, "BusinessClassID"), "");
	}

	/** Sets property value for property: BusinessClassID. */
	public void setBusinessClassID(String value) {
		businessClassID = value;
	}
}
