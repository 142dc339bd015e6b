package com.mitanex.dataabstract.schema;

/**
 * Blob storage kinds; setBlobType maps them to a DataType.
 */
public enum BlobType {
	Unknown,
	Blob,
	Memo,
	OraBlob,
	OraClob,
	Timestamp;
}
