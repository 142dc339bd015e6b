/*
 * Describes a script failure as an exception carrying the line, column, event name, inner stack
 * trace and ScriptExceptionType of the error. readFromMessage and writeToMessage move these five
 * fields through a Message. The field order depends on the message's strict-order setting, so both
 * methods must keep the same two orders in step.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ExceptionType;
import com.mitanex.sdk.Message;

@SuppressWarnings("all")
public class ScriptException extends ExceptionType {

  private Integer $p_Column;
  private String $p_Event;
  private String $p_InnerStackTrace;
  private Integer $p_Line;
  private ScriptExceptionType $p_Type;

  public Integer getColumn() {
    return $p_Column;
  }

  public void setColumn(Integer aColumn) {
    this.$p_Column = aColumn;
  }

  public String getEvent() {
    return $p_Event;
  }

  public void setEvent(String aEvent) {
    this.$p_Event = aEvent;
  }

  public String getInnerStackTrace() {
    return $p_InnerStackTrace;
  }

  public void setInnerStackTrace(String aInnerStackTrace) {
    this.$p_InnerStackTrace = aInnerStackTrace;
  }

  public Integer getLine() {
    return $p_Line;
  }

  public void setLine(Integer aLine) {
    this.$p_Line = aLine;
  }

  public ScriptExceptionType getType() {
    return $p_Type;
  }

  public void setType(ScriptExceptionType aType) {
    this.$p_Type = aType;
  }

  public ScriptException(String message) {
    super(message);
  }

  public ScriptException(String message, boolean generateExceptionID) {
    super(message, generateExceptionID);
  }

  /**
   * Strict order reads Line, Column, &Event, InnerStackTrace, &Type. Otherwise Column comes first
   * and Line moves to fourth place, which gives alphabetical order once the & is ignored.
   */
  public void readFromMessage(String fieldName, Message message) {
    if (message.getUseStrictFieldOrderForStructs()) {
      $p_Line = message.readInt32("Line");
      $p_Column = message.readInt32("Column");
      $p_Event = message.readUtf8String("&Event");
      $p_InnerStackTrace = message.readUtf8String("InnerStackTrace");
      // The enum arrives as an index into ScriptExceptionType.values(): 2 gives Fail, and any
      // number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
      $p_Type = ScriptExceptionType.values()[message.readEnum("&Type")];
    } else {
      $p_Column = message.readInt32("Column");
      $p_Event = message.readUtf8String("&Event");
      $p_InnerStackTrace = message.readUtf8String("InnerStackTrace");
      $p_Line = message.readInt32("Line");
      $p_Type = ScriptExceptionType.values()[message.readEnum("&Type")];
    }
  }

  public void writeToMessage(String fieldName, Message message) {
    if (message.getUseStrictFieldOrderForStructs()) {
      message.writeInt32("Line", $p_Line);
      message.writeInt32("Column", $p_Column);
      message.writeUtf8String("&Event", $p_Event);
      message.writeUtf8String("InnerStackTrace", $p_InnerStackTrace);
      // Type goes out as its ordinal, so it must be set before writing; a null $p_Type throws
      // NullPointerException here.
      message.writeEnum("&Type", $p_Type.ordinal());
    } else {
      message.writeInt32("Column", $p_Column);
      message.writeUtf8String("&Event", $p_Event);
      message.writeUtf8String("InnerStackTrace", $p_InnerStackTrace);
      message.writeInt32("Line", $p_Line);
      message.writeEnum("&Type", $p_Type.ordinal());
    }
  }

}
