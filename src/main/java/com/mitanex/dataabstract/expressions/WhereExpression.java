/*
 * Defines the abstract node type of a where-clause tree and its XML entry points. Each node
 * reports its WhereKind, appends its SQL to a shared StringBuilder, and writes or reads itself as
 * one XML element. fromString parses text, fromXmlNode checks the query and where wrappers, and
 * parseExpression picks the node class by element name and lets readFromXml fill it, recursing
 * into child elements. toXmlNode and toXmlString build the same wrapper around writeToXml, so
 * fromString can read their output back. combine joins two conditions and validate runs
 * WhereValidator over a tree.
 */
package com.mitanex.dataabstract.expressions;

import com.mitanex.dataabstract.DAWhereParseXmlException;
import com.mitanex.dataabstract.util.StringUtils;
import com.mitanex.dataabstract.util.XmlHelper;
import com.mitanex.sdk.ReferenceType;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class WhereExpression {
    private static final String DYN_WHERE_NODE = "where";
    /**
     * Namespace given to the root query element by toXmlNode; the where element and the node
     * elements are created without it.
     */
    private static final String DYN_WHERE_NAMESPACE = "http://www.mitanex.com/schemas/dataabstract/queries/5.0";

    protected WhereExpression() {
    }

    public static WhereExpression combine(WhereExpression left, WhereExpression right) {
        return combine(left, right, BinaryOperator.And);
    }

    /**
     * A null side drops out: combine(a, null) returns a, combine(null, b) returns b, and both null
     * returns null. Only two non-null sides are wrapped in a BinaryExpression with the given
     * operator.
     */
    public static WhereExpression combine(WhereExpression left, WhereExpression right, BinaryOperator operator) {
        WhereExpression result = null;
        if ((left != null) && (right != null)) {
            result = new BinaryExpression(left, right, operator);
        } else {
            if (left == null) {
                if (right != null) {
                    result = right;
                }
            } else {
                result = left;
            }
        }
        return result;
    }

    public static WhereExpression fromString(String xml) throws DAWhereParseXmlException, IOException, SAXException {
        if (StringUtils.isNullOrEmpty(xml))
            throw new IllegalArgumentException("xml string is empty or null");
        Document doc = XmlHelper.getXmlDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // Normalizing merges adjacent text nodes before the tree is read.
        doc.normalizeDocument();
        return fromXmlNode(doc.getDocumentElement());
    }

    /**
     * Create Sql string from where query xml string
     *
     * @param xml query xml
     * @return sql string
     */
    public static String fromStringToSql(String xml) throws DAWhereParseXmlException, IOException, SAXException {
        // Unlike fromString, a null or empty string yields an empty SQL string rather than
        // IllegalArgumentException.
        return StringUtils.isNullOrEmpty(xml) ? "" : fromString(xml).toSqlString();
    }

    /**
     * Recursively read where query tree from xml node
     *
     * @param node query xml node
     * @return root query expression
     */
    public static WhereExpression fromXmlNode(Node node) throws DAWhereParseXmlException {
        WhereExpression result;
        if (!(node != null)) {
            result = null;
        } else {
            String queryName = node.getNodeName();
            // The root must be named query and its first element child must be where; the
            // expression is the first element child of where, and anything after it is ignored.
            if (false
                    || (queryName == null
                    ? true
                    : !queryName.equals("query"))) {
                throw new DAWhereParseXmlException("Invalid xml node for where queries");
            }
            Node wherePart = elementChild(node, 0);
            String whereName = wherePart == null ? null : wherePart.getNodeName();
            if (false
                    || (whereName != null
                    ? !whereName.equals(DYN_WHERE_NODE)
                    : !false)) {
                throw new DAWhereParseXmlException("No 'where' node found in query");
            }
            result = parseExpression(elementChild(wherePart, 0));
        }
        return result;
    }

    public static WhereExpression parseExpression(Node xmlElement) {
        // Every failure, checked ones included, is rethrown through sneakyThrow, so callers can
        // receive DAWhereParseXmlException, IOException or SAXException although none is declared.
        try {
            WhereExpression result = null;
            if (!(xmlElement != null)) {
                throw new DAWhereParseXmlException("Provided Xml Element is null. Source Xml Element is misformed.");
            } else if ((xmlElement.getNodeType() != 1)) {
                throw new DAWhereParseXmlException("XmlElement expected. Current element is {0} ({1})", new Object[]{xmlElement.getLocalName(), Short.valueOf((short) xmlElement.getNodeType())});
            } else {
                boolean recognized = false;
                String nodeName = xmlElement.getNodeName();
                // The do/while(false) block gives a breakable scope: a null node name breaks out
                // unrecognized and reaches the error below.
                do {
                    if ((nodeName == null)) {
                        break;
                    }
                    if (nodeName.equals("binaryoperation")) {
                        result = new BinaryExpression();
                        recognized = true;
                    } else if ((nodeName.equals("unaryoperation"))) {
                        result = new UnaryExpression();
                        recognized = true;
                    } else if ((nodeName.equals("constant"))) {
                        result = new ConstantExpression();
                        recognized = true;
                    } else if ((nodeName.equals("list"))) {
                        result = new ListExpression();
                        recognized = true;
                    } else if ((nodeName.equals("parameter"))) {
                        result = new ParameterExpression();
                        recognized = true;
                    } else if ((nodeName.equals("field"))) {
                        result = new FieldExpression();
                        recognized = true;
                    } else if ((nodeName.equals("null"))) {
                        result = new NullExpression();
                        recognized = true;
                    } else if ((nodeName.equals("macro"))) {
                        result = new MacroExpression();
                        recognized = true;
                    } else if ((nodeName.equals("between"))) {
                        result = new BetweenExpression();
                        recognized = true;
                    }
                } while (false);
                if (recognized) {
                    // The new node is empty until readFromXml fills it from the element, recursing
                    // through parseExpression for any child elements.
                    result.readFromXml(xmlElement);
                } else {
                    if (!((nodeName == null))) {
                        throw new DAWhereParseXmlException("Unknown element type: " + nodeName);
                    }
                    throw new DAWhereParseXmlException("Unknown element type: ");
                }
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Passes no field list, so every field name counts as known and only the operand rules in
     * WhereValidator can fail. The error text is discarded, and the result is only whether the
     * count is zero.
     */
    public static boolean validate(WhereExpression expression) {
        boolean result = false;
        ReferenceType<String> errors = new ReferenceType<String>();
        result = new WhereValidator().validate((expression), null, (errors)) == 0;
        return result;
    }

    public abstract WhereKind getKind();

    public abstract void readFromXml(Node xml) throws IOException, SAXException;

    /**
     * Get simple Sql string without parameters
     *
     * @return sql string
     */
    public String toSqlString() {
        StringBuilder builder = new StringBuilder();
        // Each node appends into the one builder, so nested nodes build a single string without
        // intermediate copies.
        this.toSqlString(builder);
        return builder.toString();
    }

    public abstract void toSqlString(StringBuilder buffer);

    @Override
    public String toString() {
        // toString gives SQL text, not XML.
        return toSqlString();
    }

    /**
     * Return xml representation of query tree node
     *
     * @return xml node
     */
    public Node toXmlNode() {
        // A fresh document is made on each call; the returned query element belongs to it and
        // wraps a where element into which this node writes itself.
        Document document = XmlHelper.createXmlDocument(null);
        Element query = document.createElementNS(DYN_WHERE_NAMESPACE, "query");
        document.appendChild(query);
        query.setAttribute("version", "5.0");
        Element where = document.createElement(DYN_WHERE_NODE);
        query.appendChild(where);
        writeToXml(where);
        return query;
    }

    public String toXmlString() {
        String result = null;
        result = XmlHelper.getOuterXml(this.toXmlNode());
        return result;
    }

    /**
     * Validate where query
     *
     * @return true if query is valid
     */
    public boolean validate() {
        boolean result = false;
        result = validate(this);
        return result;
    }

    public abstract void writeToXml(Node xmlDataStore);

    /**
     * The element child at the given position, counting elements only, so whitespace text between
     * them is skipped; null if there is none.
     */
    static Node elementChild(Node parent, int index) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // index is only decremented for element nodes, because && skips it otherwise; for
            // index 1 the first element moves it to 0 and the second element is returned.
            if (child.getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
