/*
 * Describes a named stream element, a dataset or a delta, with its schema fields. Subclasses fill
 * it from a token through read and write it out through write; the token constructor calls read
 * directly.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.schema.SchemaFieldCollection;

public abstract class StreamElementInfo {

	private SchemaFieldCollection fFields = new SchemaFieldCollection();
	private String name;

	private StreamElementType elementType;

	public StreamElementInfo( Object token ) {

		read(token);
	}

	public StreamElementInfo( String name, StreamElementType elementType ) {

		this.name = name;
		this.elementType = elementType;
	}

	public StreamElementType getElementType() {

		return elementType;
	}

	public SchemaFieldCollection getFields() {

		return fFields;
	}

	/**
	 * Builds a lowercased key from a type prefix and the name. For example, Dataset "Orders" gives
	 * "t#orders" and Delta "Orders" gives "d#orders"; a null type gives null.
	 */
	public String getKey() {

		String s = null;
		if( elementType != null ) {
			switch( elementType ) {
			case Dataset:
				s = String.format("t#%s", name).toLowerCase();
				break;
			case Delta:
				s = String.format("d#%s", name).toLowerCase();
				break;
			}
		}

		return s;
	}

	public String getName() {

		return name;
	}

	public abstract void read( Object token );

	public void setElementType( StreamElementType value ) {

		elementType = value;
	}

	public void setName( String value ) {

		name = value;
	}

	public abstract void write( Object token );
}
