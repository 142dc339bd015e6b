/*
 * Models a two-operand node in a WHERE expression tree, joining a left and a right expression with
 * a comparison, logical, pattern, membership or arithmetic operator. toSqlString renders the pair
 * in parentheses with the operator's SQL text, turning equality tests against a NullExpression
 * into is or is not. writeToXml and readFromXml store the operator as an attribute and the
 * operands as ordered child elements. The Object-taking constructor lets callers pass a raw value,
 * which is wrapped as a constant or as a null node.
 */
package com.mitanex.dataabstract.expressions;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @brief Expression-based condition.
 */
public class BinaryExpression extends WhereExpression {

    /**
     * And is the operator used when no operator is given, and it is kept when the XML has no
     * operator attribute.
     */
    private BinaryOperator fOperator = BinaryOperator.And;
    private WhereExpression fLeft;
    private WhereExpression fRight;

    public BinaryExpression() {
        super();
    }

    public BinaryExpression(WhereExpression left, WhereExpression right, BinaryOperator operator) {
        super();
        fLeft = left;
        fRight = right;
        fOperator = operator;
    }

    public BinaryExpression(WhereExpression left, Object right, BinaryOperator operator)
    {
        // For example, new BinaryExpression(field, 5, BinaryOperator.Equal) wraps 5 in a
        // ConstantExpression whose DataType is inferred from Integer. Passing null instead yields
        // a NullExpression, so toSqlString writes "is" rather than "=".
        this(left, right == null ? new NullExpression() : new ConstantExpression(right), operator);
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Binary;
    }

    public WhereExpression getLeft() {
        return fLeft;
    }

    public BinaryOperator getOperator() {
        return fOperator;
    }

    public WhereExpression getRight() {
        return fRight;
    }

    /**
     * The operator attribute must hold an enum constant name exactly as spelled, otherwise valueOf
     * throws. Element children are read by position: first is left, second is right.
     */
    @Override
    public void readFromXml(final Node xmlNode) {
        Node item;
        Attr operator;
        item = xmlNode.getAttributes().getNamedItem("operator");
        // getNamedItem returns a plain Node, so it is narrowed to Attr only when it really is one;
        // anything else counts as absent.
        operator = (Attr) ((item instanceof Attr) ? item : null);
        if (operator != null) {
            fOperator = BinaryOperator.valueOf(operator.getValue());
        }
        fLeft = WhereExpression.parseExpression(WhereExpression.elementChild(xmlNode, 0));
        fRight = WhereExpression.parseExpression(WhereExpression.elementChild(xmlNode, 1));
    }

    public void setLeft(final WhereExpression expression) {
        fLeft = expression;
    }

    public void setOperator(final BinaryOperator operator) {
        fOperator = operator;
    }

    public void setRight(final WhereExpression expression) {
        fRight = expression;
    }

    @Override
    public void toSqlString(final StringBuilder sb) {
        WhereExpression left;
        WhereExpression right;
        left = fLeft;
        right = fRight;
        // A null operand is always written on the right side
        if (left instanceof NullExpression) {
            left = fRight;
            right = fLeft;
        }
        sb.append('(');
        if (left != null) {
            left.toSqlString(sb);
        }
        // If the operator is null, the two operands are written back to back with no text between
        // them.
        if (fOperator != null) {
            switch (fOperator) {
                case NotEqual:
                    // Only NotEqual and Equal adapt to a null right operand; Less, Like and the
                    // other operators write their symbol regardless.
                    sb.append((right instanceof NullExpression) ? " is not " : " <> ");
                    break;
                case Equal:
                    sb.append((right instanceof NullExpression) ? " is " : " = ");
                    break;
                case Less:
                    sb.append(" < ");
                    break;
                case Greater:
                    sb.append(" > ");
                    break;
                case LessOrEqual:
                    sb.append(" <= ");
                    break;
                case GreaterOrEqual:
                    sb.append(" >= ");
                    break;
                case And:
                    sb.append(" and ");
                    break;
                case Or:
                    sb.append(" or ");
                    break;
                case Xor:
                    sb.append(" xor ");
                    break;
                case Like:
                    sb.append(" like ");
                    break;
                case In:
                    // A ListExpression on the right adds its own parentheses, so id in a list of 1
                    // and 2 renders as "(id in (1, 2))".
                    sb.append(" in ");
                    break;
                case NotIn:
                    sb.append(" not in ");
                    break;
                case Addition:
                    sb.append(" + ");
                    break;
                case Subtraction:
                    sb.append(" - ");
                    break;
                case Multiply:
                    sb.append(" * ");
                    break;
                case Divide:
                    sb.append(" / ");
                    break;
                // Every current BinaryOperator constant has a case above, so this branch is
                // reached only by a constant without one, which then writes no operator text.
                default:
                    break;
            }
        }

        if (right != null) {
            right.toSqlString(sb);
        }
        sb.append(')');
    }

    @Override
    public void writeToXml(final Node xmlNode) {
        Element condition;
        condition = xmlNode.getOwnerDocument().createElement("binaryoperation");
        xmlNode.appendChild(condition);
        if (fOperator != null) {
            // Enum toString gives the constant name, which is the exact spelling readFromXml
            // passes to valueOf.
            condition.setAttribute("operator", fOperator.toString());
        }
        // Null operands are skipped here, and non-null ones are written left then right to match
        // the positions readFromXml reads.
        if (fLeft != null) {
            fLeft.writeToXml(condition);
        }
        if (fRight != null) {
            fRight.writeToXml(condition);
        }

    }


}
