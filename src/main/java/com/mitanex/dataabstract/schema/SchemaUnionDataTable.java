/*
 * A schema table that also holds a list of source tables and the name of its default source. The
 * index of the default source is looked up by that name.
 */
package com.mitanex.dataabstract.schema;

import java.util.ArrayList;

public class SchemaUnionDataTable
  extends SchemaDataTable
{

  public SchemaUnionDataTable()
  {
    super();
    fSourceTables = new ArrayList<SchemaDataTable>();
  }

  public SchemaUnionDataTable(String theName)
  {
    super(theName);
    fSourceTables = new ArrayList<SchemaDataTable>();
  }

  public String getDefaultSourceTable()
  {
    return fDefaultSourceTable;
  }

  /**
   * Returns the position of the first source table whose name equals the default name, or -1 if
   * none matches. For example, sources A and B with default B give 1, and a null default name
   * gives -1.
   */
  public int getDefaultSourceTableIndex()
  {
    int res = -1;
    if(fSourceTables == null)
      res = -1;
    else {
      res = 0;
      for(SchemaDataTable currentSourceTable : fSourceTables) {
        if(currentSourceTable.getName().equals(fDefaultSourceTable))
          return res;
        res++;
      }

      res = -1;
    }
    return res;
  }

  /**
   * Returns the table's own list, so changes made through it change this table.
   */
  public ArrayList<SchemaDataTable> getSourceTables()
  {
    return fSourceTables;
  }

  public void setDefaultSourceTable(String value)
  {
    fDefaultSourceTable = value;
  }

  private String fDefaultSourceTable;
  private ArrayList<SchemaDataTable> fSourceTables;
}
