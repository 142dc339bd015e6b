/*
 * Wraps one string, read from the message under the key ADataTable, as the only property of this
 * event.
 */
package com.bravafen.yatapp.srvlib;

public class OnDataChangeEvent extends com.mitanex.sdk.EventType {

    private java.lang.String f_ADataTable;
    public void setADataTable(java.lang.String aValue) { f_ADataTable = aValue; }
    public java.lang.String getADataTable()  { return f_ADataTable; }

    public OnDataChangeEvent (com.mitanex.sdk.Message aBuffer) {
        setADataTable(aBuffer.readUtf8String( "ADataTable"));
    }
}
