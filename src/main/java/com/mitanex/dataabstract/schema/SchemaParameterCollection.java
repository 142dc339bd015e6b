/*
 * A list of parameters whose inherited readFrom builds one SchemaParameter for each element child.
 * The node name it reports is Params.
 */
package com.mitanex.dataabstract.schema;

import java.util.Collection;

public class SchemaParameterCollection
  extends SchemaElementCollection<SchemaParameter>
{

  public SchemaParameterCollection()
  {
    super();
  }

  public SchemaParameterCollection(int theCapacity)
  {
    super(theCapacity);
  }

  public SchemaParameterCollection(Collection< ? extends SchemaParameter> theCollection)
  {
    super(theCollection);
  }

  protected SchemaElement createChild()
  {
    return new SchemaParameter();
  }

  protected String getNodeName()
  {
    return "Params";
  }
}
