/*
 * Describes a parameter on top of BaseField, adding a direction that defaults to In and an untyped
 * value. The value is set and read as it is, with no conversion.
 */
package com.mitanex.dataabstract.schema;

public class SchemaParameter
  extends BaseField
{
  public SchemaParameter()
  {
    super();
    direction = ParameterDirection.In;
  }

  public SchemaParameter(String name)
  {
    super(name);
    direction = ParameterDirection.In;
  }

  @SuppressWarnings({
    "UnusedAssignment"
  })
  public SchemaParameter(String theName, DataType theType, ParameterDirection theDirection, int theSize, BlobType theBlobType)
  {
    super(theName, theType, theSize, theBlobType);
    direction = ParameterDirection.In;
    direction = theDirection;
  }

  public ParameterDirection getDirection()
  {
    return direction;
  }

  public Object getValue()
  {
    return fTypedValue;
  }

  /**
   * A value must be set first, because toString is called on it directly and a null value throws.
   */
  String getValueAsString()
  {
    return fTypedValue.toString();
  }

  public void setDirection(ParameterDirection value)
  {
    direction = value;
  }

  public void setValue(Object value)
  {
    fTypedValue = value;
  }

  private ParameterDirection direction;
  private Object fTypedValue;
}
