/*
 * Plain holder of one field's data type, name, size and mapped index.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.schema.DataType;

class FieldInfo {
	public DataType fieldDataType; 
	public String fieldName;
	public int fieldSize;
    public int mapToFieldIndex;
}
