/*
 * Walks a where tree with WhereVisitor's traversal and collects rule violations: field names
 * missing from a supplied list, NOT without a binary operand, and minus without a constant
 * operand. validate resets the counters and visits the tree. It then hands the numbered error text
 * back through the reference and returns the count.
 */
package com.mitanex.dataabstract.expressions;

import com.mitanex.sdk.ReferenceType;

public class WhereValidator extends WhereVisitor {

    /**
     * Null means no field list was given, so every field name is accepted.
     */
    private String[] fFieldNames;
    private int fErrorCount = 0;
    private StringBuilder fErrorsList = new StringBuilder();

    /**
     * Simple ctor
     */
    public WhereValidator() {
        super();
    }

    /**
     * Numbers errors from 1, one per CRLF-ended line; two errors give "Error 1: ..." then "Error
     * 2: ...".
     */
    private void addError(String errorMessage) {
        fErrorCount++;
        fErrorsList.append("Error ");
        fErrorsList.append(Integer.toString(fErrorCount));
        fErrorsList.append(": ");
        fErrorsList.append(errorMessage);
        fErrorsList.append("\r\n");
    }

    /**
     * Check to see if field name is known
     *
     * @param fieldName field name
     * @return true if name is known
     */
    private boolean isKnownFieldName(String fieldName) {
        boolean result = false;
        if (!(fFieldNames != null)) {
            result = true;
        } else if (fFieldNames != null) {
            for (int i = 0; i < fFieldNames.length; i++) {
                // Matching ignores case, so "Name" is known when the list holds "NAME".
                if (fFieldNames[i].equalsIgnoreCase(fieldName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Validate query tree expression
     *
     * @param expr root expression
     * @param fieldNames valid field names
     * @param errors validation errors
     * @return errors count
     */
    public int validate(WhereExpression expr, String[] fieldNames, ReferenceType<String> errors) {
        fFieldNames = fieldNames;
        // Clearing the previous run's text and count lets one validator instance be reused for
        // several trees.
        fErrorsList.delete(0, fErrorsList.length());
        fErrorCount = 0;
        visit(expr);
        errors.setValue(fErrorsList.toString());
        return fErrorCount;
    }

    @Override
    protected WhereExpression visitField(FieldExpression field) {
        if (!isKnownFieldName(field.getFieldName())) {
            addError(String.format("Field \"%s\" is not found in the table.", field.getFieldName()));
        }
        // The base call returns the node unchanged; this override returns null because validate
        // uses only the recorded errors.
        super.visitField(field);
        return null;
    }

    @Override
    protected WhereExpression visitUnary(UnaryExpression expression) {
        UnaryOperator operator = expression.getOperator();
        if (operator != null) {
            UnaryOperator unaryOperator = operator;
            switch (unaryOperator) {
                case Not: {
                    if (!(expression.getExpression() instanceof BinaryExpression)) {
                        addError("Unary expression NOT should contain binary expression inside.");
                    }
                    break;
                }
                case Minus: {
                    if (!(expression.getExpression() instanceof ConstantExpression)) {
                        addError("Unary expression MINUS should contain constant expression inside.");
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The base call then visits the operand, so the rules are checked at every depth of the
        // tree.
        super.visitUnary(expression);
        return null;
    }
}
