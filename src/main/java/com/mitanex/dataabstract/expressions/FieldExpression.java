/*
 * References a column, optionally qualified by a table name, inside a WHERE expression tree.
 * toSqlString renders it as table.field or just field. writeToXml and readFromXml store the field
 * name as element text and the table in an optional tablename attribute.
 */
package com.mitanex.dataabstract.expressions;

import com.mitanex.dataabstract.util.StringUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FieldExpression extends WhereExpression {

    private String fTableName;
    private String fFieldName;

    public FieldExpression() {

    }

    public FieldExpression(String fieldName) {
        this(null, fieldName);
    }

    public FieldExpression(String tableName, String fieldName) {
        super();
        fTableName = tableName;
        fFieldName = fieldName;
    }

    public String getFieldName() {
        return fFieldName;
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Field;
    }

    public String getTableName() {
        return fTableName;
    }

    @Override
    public void readFromXml(final Node xmlNode) {
        Node tableNode;
        Attr xmlTable;
        String tableName = null;
        // getTextContent joins all text inside the element, so the whole content becomes the field
        // name.
        fFieldName = xmlNode.getTextContent();
        // Without a tablename attribute, the table resets to null and clears any value read
        // earlier.
        tableName = null;
        tableNode = xmlNode.getAttributes().getNamedItem("tablename");
        xmlTable = (Attr) ((tableNode instanceof Attr) ? tableNode : null);
        if (xmlTable != null) {
            tableName = xmlTable.getValue();
        }
        fTableName = tableName;
    }

    public void setFieldName(final String value) {
        fFieldName = value;
    }

    public void setTableName(final String value) {
        fTableName = value;
    }

    @Override
    public void toSqlString(final StringBuilder sb) {
        // Null and empty names are both skipped: ("orders", "id") gives "orders.id", and (null,
        // "id") gives "id". No quoting or escaping is added.
        if (!StringUtils.isNullOrEmpty(fTableName)) {
            sb.append(String.format("%s.", fTableName));
        }
        if (!StringUtils.isNullOrEmpty(fFieldName)) {
            sb.append(String.format("%s", fFieldName));
        }
    }

    @Override
    public void writeToXml(final Node xmlNode) {
        Element field = xmlNode.getOwnerDocument().createElement("field");
        xmlNode.appendChild(field);
        field.appendChild(xmlNode.getOwnerDocument().createTextNode(fFieldName));
        // An empty or null table name writes no attribute, so it reads back as null.
        if (!StringUtils.isNullOrEmpty(fTableName)) {
            field.setAttribute("tablename", fTableName);
        }
    }


}
