/*
 * Holds an ordered list of WHERE expressions, rendered as a parenthesised, comma-separated value
 * list such as the right operand of in. Items are added, replaced or removed through the backing
 * ArrayList, by index or by value. toSqlString renders the items, and writeToXml and readFromXml
 * store them as the child elements of a list element, in order.
 */
package com.mitanex.dataabstract.expressions;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ListExpression extends WhereExpression {

    /**
     * The list may contain null items. Index-based methods throw IndexOutOfBoundsException for
     * positions outside 0..getCount()-1.
     */
    private ArrayList<WhereExpression> fItems = new ArrayList<WhereExpression>();

    public ListExpression() {
        super();
    }

    public ListExpression(WhereExpression... items) {
        super();
        // A null varargs array yields an empty list, while null elements inside the array are kept
        // as items.
        for (WhereExpression item : (items != null)?items:(new WhereExpression[]{})) {
            fItems.add(item);
        }
    }

    public void add(int index, WhereExpression value) {
        fItems.add(index, value);
    }

    public void add(WhereExpression value) {
        fItems.add(value);
    }

    public int getCount() {
        return fItems.size();
    }

    public WhereExpression getItem(int index) {
        return fItems.get(index);
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.List;
    }

    /**
     * Appends to the existing items rather than replacing them, so reading twice duplicates the
     * content. Only element children are parsed; whitespace text between them is skipped.
     */
    @Override
    public void readFromXml(final Node xmlNode) {
        if (xmlNode.hasChildNodes()) {
            for (int i = 0, _upper = xmlNode.getChildNodes().getLength() - 1; i <= _upper; i = i + 1) {
                // Each child is looked up again by index on every pass, and non-element nodes such
                // as text and comments are passed over.
                if (xmlNode.getChildNodes().item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                fItems.add(WhereExpression.parseExpression(xmlNode.getChildNodes().item(i)));
            }
        }
    }

    public void remove(int index) {
        fItems.remove(index);
    }

    public void remove(WhereExpression value) {
        // Removes the first item equal to the value and does nothing if none matches.
        fItems.remove(value);
    }

    public void setItem(int index, WhereExpression value) {
        fItems.set(index, value);
    }

    /**
     * Written in parentheses with comma separators; null items leave an empty slot, e.g. "(1,
     * )".
     */
    @Override
    public void toSqlString(final StringBuilder sb) {
        WhereExpression item;
        sb.append('(');
        // Items 1, 2 and 3 render as "(1, 2, 3)"; an empty list renders as "()".
        for (int i = 0, _upper = getCount() - 1; i <= _upper; i = i + 1) {
            if (i > 0) {
                sb.append(", ");
            }
            item = getItem(i);
            if (item != null) {
                item.toSqlString(sb);
            }
        }
        sb.append(')');
    }

    @Override
    public void writeToXml(final Node xmlNode) {
        WhereExpression child;
        Element condition;
        condition = xmlNode.getOwnerDocument().createElement("list");
        xmlNode.appendChild(condition);
        for (int i = 0, _upper = getCount() - 1; i <= _upper; i = i + 1) {
            child = getItem(i);
            // Null items are not written, so a list read back from this XML contains only the
            // non-null items, in their original order.
            if (child != null) {
                child.writeToXml(condition);
            }
        }
    }


}
