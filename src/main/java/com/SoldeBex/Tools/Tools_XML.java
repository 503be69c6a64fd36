/*
 * Creates, parses and writes DOM documents through the standard JAXP factories, and reads child
 * elements and number attributes. Every call gets a fresh DocumentBuilder or Transformer from its
 * factory, so no parser state is shared between calls. Failures in reading or writing reach the
 * caller as exceptions; only getDouble turns a bad value into its default.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML documents (DOM): create, read and write them, and read their elements.
 */
public class Tools_XML
{
	private static DocumentBuilder builder() throws Exception
	{
		// A default factory is not namespace aware, so element names are compared as written,
		// prefix included.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private static void write(Document document, StreamResult result) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// INDENT alone adds line breaks. The xslt indent-amount property, read by Xalan-derived
		// transformers such as the JDK's, sets the indent to two spaces per level.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(document), result);
	}

	/* a new empty document */
	public static Document createDocument() throws Exception
	{
		return builder().newDocument();
	}

	/* the document held in the file at path */
	public static Document readDocument(String path) throws Exception
	{
		return builder().parse(new File(path));
	}

	/* the document held in a string */
	public static Document readDocumentFromString(String xml) throws Exception
	{
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	/* writes the document to the file at path */
	public static void writeDocumentToFile(Document document, String path) throws Exception
	{
		write(document, new StreamResult(new File(path)));
	}

	/* the document as a string */
	public static String writeDocumentToString(Document document) throws Exception
	{
		StringWriter writer = new StringWriter();
		write(document, new StreamResult(writer));
		return writer.toString();
	}

	/* the direct child elements of parent with the tag name */
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		// getChildNodes holds only the direct children, text and comment nodes included, hence the
		// element-node test. Deeper descendants with the same tag are never returned.
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Tag names match with case.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName))
				list.add((Element) child);
		}
		return list;
	}

	/* the attribute's number; the default when the attribute is missing or no number */
	public static double getDouble(Element element, String attribute, double value)
	{
		// A missing attribute gives the default without a parse attempt. A present one that
		// doesn't parse, blank included, reaches the catch and also gives the default.
		if (!element.hasAttribute(attribute))
			return value;
		try
		{
			return Double.parseDouble(element.getAttribute(attribute).trim());
		}
		catch (NumberFormatException e)
		{
			return value;
		}
	}
}
