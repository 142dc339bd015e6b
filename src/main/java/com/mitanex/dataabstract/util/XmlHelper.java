/*
 * Helpers over the standard DOM and transform APIs. They find a child element by name, read its
 * text as a string, int or boolean, build documents from text and turn a node back into markup.
 * The value readers take the null that getChildElement returns for a missing child and give the
 * fallback instead, so a lookup and a read can be chained. Parser and transformer failures come
 * back wrapped in unchecked exceptions.
 */
package com.mitanex.dataabstract.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class XmlHelper {

	protected XmlHelper() {
	}

	/** First child element with the given name, or null. */
	public static Element getChildElement(Element parent, String name) {
		if (parent == null)
			return null;
		// Only direct children are scanned, in document order. Text, comment and other non-element
		// nodes are passed over, and the name must match the node name exactly, prefix included.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
				return (Element) child;
		return null;
	}

	public static String getValueAsString(Element element, String defaultValue) {
		// The text of all descendants is joined and returned untrimmed.
		return element == null ? defaultValue : element.getTextContent();
	}

	public static int getValueAsInteger(Element element, int defaultValue) {
		// Surrounding whitespace is trimmed first. Text that is still not an int, such as an empty
		// element, throws NumberFormatException.
		return element == null ? defaultValue : Integer.parseInt(element.getTextContent().trim());
	}

	public static boolean getValueAsBoolean(Element element, boolean defaultValue) {
		// Any text other than true, in any case, gives false rather than an error.
		return element == null ? defaultValue : Boolean.parseBoolean(element.getTextContent().trim());
	}

	public static DocumentBuilder getXmlDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A null or empty text gives an empty document. */
	public static Document createXmlDocument(String xml) {
		try {
			DocumentBuilder builder = getXmlDocumentBuilder();
			return StringUtils.isNullOrEmpty(xml) ? builder.newDocument() : builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The node's markup without an XML declaration. */
	public static String getOuterXml(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter buffer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(buffer));
			return buffer.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
