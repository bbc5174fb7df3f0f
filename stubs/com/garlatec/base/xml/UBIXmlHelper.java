/*
 * Stand-in for the maker's base library class UBIXmlHelper: reads and writes one attribute of the
 * element that an XPath selects in an XML file, with the JDK's javax.xml.
 */
package com.garlatec.base.xml;

import com.garlatec.base.util.StoneBaseException;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class UBIXmlHelper {

    private UBIXmlHelper() {
    }

    public static String readAttributeValueInFileUsingXPath(final Path file, final String xpath, final String attribute)
            throws StoneBaseException {
        final Element element = select(load(file), file, xpath);
        if (!element.hasAttribute(attribute)) {
            throw new StoneBaseException("No attribute " + attribute + " at " + xpath + " in " + file);
        }
        return element.getAttribute(attribute);
    }

    public static void updateAttributeValueInFileUsingXPath(final Path file, final String xpath, final String attribute,
            final String value) throws StoneBaseException {
        final Document document = load(file);
        select(document, file, xpath).setAttribute(attribute, value);
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file.toFile()));
        } catch (final Exception e) {
            throw new StoneBaseException("Unable to write " + file, e);
        }
    }

    private static Document load(final Path file) throws StoneBaseException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        } catch (final Exception e) {
            throw new StoneBaseException("Unable to read " + file, e);
        }
    }

    private static Element select(final Document document, final Path file, final String xpath) throws StoneBaseException {
        final Object node;
        try {
            node = XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
        } catch (final Exception e) {
            throw new StoneBaseException("Invalid XPath " + xpath, e);
        }
        if (!(node instanceof Element)) {
            throw new StoneBaseException("No element at " + xpath + " in " + file);
        }
        return (Element) node;
    }
}
