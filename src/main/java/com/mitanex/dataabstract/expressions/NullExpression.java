/*
 * Represents the SQL null literal: it holds no state, renders as null, writes an empty null
 * element, and reads nothing back because that element carries no data.
 */
package com.mitanex.dataabstract.expressions;

import org.w3c.dom.Node;

public class NullExpression extends WhereExpression {

    /**
     * Simple ctor
     */
    public NullExpression() {
        super();
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Null;
    }

    @Override
    public void readFromXml(Node xml) {
    }

    @Override
    public void toSqlString(StringBuilder buffer) {
        buffer.append("null");
    }

    @Override
    public void writeToXml(Node element) {
        element.appendChild(element.getOwnerDocument().createElement("null"));
    }
}
