package com.mitanex.sdk;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlType {
	/**
	 * XML doc::
	 */
	private Node fDocHandler;
	/**
	 * xmlType constructors:
	 *
	 * @param source a {@link java.lang.String} object.
	 */
	public XmlType(String source){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and external DTDs out of the parse
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The source is read as characters, so no byte encoding is applied to it; a null
			// source throws NullPointerException.
			fDocHandler = builder.parse(new InputSource(new StringReader(source))).getDocumentElement();
		}catch(Throwable e){
			throw rethrow(e);
		}	
	}
	/**
	 * <p>Constructor for XmlType.</p>
	 *
	 * @param value a {@link org.w3c.dom.Node} object.
	 */
	public XmlType(Node value) {
		fDocHandler = value;
		
	}
	/**
	 * <p>Getter for the field <code>node</code>.</p>
	 *
	 * @return a {@link org.w3c.dom.Node} object.
	 */
	public Node getNode(){
		return fDocHandler;
	}
	/** {@inheritDoc} */
	@Override
	public String toString(){
		try {
			String result;
			if (fDocHandler != null) {
				// An identity transformer is used; its output may include an XML declaration.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				StringWriter buffer = new StringWriter();
				transformer.transform(new DOMSource(fDocHandler), new StreamResult(buffer));
				result = buffer.toString();
			} else
				result = null;
			return result;	
		}catch(Throwable e){
			throw rethrow(e);
		}		
	}

	/**
	 * Turns a parser feature off; parsers that do not know the feature are left as they are.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			// Unknown features raise ParserConfigurationException, and some factories raise
			// runtime exceptions instead; both are ignored so parsing still proceeds.
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Throws the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
