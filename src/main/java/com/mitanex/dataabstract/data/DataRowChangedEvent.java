package com.mitanex.dataabstract.data;

import java.util.EventObject;

/**
 * Pairs a row with the kind of change made to it; the source is the object raising the event.
 */
public class DataRowChangedEvent extends EventObject {
    private final DataRow fRow;
    private final DataRowAction fChange;

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     */
    public DataRowChangedEvent(Object source, DataRow row, DataRowAction change) {
        super(source);
        this.fRow = row;
        this.fChange = change;
    }

    public DataRowAction getChange() {
        return fChange;
    }

    public DataRow getRow() {
        return fRow;
    }
}
