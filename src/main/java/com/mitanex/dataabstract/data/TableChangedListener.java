/*
 * Callback that DataTableView implements so it can rebuild its index when its table changes.
 */
package com.mitanex.dataabstract.data;

import java.util.EventListener;

public interface TableChangedListener extends EventListener {

    void tableChanged(TableChangedEvent value);
}
