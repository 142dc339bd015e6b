package com.mitanex.dataabstract.schema;

/**
 * Direction of a schema parameter.
 */
public enum ParameterDirection {
	Unknown,
	In,
	InOut,
	Out,
	Result;
}
