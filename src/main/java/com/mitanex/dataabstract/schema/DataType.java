package com.mitanex.dataabstract.schema;

/**
 * Field data types; the schema XML names them with a "dat" prefix.
 */
public enum DataType {
	/// Unknown data-type.
	Unknown,
	String,
	DateTime,
	Float,
	Currency,
	AutoInc,
	Integer,
	LargeInt,
	Boolean,
	Memo,
	Blob,
	WideString,
	WideMemo,
	LargeAutoInc,
	Byte,
	ShortInt,
	Word,
	SmallInt,
	Cardinal,
	LargeUInt,
	Guid,
	Xml,
	Decimal,
	SingleFloat,
	FixedChar,
	FixedWideChar,
	Cursor;
}
