/*
 * Turns a message into a print-style-change event carrying a session id and a print style id. Both
 * values are read by name and exposed through plain properties.
 */
package com.bravafen.yatapp.srvlib;

public class OnPrintStyleChangeEvent extends com.mitanex.sdk.EventType {

    private java.lang.String f_ASessionId;
    public void setASessionId(java.lang.String aValue) { f_ASessionId = aValue; }
    public java.lang.String getASessionId()  { return f_ASessionId; }

    private java.lang.String f_APrintStyleId;
    public void setAPrintStyleId(java.lang.String aValue) { f_APrintStyleId = aValue; }
    public java.lang.String getAPrintStyleId()  { return f_APrintStyleId; }

    /**
     * Reads the session id before the style id. Setters let callers replace either value after
     * construction.
     */
    public OnPrintStyleChangeEvent (com.mitanex.sdk.Message aBuffer) {
        setASessionId(aBuffer.readUtf8String( "ASessionId"));
        setAPrintStyleId(aBuffer.readUtf8String( "APrintStyleId"));
    }
}
