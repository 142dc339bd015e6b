/*
 * Models a named function call in a where tree: a name plus an ordered list of argument
 * expressions. toSqlString renders it as name(arg, arg), and writeToXml emits a macro element with
 * a name attribute and one child element per argument. readFromXml restores the name and hands
 * each element child to WhereExpression.parseExpression to rebuild the arguments.
 * WhereVisitor.visitMacro walks the same list through getCount and getItem.
 */
package com.mitanex.dataabstract.expressions;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MacroExpression extends WhereExpression {

    /**
     * Arguments in call order; SQL output, XML output and visitor traversal all follow this order.
     */
    private List<WhereExpression> fItems = new ArrayList<WhereExpression>();
    /**
     * Name of macro function.
     */
    private String name;

    public MacroExpression() {
        super();
    }

    public MacroExpression(String name) {
        this();
        this.name = name;
    }

    public MacroExpression(String name, WhereExpression... items) {
        this(name);
        if (items != null) {
            for (WhereExpression item : items) {
                fItems.add(item);
            }
        }

    }

    /**
     * index may range from 0 to getCount(); later arguments shift right, and an index outside that
     * range makes the list throw IndexOutOfBoundsException.
     */
    public void add(int index, WhereExpression item) {
        fItems.add(index, item);
    }

    public void add(WhereExpression item) {
        fItems.add(item);
    }

    public int getCount() {
        return fItems.size();
    }

    public WhereExpression getItem(int index) {
        return fItems.get(index);
    }

    @Override
    public WhereKind getKind() {
        return WhereKind.Macro;
    }

    /**
     * Gets the name of macro function.
     */
    public String getName() {
        return name;
    }

    @Override
    public void readFromXml(Node element) {
        Node value = element.getAttributes().getNamedItem("name");
        Attr attr = value instanceof Attr ? (Attr) value : null;
        if (attr != null) {
            name = attr.getValue();
        }
        // Only element children become arguments, so whitespace text between them is ignored;
        // parsed arguments are appended after any already held, in document order.
        if (element.hasChildNodes()) {
            int cnt = element.getChildNodes().getLength() - 1;
            if (0 <= cnt) {
                for (int i = 0, stop = (cnt + 1); i != stop; i++) {
                    if (element.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                        this.add(WhereExpression.parseExpression(element.getChildNodes().item(i)));
                    }
                }
            }
        }
    }

    public void remove(int index) {
        WhereExpression removed = fItems.remove(index);
    }

    public void remove(WhereExpression item) {
        fItems.remove(item);
    }

    public void setItem(int index, WhereExpression value) {
        WhereExpression replaced = fItems.set(index, value);
    }

    /**
     * Sets the name of macro function.
     */
    public void setName(String value) {
        name = value;
    }

    @Override
    public void toSqlString(StringBuilder buffer) {
        if (name != null) {
            buffer.append(name);
        }
        // With no arguments no parentheses are written and the name appears bare. Example: name f
        // with two NullExpression arguments gives f(null, null), and with no arguments just f.
        if (getCount() != 0) {
            buffer.append('(');
            int cnt = getCount() - 1;
            if (0 <= cnt) {
                for (int i = 0, stop = (cnt + 1); i != stop; i++) {
                    if (i != 0) {
                        buffer.append(", ");
                    }
                    WhereExpression item = getItem(i);
                    if (item != null) {
                        item.toSqlString(buffer);
                    }
                }
            }
            buffer.append(')');
        }
    }

    @Override
    public void writeToXml(Node element) {
        // The macro element is attached to the parent before the arguments write themselves into
        // it, each as its own child element in list order.
        Element macro = element.getOwnerDocument().createElement("macro");
        element.appendChild(macro);
        macro.setAttribute("name", name);
        int cnt = getCount() - 1;
        if (0 <= cnt) {
            for (int i = 0, stop = (cnt + 1); i != stop; i++) {
                this.getItem(i).writeToXml(macro);
            }
        }
    }
}
