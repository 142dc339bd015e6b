/*
 * Action applied to a column.
 */
package com.mitanex.dataabstract.data;

public enum ColumnAction {

	Nothing,
	Add,
	Delete;
}
