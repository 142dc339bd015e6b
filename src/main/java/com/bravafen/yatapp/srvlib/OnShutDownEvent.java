/*
 * Wraps one string, read from the message under the key AMsg, as the only property of a shutdown
 * event.
 */
package com.bravafen.yatapp.srvlib;

public class OnShutDownEvent extends com.mitanex.sdk.EventType {

    private java.lang.String f_AMsg;
    public void setAMsg(java.lang.String aValue) { f_AMsg = aValue; }
    public java.lang.String getAMsg()  { return f_AMsg; }

    public OnShutDownEvent (com.mitanex.sdk.Message aBuffer) {
        setAMsg(aBuffer.readUtf8String( "AMsg"));
    }
}
