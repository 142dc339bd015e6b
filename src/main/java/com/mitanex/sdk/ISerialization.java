/*
 * Field-level codec contract in which every wire type has a read and write pair keyed by field
 * name, and complex objects are bracketed by begin and end calls. Reads return boxed types, so
 * absent values can be null, except enums.
 */
package com.mitanex.sdk;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public interface ISerialization {

	/**
	 * The only reader that declares a checked exception, ClassNotFoundException.
	 */
	ComplexType beginReadObject(String name, Class aClass) throws ClassNotFoundException;
	
	void endReadObject(String name,ComplexType param);

	void beginWriteObject(String name,ComplexType param);

	void endWriteObject(String name,ComplexType param);

	Boolean readBoolean(String name);

	void writeBoolean(String name,Boolean param);

	/**
	 * Strings have three separate encodings, ANSI, UTF-8 and wide, and a field must be read with
	 * the same one it was written with.
	 */
	String readAnsiString(String name);

	/**
	 * UnsupportedEncodingException is the only checked exception declared among the writers.
	 */
	void writeAnsiString(String name,String param) throws UnsupportedEncodingException;
	
	Integer readInt32(String name);

	/**
	 * Enums travel as a primitive int, so unlike readInt32 this cannot return null.
	 */
	int readEnum(String name);

	void writeInt32(String name,Integer param);

	void writeEnum(String name,int param);

	Long readInt64(String name);
	
	void writeInt64(String name,Long param);
	
	Byte readByte(String name);
	
	void writeByte(String name,Byte param);
	
	String readUtf8String(String name);
	
	void writeUtf8String(String name,String param);

	String readWideString(String name);
	
	void writeWideString(String name,String param);
	
	Date readDateTime(String name);

	void writeDateTime(String name,Date param);

	Double readDouble(String name);
	
	void writeDouble(String name,Double param);

	BigDecimal readCurrency(String name);
	
	void writeCurrency(String name,BigDecimal param);

	byte[] readBinary(String name);
	
	void writeBinary(String name,byte[] param);
	
	VariantType readVariant(String name);
	
	void writeVariant(String name,VariantType param);
	
	XmlType readXml(String name);
	
	void writeXml(String name,XmlType param);

	ArrayType readArray(String param,Class aClass);

	void writeArray(String name,ArrayType param);
	
	UUID readGuid(String name);
	
	void writeGuid(String name,UUID param);

	BigDecimal readDecimal(String name);

	void writeDecimal(String name,BigDecimal param);
	
}
