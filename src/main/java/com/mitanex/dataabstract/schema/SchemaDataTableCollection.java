package com.mitanex.dataabstract.schema;

import java.util.Collection;

/**
 * Collection of table schemas, read from the "Datasets" XML node.
 */
public class SchemaDataTableCollection extends SchemaElementCollection<SchemaDataTable> {

	/** Creates new empty instance. */
	public SchemaDataTableCollection() {
	}

	/** Creates new empty instance with specified starting capacity. */
	public SchemaDataTableCollection(int startingCapacity) {
		super(startingCapacity);
	}

	/** Creates object instance used by <code>readFrom</code> method. */
	@Override
	protected SchemaElement createChild() {
		// Called by readFrom once for each child node.
		return new SchemaDataTable();
	}

	/** Provides name of the XML nodes used when reading/writing the collection. */
	@Override
	protected String getNodeName() {
		return "Datasets";
	}

	/** Creates new empty instance with specified collection as initial contents. */
	public SchemaDataTableCollection(Collection<? extends SchemaDataTable> collection) {
		super(collection);
	}
}
