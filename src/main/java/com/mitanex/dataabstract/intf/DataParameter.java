/*
 * Name and value pair that serializes itself as a struct with a UTF-8 "Name" field followed by a
 * variant "Value" field. Static defaults set through setDefaultValues fill in for a null name or
 * value when writing.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ComplexType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.VariantType;

public class DataParameter extends ComplexType {

  /**
   * The defaults are static, so they are shared by every instance, and each call replaces the
   * previous pair.
   */
  public static void setDefaultValues(String aName, VariantType aValue) {
    fName = aName;
    fValue = aValue;
    }
  private static String fName;
  private static VariantType fValue;
  public DataParameter () {
  }

  public DataParameter (String aName, VariantType aValue) {
    this.name = aName;
    this.value = aValue;
  }

  /**
   * Wraps any object in a new VariantType, so callers can pass plain Java values.
   */
  public DataParameter (String aName, Object aValue) {
    this.name = aName;
    this.value = new VariantType(aValue);
  }

  public String getName() {
    return name;
  }

  private String name;
  public VariantType getValue() {
    return value;
  }

  private VariantType value;
  /**
   * Both field-order modes read Name then Value, matching the order writeToMessage uses.
   */
  public void readFromMessage(String aName, Message aMessage) {
    if (aMessage.getUseStrictFieldOrderForStructs()) {
      this.name = aMessage.readUtf8String("Name");
      this.value = aMessage.readVariant("Value");
    } else {
      this.name = aMessage.readUtf8String("Name");
      this.value = aMessage.readVariant("Value");
    }
  }

  public void setName(String aValue) {
    name = aValue;
  }

  public void setValue(VariantType aValue) {
    value = aValue;
  }

  /**
   * A null field is replaced by the static default. For example, after setDefaultValues("x", v), a
   * new DataParameter() with no setters called is written as Name "x" and Value v.
   */
  public void writeToMessage(String aName, Message aMessage) {
    if (aMessage.getUseStrictFieldOrderForStructs()) {
      if (name != null) {
        aMessage.writeUtf8String("Name", name);
      } else {
        aMessage.writeUtf8String("Name", fName);
      }
      if (value != null) {
        aMessage.writeVariant("Value", value);
      } else {
        aMessage.writeVariant("Value", fValue);
      }
    } else {
      if (name != null) {
        aMessage.writeUtf8String("Name", name);
      } else {
        aMessage.writeUtf8String("Name", fName);
      }
      if (value != null) {
        aMessage.writeVariant("Value", value);
      } else {
        aMessage.writeVariant("Value", fValue);
      }
    }
  }
}
