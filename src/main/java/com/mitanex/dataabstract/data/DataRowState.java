/*
 * Row lifecycle states; DataRow.setRowState decides which transitions occur.
 */
package com.mitanex.dataabstract.data;

public enum DataRowState {
    Unchanged,
    Modified,
    Added,
    Deleted,
    Detached;
}
