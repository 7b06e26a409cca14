package com.samsung.swift.servicediscovery.network;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the UPnP device description that a phone serves at its SSDP LOCATION address.
 */
public class ResponseParser {

	/**
	 * Returns the friendly name and presentation URL of the description's device, or null when
	 * the document lacks either (then it is not a phone).
	 */
	public static DiscoveryResponse parseResponse(InputStream in)
			throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes parse throw SAXException, so no entity the phone declares is read. A
		// JAXP parser without this feature throws ParserConfigurationException from setFeature.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(in);
		String friendlyName = firstText(document, "friendlyName");
		String presentationURL = firstText(document, "presentationURL");
		if (friendlyName == null || presentationURL == null) {
			return null;
		}
		return new DiscoveryResponse(friendlyName, presentationURL);
	}

	// The root device's element comes first in document order, before any embedded device's.
	private static String firstText(Document document, String tagName) {
		NodeList nodes = document.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return null;
		}
		// Surrounding whitespace is dropped; an element that is empty or only whitespace counts as
		// absent.
		String text = nodes.item(0).getTextContent().trim();
		return text.length() == 0 ? null : text;
	}
}
