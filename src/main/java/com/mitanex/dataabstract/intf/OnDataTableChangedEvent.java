/*
 * Carries one data-table change notification, holding its table name and delta bytes, filled from
 * a message when constructed.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.EventType;
import com.mitanex.sdk.Message;

@SuppressWarnings("all")
public class OnDataTableChangedEvent extends EventType {

  private String $p_aTableName;
  private byte[] $p_aDelta;

  public byte[] getaDelta() {
    return $p_aDelta;
  }

  public void setaDelta(byte[] aDelta) {
    this.$p_aDelta = aDelta;
  }

  public String getaTableName() {
    return $p_aTableName;
  }

  public void setaTableName(String aTableName) {
    this.$p_aTableName = aTableName;
  }

  /**
   * Reads aTableName first, then aDelta, from the given message; the setters can replace either
   * value afterwards.
   */
  public OnDataTableChangedEvent(Message message) {
    super();
    $p_aTableName = message.readUtf8String("aTableName");
    $p_aDelta = message.readBinary("aDelta");
  }

}
