/*
 * Describes a schema field's storage type as a data type, size, blob kind and generator name. It
 * is built from explicit values, from a DataColumn or from XML, and it can be copied back onto a
 * DataColumn. The setters interact: setDataType clears the size for types needing none,
 * setBlobType may force Blob or Memo, and setSize stores a size only if the current type needs
 * one, so the order of calls changes the result.
 */
package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataException;
import com.mitanex.dataabstract.util.FieldUtils;
import com.mitanex.dataabstract.util.XmlHelper;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class BaseField extends BusinessSchemaElement {
	private String generatorName;
	private BlobType blobType;
	private DataType dataType;
	private int size;

	/** Creates new empty instance. */
	public BaseField() {
	}

	public BaseField(String name) {
		super(name);
	}

	/**
	 * The data type is set before the size so that setSize knows whether to keep it, and the blob
	 * type goes last because it can replace the data type.
	 */
	public BaseField(String name, DataType dataType, int size, BlobType blobType) {
		super(name);
		setDataType(dataType);
		setSize(size);
		setBlobType(blobType);
	}

	public BaseField(DataColumn column) {
		super(column.getColumnName());
		this.setDataType(FieldUtils.typeToDataType(column.getDataType(), false));
		this.setSize(column.getMaxLength());
		this.setBlobType(BlobType.Unknown);
		// String columns of 65535 or more characters become WideMemo with size 0, so a maxLength
		// of 70000 yields WideMemo.
		if ((column.getDataType() == String.class) && (column.getMaxLength() >= 65535)) {
			this.setSize(0);
			this.setDataType(DataType.WideMemo);
		} else {
			this.setSize(FieldUtils.getColumnSize(column));
		}
		// For auto-increment columns, LargeInt or LargeUInt becomes LargeAutoInc, any other type
		// becomes AutoInc, and the size resets to 0.
		if (column.getAutoInc()) {
			if ((this.getDataType() == DataType.LargeInt) || (this.getDataType() == DataType.LargeUInt)) {
				this.setDataType(DataType.LargeAutoInc);
			} else {
				this.setDataType(DataType.AutoInc);
			}
			this.setSize(0);
		}
	}

	public void assignToColumn(DataColumn column) throws DataException, IOException, SAXException {
		column.setColumnName(this.getName());
		column.setDataType(FieldUtils.dataTypeToType(this.getDataType()));
		column.getProperties().put("DataType", this.getDataType());
		if (FieldUtils.dataTypeNeedsSize(this.getDataType())) {
			column.setMaxLength(this.getSize());
		}
		column.setAutoInc((this.getDataType() == DataType.AutoInc) || (this.getDataType() == DataType.LargeAutoInc));
		if (column.getAutoInc()) {
			column.setAutoIncStep(-1);
			column.setAutoIncStart(-1);
		}
	}

	/** Returns property value for property: BlobType. */
	public BlobType getBlobType() {
		return this.blobType;
	}

	/** Returns property value for property: DataType. */
	public DataType getDataType() {
		return this.dataType;
	}

	/** Returns property value for property: GeneratorName. */
	public String getGeneratorName() {
		return this.generatorName;
	}

	/** Returns property value for property: Size. */
	public int getSize() {
		return this.size;
	}

	/** Reads object data from the specified XML node. */
	@Override
	public void readFrom(Node node) {
		super.readFrom(node);
		Element ipNode = (Element)node;
		// DataType
		Element child = XmlHelper.getChildElement(ipNode, "DataType");
		String aValue = XmlHelper.getValueAsString(child, null);
		// A value such as "datWideString" loses its "dat" prefix and must then name an enum
		// constant exactly; a missing node, a missing prefix or an unknown name gives Unknown.
		if ((aValue != null) && aValue.startsWith("dat")) {
			aValue = aValue.substring(3);
			try {
				this.setDataType(DataType.valueOf(aValue));
			} catch (Throwable e) {
				this.setDataType(DataType.Unknown);
			}
		} else {
			this.setDataType(DataType.Unknown);
		}
		// BlobType
		child = XmlHelper.getChildElement(ipNode, "BlobType");
		aValue = XmlHelper.getValueAsString(child, null);
		// The same applies with a "dabt" prefix, so "dabtOraClob" yields OraClob, which also
		// switches the data type to Memo.
		if ((aValue != null) && aValue.startsWith("dabt")) {
			aValue = aValue.substring(4);
			try {
				this.setBlobType(BlobType.valueOf(aValue));
			} catch (Throwable e) {
				this.setBlobType(BlobType.Unknown);
			}
		} else {
			this.setBlobType(BlobType.Unknown);
		}
		// GeneratorName
		child = XmlHelper.getChildElement(ipNode, "GeneratorName");
		generatorName = XmlHelper.getValueAsString(child, null);
		// Size
		child = XmlHelper.getChildElement(ipNode, "Size");
		// The size is read last, so it is kept only when the data type just read needs a size.
		this.setSize(XmlHelper.getValueAsInteger(child, 0));
	}


	/** Sets property value for property: BlobType. */
	public void setBlobType(BlobType value) {
		this.blobType = value;
		// Timestamp, OraBlob and Blob force the Blob data type, Memo and OraClob force Memo, and
		// Unknown or null leave the data type as it is.
		if (value != null) {
			switch (value) {
			case Timestamp:
			case OraBlob:
			case Blob:
				this.setDataType(DataType.Blob);
				break;
			case Memo:
			case OraClob:
				this.setDataType(DataType.Memo);
				break;
			}
		}
	}

	/** Sets property value for property: DataType. */
	public void setDataType(DataType value) {
		this.dataType = value;
		// A type that takes no size drops any stored size.
		if (!FieldUtils.dataTypeNeedsSize(value)) {
			this.size = 0;
		}
	}

	/** Sets property value for property: GeneratorName. */
	public void setGeneratorName(String value) {
		generatorName = value;
	}

	/** Sets property value for property: Size. */
	public void setSize(int value) {
		// A size of -1 is never stored; String and FixedChar become Memo, and WideString and
		// FixedWideChar become WideMemo, with the field assigned directly so the size is
		// untouched.
		if (value == -1) {
			if (this.dataType != null) {
				switch (this.dataType) {
				case String:
				case FixedChar:
					this.dataType = DataType.Memo;
					break;
				case WideString:
				case FixedWideChar:
					this.dataType = DataType.WideMemo;
					break;
				}
			}
		} else {
			// Any other value, 0 and other negatives included, is kept only if the current type
			// needs a size.
			if (FieldUtils.dataTypeNeedsSize(this.getDataType())) {
				this.size = value;
			}
		}
	}

	/** Writes object data into the specified XML node. */
	@Override
	public void writeTo(Node node) {
		super.writeTo(node);
	}
}
