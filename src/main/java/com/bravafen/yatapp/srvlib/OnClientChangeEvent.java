/*
 * Turns a message into a client-change event by reading the named session id and client id fields
 * into two plain properties. Unlike the item types, these properties have no fallback defaults.
 */
package com.bravafen.yatapp.srvlib;

public class OnClientChangeEvent extends com.mitanex.sdk.EventType {

    private java.lang.String f_ASessionId;
    public void setASessionId(java.lang.String aValue) { f_ASessionId = aValue; }
    public java.lang.String getASessionId()  { return f_ASessionId; }

    private java.lang.String f_AClientId;
    public void setAClientId(java.lang.String aValue) { f_AClientId = aValue; }
    public java.lang.String getAClientId()  { return f_AClientId; }

    /**
     * Each read result goes straight into a setter. The getters then return exactly what the
     * buffer gave, including null if a read yields null.
     */
    public OnClientChangeEvent (com.mitanex.sdk.Message aBuffer) {
        setASessionId(aBuffer.readUtf8String( "ASessionId"));
        setAClientId(aBuffer.readUtf8String( "AClientId"));
    }
}
