/*
 * Event that carries the column affected by a table structure change and the kind of change, such
 * as an add or a delete, along with the event source.
 */
package com.mitanex.dataabstract.data;

import java.util.EventObject;

public class DataColumnChangedEvent extends EventObject {
    private final DataColumn column;
    private final ColumnAction change;

    public DataColumnChangedEvent(Object source, DataColumn aColumn, ColumnAction aChange) {
        super(source);
        this.column = aColumn;
        this.change = aChange;
    }

    public ColumnAction getChange() {
        return change;
    }

    public DataColumn getColumn() {
        return column;
    }
}
