/*
 * An ordered list of SchemaField objects. The inherited readFrom creates one SchemaField per XML
 * element, and addFromColumn builds one from a DataColumn. The queries scan the list in order, and
 * selection by flag uses the same test for both the count and the array.
 */
package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.data.DataColumn;

import java.util.Collection;

public class SchemaFieldCollection
  extends SchemaElementCollection<SchemaField>
{

  public SchemaFieldCollection()
  {
    super();
  }

  public SchemaFieldCollection(int theCapacity)
  {
    super(theCapacity);
  }

  public SchemaFieldCollection(Collection< ? extends SchemaField> theCollection)
  {
    super(theCollection);
  }

  /**
   * The new field takes its required and primary-key flags from the column and is appended at the
   * end of the list.
   */
  public SchemaField addFromColumn(DataColumn theColumn)
  {
    SchemaField aField = new SchemaField(theColumn);
    add(aField);
    return aField;
  }

  protected SchemaElement createChild()
  {
    return new SchemaField();
  }

  public SchemaField[] getAllFields()
  {
    throw new UnsupportedOperationException("GetAllFields : not implemented");
  }

  public SchemaField getAutoIncField()
  {
    throw new UnsupportedOperationException("ByteArraySeekableInputStream : not implemented");
  }

  public boolean getHasAutoIncFields()
  {
    for(SchemaField field : this) {
      // Both auto-increment data types count; the scan stops at the first match.
      if(field.getDataType() == DataType.AutoInc || field.getDataType() == DataType.LargeAutoInc)
        return true;
    }

    return false;
  }

  public boolean getHasServerRefreshFields()
  {
    for(SchemaField field : this) {
      if(field.getServerAutoRefresh())
        return true;
    }

    return false;
  }

  public int getLoggedFieldCount()
  {
    int aCount = 0;
    for(SchemaField field : this) {
      // A field is logged when it logs changes or is part of the primary key. getLoggedFields
      // sizes its array with this count, so both methods must keep the same test.
      if(field.getLogChanges() || field.getInPrimaryKey())
        aCount++;
    }

    return aCount;
  }

  /**
   * For example, fields A (in key, logChanges false), B (logChanges true) and C (neither) give an
   * array of length 2 holding A and then B, in list order.
   */
  public SchemaField[] getLoggedFields()
  {
    SchemaField theFields[] = new SchemaField[getLoggedFieldCount()];
    int i = 0;
    for(SchemaField field : this) {
      if(field.getLogChanges() || field.getInPrimaryKey()) {
        theFields[i] = field;
        i++;
      }
    }

    return theFields;
  }

  protected String getNodeName()
  {
    return "Fields";
  }

  public int getPrimaryKeyFieldCount()
  {
    int aCount = 0;
    for(SchemaField field : this) {
      if(field.getInPrimaryKey())
        aCount++;
    }

    return aCount;
  }

  public SchemaField[] getPrimaryKeyFields()
  {
    // The array is sized by getPrimaryKeyFieldCount and filled with the same test, so it holds no
    // null entries.
    SchemaField theFields[] = new SchemaField[getPrimaryKeyFieldCount()];
    int i = 0;
    for(SchemaField field : this) {
      if(field.getInPrimaryKey()) {
        theFields[i] = field;
        i++;
      }
    }

    return theFields;
  }

  public int getServerRefreshedFieldCount()
  {
    int aCount = 0;
    for(SchemaField field : this) {
      if(field.getServerAutoRefresh())
        aCount++;
    }

    return aCount;
  }

  public SchemaField[] getServerRefreshedFields()
  {
    throw new UnsupportedOperationException("GetServerRefreshedFields : not implemented");
  }
}
