package com.mitanex.dataabstract.data;

import java.util.EventListener;

/**
 * The event handler for the <b>DataTable</b> changes.
 */
public interface TableDataChangedListener extends EventListener {

    /**
     * The event is fired when the value of the particular column is changed.
     */
    void tableColumnChanged(final DataColumnChangedEvent evt);

    /**
     * The event is fired when the data was changed in some row.
     */
    void tableRowChanged(final DataRowChangedEvent evt);
}
