/*
 * Describes one field of a schema table: display, editing, validation, logging and key settings
 * layered on BaseField. A field is filled either from a DataColumn, which supplies its required
 * and primary-key flags, or from an XML element through readFrom. assignToColumn writes the
 * settings back onto a DataColumn and converts the textual default value to the column's type on
 * the way. The getters and setters only read and write the private fields.
 */
package com.mitanex.dataabstract.schema;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataException;
import com.mitanex.dataabstract.util.StringUtils;
import com.mitanex.dataabstract.util.TypeHelper;
import com.mitanex.dataabstract.util.XmlHelper;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SchemaField
  extends BaseField
{
  /**
   * All four constructors repeat the same defaults: left aligned, changes logged, visible, and
   * every other flag false or zero. A change to a default must be made in each of them.
   */
  public SchemaField()
  {
    super();
    alignment = AlignmentType.LeftJustify;
    serverCalculated = false;
    displayWidth = 0;
    decimalScale = 0;
    decimalPrecision = 0;
    inPrimaryKey = false;
    logChanges = true;
    readOnly = false;
    required = false;
    visible = true;
  }

  /**
   * required starts as the inverse of the column's nullability and is then forced true for a key
   * column. For example, a nullable column that is in its table's primary key ends with required
   * and inPrimaryKey both true.
   */
  public SchemaField(DataColumn column)
  {
    super(column);
    alignment = AlignmentType.LeftJustify;
    serverCalculated = false;
    displayWidth = 0;
    decimalScale = 0;
    decimalPrecision = 0;
    inPrimaryKey = false;
    logChanges = true;
    readOnly = false;
    required = false;
    visible = true;

    required = !column.getAllowNull();
    inPrimaryKey = false;
    DataColumn[] aPrimaryKey = column.getTable().getPrimaryKey();
    // A null primary key array is treated as a key of zero columns, so the loop does not run.
    int aCount = aPrimaryKey != null ? aPrimaryKey.length : 0;
    for(int i = 0; i < aCount; i++) {
      // Columns are matched by reference, so only this same DataColumn object counts, not another
      // column with the same name. The return stops the scan at the first match.
      if(column.getTable().getPrimaryKey()[i] == column) {
        // primary key columns are always required
        inPrimaryKey = true;
        required = true;
        return;
      }
    }
  }

  public SchemaField(String name)
  {
    super(name);
    alignment = AlignmentType.LeftJustify;
    serverCalculated = false;
    displayWidth = 0;
    decimalScale = 0;
    decimalPrecision = 0;
    inPrimaryKey = false;
    logChanges = true;
    readOnly = false;
    required = false;
    visible = true;
  }

  public SchemaField(String theName, DataType theDataType, int theSize, BlobType theBlobType)
  {
    super(theName, theDataType, theSize, theBlobType);
    alignment = AlignmentType.LeftJustify;
    serverCalculated = false;
    displayWidth = 0;
    decimalScale = 0;
    decimalPrecision = 0;
    inPrimaryKey = false;
    logChanges = true;
    readOnly = false;
    required = false;
    visible = true;
  }

  /**
   * Converts the text of a default value into a typed value and stores it on the column. Null or
   * empty text, or a column without a data type, leaves the column's default unchanged. For a Node
   * column the text is parsed as an XML document, and a parse failure propagates as SAXException
   * or IOException.
   */
  public static void setDefaultValueToColumn(DataColumn theColumn, String theDefaultValue) throws IOException, SAXException
  {
    if(StringUtils.isNullOrEmpty(theDefaultValue))
      return;
    if(theColumn.getDataType() == null)
      return;
    Object theTypedValue;
    Class theDataType;
    theDataType = theColumn.getDataType();
    if(theDataType != null && theDataType == Node.class) {
      StringReader reader = new StringReader(theDefaultValue);
      Document doc = XmlHelper.getXmlDocumentBuilder().parse(new InputSource(reader));
      doc.normalizeDocument();
      // The root element of the parsed document, not the document itself, becomes the default.
      theTypedValue = doc.getDocumentElement();
    }

    else {
      theTypedValue = TypeHelper.convertToType(theDefaultValue, theColumn.getDataType());
    }

    theColumn.setDefaultValue(theTypedValue);
  }

  /**
   * The base class assigns its part first, and the default is then converted using the column's
   * data type as it stands after that step.
   */
  public void assignToColumn(DataColumn theColumn) throws DataException, IOException, SAXException
  {
    super.assignToColumn(theColumn);
    setDefaultValueToColumn(theColumn, defaultValue);
    theColumn.setCaption(displayLabel);
    // allowNull is stored as the inverse of required, so a required field gives a non-null column.
    theColumn.setAllowNull(!required);
    theColumn.setReadOnly(readOnly);
    // An empty expression leaves any existing Expression property on the column in place rather
    // than removing it.
    if(!StringUtils.isNullOrEmpty(expression)) {
      theColumn.getProperties().put("Expression", expression);
    }
  }

  public AlignmentType getAlignment()
  {
    return alignment;
  }

  public boolean getCalculated()
  {
    return calculated;
  }

  public String getCustomAttributes()
  {
    return customAttributes;
  }

  public int getDecimalPrecision()
  {
    return decimalPrecision;
  }

  public int getDecimalScale()
  {
    return decimalScale;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public String getDictionaryEntry()
  {
    return dictionaryEntry;
  }

  public String getDisplayFormat()
  {
    return displayFormat;
  }

  public String getDisplayLabel()
  {
    return displayLabel;
  }

  public int getDisplayWidth()
  {
    return displayWidth;
  }

  public String getEditFormat()
  {
    return editFormat;
  }

  public String getEditMask()
  {
    return editMask;
  }

  public String getExpression()
  {
    return expression;
  }

  public boolean getInPrimaryKey()
  {
    return inPrimaryKey;
  }

  public boolean getLogChanges()
  {
    return logChanges;
  }

  public boolean getReadOnly()
  {
    return readOnly;
  }

  public String getRegExpression()
  {
    return regExpression;
  }

  public boolean getRequired()
  {
    return required;
  }

  public boolean getServerAutoRefresh()
  {
    return serverAutoRefresh;
  }

  public boolean getServerCalculated()
  {
    return serverCalculated;
  }

  public boolean getVisible()
  {
    return visible;
  }

  /**
   * Reads each property from the child element of the same name and overwrites every field,
   * including values set earlier through setters. When an element is missing, the second argument
   * to the helper supplies the value. Those fallbacks match the constructor defaults, for example
   * LogChanges and Visible fall back to true.
   */
  public void readFrom(Node theNode)
  {
    super.readFrom(theNode);
    Element aChild;
    Element aParentElement = (Element)theNode;
    {
      aChild = XmlHelper.getChildElement(aParentElement, "Alignment");
      String v = XmlHelper.getValueAsString(aChild, "");
      // Only the two exact texts taRightJustify and taCenter are recognised; any other text gives
      // LeftJustify.
      if(v != null) {
        if(v.equals("taRightJustify"))
          alignment = AlignmentType.RightJustify;
        else if(v.equals("taCenter"))
          alignment = AlignmentType.Center;
        else
          alignment = AlignmentType.LeftJustify;
      }

      else {
        alignment = AlignmentType.LeftJustify;
      }
    }
    aChild = XmlHelper.getChildElement(aParentElement, "Calculated");
    calculated = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "ServerCalculated");
    serverCalculated = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "DefaultValue");
    // A missing DefaultValue element leaves null here, and setDefaultValueToColumn treats null as
    // no default.
    defaultValue = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "CustomAttributes");
    customAttributes = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "DictionaryEntry");
    dictionaryEntry = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "DisplayFormat");
    displayFormat = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "DisplayLabel");
    displayLabel = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "DisplayWidth");
    displayWidth = XmlHelper.getValueAsInteger(aChild, 0);
    aChild = XmlHelper.getChildElement(aParentElement, "DecimalScale");
    decimalScale = XmlHelper.getValueAsInteger(aChild, 0);
    aChild = XmlHelper.getChildElement(aParentElement, "DecimalPrecision");
    decimalPrecision = XmlHelper.getValueAsInteger(aChild, 0);
    aChild = XmlHelper.getChildElement(aParentElement, "EditFormat");
    editFormat = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "EditMask");
    editMask = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "InPrimaryKey");
    inPrimaryKey = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "LogChanges");
    logChanges = XmlHelper.getValueAsBoolean(aChild, true);
    aChild = XmlHelper.getChildElement(aParentElement, "ReadOnly");
    readOnly = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "RegExpression");
    regExpression = XmlHelper.getValueAsString(aChild, null);
    aChild = XmlHelper.getChildElement(aParentElement, "Required");
    // Required is read on its own, unlike in the DataColumn constructor, so a key field marked not
    // required in XML stays not required.
    required = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "ServerAutoRefresh");
    serverAutoRefresh = XmlHelper.getValueAsBoolean(aChild, false);
    aChild = XmlHelper.getChildElement(aParentElement, "Visible");
    visible = XmlHelper.getValueAsBoolean(aChild, true);
    aChild = XmlHelper.getChildElement(aParentElement, "Expression");
    expression = XmlHelper.getValueAsString(aChild, null);
  }

  public void setAlignment(AlignmentType value)
  {
    alignment = value;
  }

  public void setCalculated(boolean value)
  {
    calculated = value;
  }

  public void setCustomAttributes(String value)
  {
    customAttributes = value;
  }

  public void setDecimalPrecision(int value)
  {
    decimalPrecision = value;
  }

  public void setDecimalScale(int value)
  {
    decimalScale = value;
  }

  public void setDefaultValue(String value)
  {
    defaultValue = value;
  }

  public void setDictionaryEntry(String value)
  {
    dictionaryEntry = value;
  }

  public void setDisplayFormat(String value)
  {
    displayFormat = value;
  }

  public void setDisplayLabel(String value)
  {
    displayLabel = value;
  }

  public void setDisplayWidth(int value)
  {
    displayWidth = value;
  }

  public void setEditFormat(String value)
  {
    editFormat = value;
  }

  public void setEditMask(String value)
  {
    editMask = value;
  }

  public void setExpression(String value)
  {
    expression = value;
  }

  public void setInPrimaryKey(boolean value)
  {
    inPrimaryKey = value;
  }

  public void setLogChanges(boolean value)
  {
    logChanges = value;
  }

  public void setReadOnly(boolean value)
  {
    readOnly = value;
  }

  public void setRegExpression(String value)
  {
    regExpression = value;
  }

  public void setRequired(boolean value)
  {
    required = value;
  }

  public void setServerAutoRefresh(boolean value)
  {
    serverAutoRefresh = value;
  }

  public void setServerCalculated(boolean value)
  {
    serverCalculated = value;
  }

  public void setVisible(boolean value)
  {
    visible = value;
  }

  private AlignmentType alignment;
  private boolean calculated;
  private String customAttributes;
  private int decimalPrecision;
  private int decimalScale;
  /**
   * Stored as text and converted to the column's type only inside assignToColumn.
   */
  private String defaultValue;
  private String dictionaryEntry;
  private String displayFormat;
  private String displayLabel;
  private int displayWidth;
  private String editFormat;
  private String editMask;
  private String expression;
  /**
   * SchemaFieldCollection counts a field with this flag set as logged even when logChanges is
   * false.
   */
  private boolean inPrimaryKey;
  private boolean logChanges;
  private boolean readOnly;
  private String regExpression;
  private boolean required;
  private boolean serverAutoRefresh;
  private boolean serverCalculated;
  private boolean visible;
}
