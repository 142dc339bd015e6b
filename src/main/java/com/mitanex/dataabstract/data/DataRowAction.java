/*
 * Kinds of row change carried by a row change event.
 */
package com.mitanex.dataabstract.data;

public enum DataRowAction {
    Nothing,
    Add,
    Delete,
    Change,
}
