/*
 * Represents a SQL range test: a tested operand checked against a lower and an upper bound, each
 * itself a WHERE expression node. The operands come from the constructor, the setters or
 * readFromXml. toSqlString renders them as parenthesised SQL text, and writeToXml and readFromXml
 * round-trip them through a between element whose child order, not names, identifies each operand.
 */
package com.mitanex.dataabstract.expressions;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BetweenExpression extends WhereExpression {

    private WhereExpression fExpression;
    private WhereExpression fLower;
    private WhereExpression fUpper;

    /**
     * Leaves all three operands null until the setters or readFromXml fill them.
     */
    public BetweenExpression() {

    }

    public BetweenExpression(WhereExpression expression, WhereExpression lower, WhereExpression upper) {
        super();
        fExpression = expression;
        fLower = lower;
        fUpper = upper;
    }

    public WhereExpression getExpression() {
        return fExpression;
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Between;
    }

    public WhereExpression getLower() {
        return fLower;
    }

    public WhereExpression getUpper() {
        return fUpper;
    }

    /**
     * Reads operands by element child position: first child is the tested expression, second the lower
     * bound, third the upper bound. writeToXml emits them in this same order, so the order must
     * stay aligned.
     */
    @Override
    public void readFromXml(final Node node) {
        fExpression = WhereExpression.parseExpression(WhereExpression.elementChild(node, 0));
        fLower = WhereExpression.parseExpression(WhereExpression.elementChild(node, 1));
        fUpper = WhereExpression.parseExpression(WhereExpression.elementChild(node, 2));
    }

    public void setExpression(final WhereExpression expression) {
        fExpression = expression;
    }

    public void setLower(final WhereExpression expression) {
        fLower = expression;
    }

    public void setUpper(final WhereExpression expression) {
        fUpper = expression;
    }

    @Override
    public void toSqlString(final StringBuilder sb) {
        // With a FieldExpression for age and integer constants 18 and 65, this produces "(age
        // between 18 and 65)". A null operand writes nothing in its slot, but the keywords and
        // parentheses are still emitted.
        sb.append('(');
        if (fExpression != null) {
            fExpression.toSqlString(sb);
        }
        sb.append(" between ");
        if (fLower != null) {
            fLower.toSqlString(sb);
        }
        sb.append(" and ");
        if (fUpper != null) {
            fUpper.toSqlString(sb);
        }
        sb.append(')');
    }

    @Override
    public void writeToXml(final Node xmlNode) {
        Element condition;
        // The new between element is appended to the given node, and each non-null operand nests
        // its own element inside it. The order is tested expression, lower, upper, which matches
        // the child positions readFromXml expects.
        condition = xmlNode.getOwnerDocument().createElement("between");
        xmlNode.appendChild(condition);
        if (fExpression != null) {
            fExpression.writeToXml(condition);
        }
        if (fLower != null) {
            fLower.writeToXml(condition);
        }
        if (fUpper != null) {
            fUpper.writeToXml(condition);
        }
    }


}
