/*
 * Event whose source is the changed object; DataTableView compares that source with its table.
 */
package com.mitanex.dataabstract.data;

import java.util.EventObject;

public class TableChangedEvent extends EventObject {

    public TableChangedEvent(Object source) {
        super(source);
    }

}
