/*
 * Turns a message into a print event with six properties: a session id, two integers read with
 * readInt32, and three free-form strings. The constructor fills all of them in one fixed sequence.
 * The getters return whatever was read, with no defaults behind them.
 */
package com.bravafen.yatapp.srvlib;

public class OnEPrintEventEvent extends com.mitanex.sdk.EventType {

    private java.lang.String f_ASessionId;
    public void setASessionId(java.lang.String aValue) { f_ASessionId = aValue; }
    public java.lang.String getASessionId()  { return f_ASessionId; }

    /**
     * Both integer properties use the boxed Integer type, so each can hold null if the message
     * yields no value. Callers should check before unboxing.
     */
    private java.lang.Integer f_AEventType;
    public void setAEventType(java.lang.Integer aValue) { f_AEventType = aValue; }
    public java.lang.Integer getAEventType()  { return f_AEventType; }

    private java.lang.Integer f_AEventResult;
    public void setAEventResult(java.lang.Integer aValue) { f_AEventResult = aValue; }
    public java.lang.Integer getAEventResult()  { return f_AEventResult; }

    private java.lang.String f_AData1;
    public void setAData1(java.lang.String aValue) { f_AData1 = aValue; }
    public java.lang.String getAData1()  { return f_AData1; }

    private java.lang.String f_AData2;
    public void setAData2(java.lang.String aValue) { f_AData2 = aValue; }
    public java.lang.String getAData2()  { return f_AData2; }

    private java.lang.String f_AData3;
    public void setAData3(java.lang.String aValue) { f_AData3 = aValue; }
    public java.lang.String getAData3()  { return f_AData3; }

    /**
     * Reads in this order: session id, event type, event result, then the three data strings. Each
     * value is looked up by its own name.
     */
    public OnEPrintEventEvent (com.mitanex.sdk.Message aBuffer) {
        setASessionId(aBuffer.readUtf8String( "ASessionId"));
        setAEventType(aBuffer.readInt32( "AEventType"));
        setAEventResult(aBuffer.readInt32( "AEventResult"));
        setAData1(aBuffer.readUtf8String( "AData1"));
        setAData2(aBuffer.readUtf8String( "AData2"));
        setAData3(aBuffer.readUtf8String( "AData3"));
    }
}
