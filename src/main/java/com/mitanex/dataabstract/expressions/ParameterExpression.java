/*
 * Represents a named query parameter with a declared data type and maximum value size. In SQL it
 * appears as a colon followed by the name. In XML it is a parameter element whose text is the name
 * and whose type and size attributes hold the other two fields; readFromXml parses that same shape
 * back.
 */
package com.mitanex.dataabstract.expressions;

import com.mitanex.dataabstract.schema.DataType;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * WhereQuery parameter
 */
public class ParameterExpression extends WhereExpression {

    /**
     * Parameter name
     */
    private String parameterName;
    /**
     * Maximum value size; 0 unless set or read from XML.
     */
    private int size;
    private DataType type = DataType.Unknown;

    public ParameterExpression() {
        super();
    }

    /**
     * Parameter expression
     *
     * @param parameterName parameter name
     * @param type type
     * @param size size
     */
    public ParameterExpression(String parameterName, DataType type, int size) {
        super();
        this.parameterName = parameterName;
        this.type = type;
        this.size = size;
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Parameter;
    }

    /**
     * Parameter name
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * Maximum size of parameter value
     */
    public int getSize() {
        return size;
    }

    /**
     * Parameter type
     */
    public DataType getType() {
        return type;
    }

    /**
     * Absent attributes leave the current type and size untouched. The type attribute must match a
     * DataType constant name exactly or valueOf throws IllegalArgumentException, and a non-numeric
     * size makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void readFromXml(Node element) throws IOException, SAXException {
        parameterName = element.getTextContent();
        Node value = element.getAttributes().getNamedItem("type");
        Attr attr = value instanceof Attr ? (Attr) value : null;
        if (attr != null) {
            type = DataType.valueOf(attr.getValue());
        }
        value = element.getAttributes().getNamedItem("size");
        attr = value instanceof Attr ? (Attr) value : null;
        if (attr != null) {
            Integer number = Integer.valueOf(attr.getValue());
            size = (number != null) ? number : 0;
        }
    }

    /**
     * Parameter name
     *
     * @param value value
     */
    public void setParameterName(String value) {
        parameterName = value;
    }

    /**
     * Maximum size of parameter value
     *
     * @param value value
     */
    public void setSize(int value) {
        size = value;
    }

    /**
     * Parameter type
     *
     * @param value value
     */
    public void setType(DataType value) {
        type = value;
    }

    @Override
    public void toSqlString(StringBuilder buffer) {
        // A null name still yields the bare colon; name id gives :id.
        buffer.append(':');
        if (parameterName != null) {
            buffer.append(parameterName);
        }
    }

    @Override
    public void writeToXml(Node element) {
        Element parameter = element.getOwnerDocument().createElement("parameter");
        // The name goes in as element text and the size as a decimal string, matching how
        // readFromXml takes them back.
        parameter.appendChild(element.getOwnerDocument().createTextNode(parameterName));
        parameter.setAttribute("type", type.toString());
        parameter.setAttribute("size", Integer.toString(size));
        element.appendChild(parameter);
    }
}
