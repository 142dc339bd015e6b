/*
 * Wraps one operand expression with a NOT or minus operator. toSqlString renders the operator
 * before the operand, and writeToXml emits an unaryoperation element with an operator attribute
 * and the operand as its child. readFromXml reverses this by parsing the first element child.
 */
package com.mitanex.dataabstract.expressions;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UnaryExpression extends WhereExpression {

    private WhereExpression expression;
    /**
     * Defaults to Not until set or read from XML.
     */
    private UnaryOperator operator = UnaryOperator.Not;

    public UnaryExpression() {
        super();
    }

    public UnaryExpression(WhereExpression expression, UnaryOperator operator) {
        super();
        this.expression = expression;
        this.operator = operator;
    }

    public WhereExpression getExpression() {
        return expression;
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Unary;
    }

    public UnaryOperator getOperator() {
        return operator;
    }

    @Override
    public void readFromXml(Node element) {
        Node value = element.getAttributes().getNamedItem("operator");
        Attr attr = value instanceof Attr ? (Attr) value : null;
        if (attr != null) {
            // The attribute must be a UnaryOperator constant name, Not or Minus, as writeToXml
            // writes it through the enum's toString; any other text makes valueOf throw
            // IllegalArgumentException.
            operator = UnaryOperator.valueOf(attr.getValue());
        }
        // Skips leading text nodes such as whitespace to reach the first element; if there is
        // none, parseExpression receives null and throws.
        Node child = element.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        this.expression = WhereExpression.parseExpression(child);
    }

    public void setExpression(WhereExpression value) {
        expression = value;
    }

    public void setOperator(UnaryOperator value) {
        operator = value;
    }

    @Override
    public void toSqlString(StringBuilder buffer) {
        if (operator != null) {
            UnaryOperator unaryOperator = operator;
            switch (unaryOperator) {
                case Not: {
                    buffer.append(" not ");
                    if (expression != null) {
                        expression.toSqlString(buffer);
                    }
                    break;
                }
                case Minus: {
                    // The operand is parenthesised so the sign applies to all of it: minus over a
                    // NullExpression yields " - (null)".
                    buffer.append(" - (");
                    if (expression != null) {
                        expression.toSqlString(buffer);
                    }
                    buffer.append(')');
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void writeToXml(Node element) {
        Element unaryOperation = element.getOwnerDocument().createElement("unaryoperation");
        element.appendChild(unaryOperation);
        unaryOperation.setAttribute("operator", operator.toString());
        if (expression != null) {
            expression.writeToXml(unaryOperation);
        }
    }
}
