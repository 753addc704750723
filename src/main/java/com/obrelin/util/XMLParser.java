package com.obrelin.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches XML and reads values out of it.
 */
public class XMLParser {

	/**
	 * The body of a GET on the url, or null when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		// 1 selects GET in ServiceHandler.
		return new ServiceHandler().makeServiceCall(url, 1);
	}

	/**
	 * The parsed document, or null when the text is not XML.
	 */
	public Document getDomElement(String xml) {
		try {
			// A null string also throws here and ends as null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Debugger.debugE(e.toString());
			return null;
		}
	}

	/**
	 * Text of the element's first descendant with the tag, "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		// Matches any depth, in document order; the text of that node includes the text of all its
		// descendants.
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
