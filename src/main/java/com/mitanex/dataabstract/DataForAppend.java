/*
 * Plain holder of two positions, two counts and field info.
 */
package com.mitanex.dataabstract;

class DataForAppend {
	public int countOfRecordsPosition;
	public int endDataPosition;
	public int maxRowCount;
	public int recordCount;
	public FieldInfo[] fieldsInfo;
}
