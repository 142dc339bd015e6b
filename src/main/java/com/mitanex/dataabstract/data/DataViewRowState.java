/*
 * Values that choose which rows a DataTableView and its DataIndex expose, by row state.
 */
package com.mitanex.dataabstract.data;

public enum DataViewRowState {
    Current,
    Original,
    Unchanged,
    Added,
    Deleted,
    Any
}
