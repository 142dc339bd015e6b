/*
 * Forwards table change events to the listeners kept by the inherited collection. Each notify
 * method walks that collection in its iteration order and hands the same event object to every
 * non-null listener. When the collection is null, nothing is sent.
 */
package com.mitanex.dataabstract.data;

import java.util.Iterator;

class TableDataChangedNotifier extends EventListenersCollection<TableDataChangedListener> {

    public TableDataChangedNotifier() {
    }

    public void notifyTableColumnChanged(final DataColumnChangedEvent event) {
        // A null collection means no listener was ever registered, so the call simply returns.
        if (fListeners != null) {
            {
                Iterator<TableDataChangedListener> iterator = fListeners.iterator();
                while (iterator.hasNext()) {
                    TableDataChangedListener item = iterator.next();
                    // Null entries are skipped rather than failing, so one empty slot does not
                    // stop the remaining listeners from being notified.
                    if (item != null) {
                        item.tableColumnChanged(event);
                    }
                }
            }
        }
    }

    public void notifyTableRowChanged(final DataRowChangedEvent event) {
        if (fListeners != null) {
            {
                Iterator<TableDataChangedListener> iterator = fListeners.iterator();
                while (iterator.hasNext()) {
                    TableDataChangedListener item = iterator.next();
                    if (item != null) {
                        item.tableRowChanged(event);
                    }
                }
            }
        }
    }
}
