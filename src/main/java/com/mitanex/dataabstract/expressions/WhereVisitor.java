/*
 * Walks a where tree, dispatching each node on its WhereKind to a per-kind method that subclasses
 * can override. Leaf kinds return the node itself. Composite kinds visit their children and return
 * the original node when every visited child is the same object, or a new node of the same kind
 * built from the visited children otherwise. A subclass can thus rewrite part of a tree while
 * unchanged subtrees stay shared, or only inspect nodes as WhereValidator does.
 */
package com.mitanex.dataabstract.expressions;

import java.util.ArrayList;
import java.util.List;

public class WhereVisitor {

    protected WhereExpression visit(WhereExpression expr) {
        WhereExpression result = null;
        // A null node or a null kind yields null.
        if (expr != null) {
            WhereKind kind = expr.getKind();
            if (kind != null) {
                WhereKind whereKind = kind;
                switch (whereKind) {
                    case Binary: {
                        result = visitBinary((expr instanceof BinaryExpression ? (BinaryExpression) expr : null));
                        break;
                    }
                    case Unary: {
                        result = visitUnary((expr instanceof UnaryExpression ? (UnaryExpression) expr : null));
                        break;
                    }
                    case List: {
                        result = visitList((expr instanceof ListExpression ? (ListExpression) expr : null));
                        break;
                    }
                    case Parameter: {
                        result = visitParameter((expr instanceof ParameterExpression ? (ParameterExpression) expr : null));
                        break;
                    }
                    case Constant: {
                        result = visitConstant((expr instanceof ConstantExpression ? (ConstantExpression) expr : null));
                        break;
                    }
                    case Field: {
                        result = visitField((expr instanceof FieldExpression ? (FieldExpression) expr : null));
                        break;
                    }
                    case Null: {
                        result = visitNull((expr instanceof NullExpression ? (NullExpression) expr : null));
                        break;
                    }
                    case Macro: {
                        result = visitMacro((expr instanceof MacroExpression ? (MacroExpression) expr : null));
                        break;
                    }
                    case Between: {
                        result = visitBetween((expr instanceof BetweenExpression ? (BetweenExpression) expr : null));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return result;
    }

    protected WhereExpression visitBetween(BetweenExpression expr) {
        WhereExpression result = null;
        // The tested expression is visited before the lower and upper bounds, so a visiting
        // subclass sees them in that order.
        WhereExpression left = visit(expr.getExpression());
        WhereExpression lower = visit(expr.getLower());
        WhereExpression upper = visit(expr.getUpper());
        // Children are compared by reference, so a visitor returning an equal but new object still
        // forces a rebuild; any of the three changing produces a new BetweenExpression.
        if ((lower != expr.getLower()) || (upper != expr.getUpper()) || (left != expr.getExpression())) {
            result = new BetweenExpression(left, lower, upper);
        } else {
            result = expr;
        }
        return result;
    }

    protected WhereExpression visitBinary(BinaryExpression expr) {
        WhereExpression result = null;
        WhereExpression left = visit(expr.getLeft());
        WhereExpression right = visit(expr.getRight());
        if ((left != expr.getLeft()) || (right != expr.getRight())) {
            // The operator is carried over unchanged; only the operands are replaced.
            result = new BinaryExpression(left, right, expr.getOperator());
        } else {
            result = expr;
        }
        return result;
    }

    /**
     * Leaf nodes have no children, so each leaf method returns its argument unchanged for
     * subclasses to override.
     */
    protected WhereExpression visitConstant(ConstantExpression expr) {
        return expr;
    }

    protected WhereExpression visitField(FieldExpression expr) {
        return expr;
    }

    protected WhereExpression visitList(ListExpression expr) {
        WhereExpression result = null;
        List<WhereExpression> items = null;
        int cnt = expr.getCount() - 1;
        if (0 <= cnt) {
            for (int i = 0, stop = (cnt + 1); i != stop; i++) {
                WhereExpression newValue = visit(expr.getItem(i));
                // Copy-on-write: items stays null while every visited item is the same object as
                // the original, so unchanged lists are returned as they are without allocation.
                if (!((newValue != expr.getItem(i)) || (items != null)? true : false)) continue;
                // On the first changed item the earlier, unchanged items are copied in, and from
                // then on every item is appended. With three items where only item 1 changes: i=0
                // is skipped, i=1 copies item 0 and adds the new item 1, and i=2 adds item 2,
                // giving [item0, new1, item2].
                if (!((items != null)? true : false)) {
                    items = new ArrayList<WhereExpression>();
                    int cnt1 = i - 1;
                    if (0 <= cnt1) {
                        for (int j = 0, stop1 = (cnt1 + 1); j != stop1; j++) {
                            items.add(expr.getItem(j));
                        }
                    }
                }
                items.add(newValue);
            }
        }
        if (!(items != null)) {
            result = expr;
        } else {
            result = new ListExpression(items.toArray(new WhereExpression[0]));
        }
        return result;
    }

    /**
     * Visit macro functions expression
     *
     * @param expr macro expression
     * @return visited expression
     */
    protected WhereExpression visitMacro(MacroExpression expr) {
        WhereExpression result = null;
        List<WhereExpression> items = null;
        int cnt = expr.getCount() - 1;
        if (0 <= cnt) {
            for (int i = 0, stop = (cnt + 1); i != stop; i++) {
                WhereExpression newValue = visit(expr.getItem(i));
                // Same copy-on-write scheme as visitList: the argument list is only copied once a
                // visited argument differs from the original.
                if (!((newValue != expr.getItem(i)) || (items != null)? true : false)) continue;
                if (!((items != null)? true : false)) {
                    items = new ArrayList<WhereExpression>();
                    int cnt1 = i - 1;
                    if (0 <= cnt1) {
                        for (int j = 0, stop1 = (cnt1 + 1); j != stop1; j++) {
                            items.add(expr.getItem(j));
                        }
                    }
                }
                items.add(newValue);
            }
        }
        if (!(items != null)) {
            result = expr;
        } else {
            // The rebuilt macro keeps the original name with the new argument list.
            result = new MacroExpression(expr.getName(), items.toArray(new WhereExpression[0]));
        }
        return result;
    }

    protected WhereExpression visitNull(NullExpression expr) {
        return expr;
    }

    protected WhereExpression visitParameter(ParameterExpression expr) {
        return expr;
    }

    protected WhereExpression visitUnary(UnaryExpression expr) {
        WhereExpression result = null;
        WhereExpression operand = visit(expr.getExpression());
        // The operator is reused, so only a changed operand makes a new UnaryExpression.
        if (operand != expr.getExpression()) {
            result = new UnaryExpression(operand, expr.getOperator());
        } else {
            result = expr;
        }
        return result;
    }
}
