/*
 * Parses a response string into a DOM with DTDs refused, and reads element text out of it. The
 * three server loaders call parseXml first, then getChildText once per field.
 */
package com.zalberen.emojimaker.server;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {

	/**
	 * Searches all descendants, not only direct children, and takes the first match in document
	 * order. A missing tag reaches getNodeText as null and yields an empty string.
	 */
	public String getChildText(Element ele, String tag) {
		return getNodeText(ele.getElementsByTagName(tag).item(0));
	}

	// Returns the first text child of the node, or "" if there is none
	public final String getNodeText(Node item) {
		if(item != null && item.hasChildNodes()) {
			// Only plain text nodes count, so a CDATA section is skipped, and only the value of
			// the first text node is returned.
			for(Node child = item.getFirstChild();child!=null;child=child.getNextSibling()) {
				if(child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				}
			}
		}
		return "";
	}

	public Document parseXml(String xml) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so external entities are never resolved; ignored where unsupported
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			return builder.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}

	}
}
