package usda.weru.mcrew;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reading and writing of the XML documents of the configuration, the database and managements.
 */
public class XMLDoc {

    private static final Logger LOGGER = Logger.getLogger(XMLDoc.class);

    private XMLDoc() {
    }

    private static DocumentBuilder builder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Reads an XML file. The white space between elements is dropped, so that the readers that
     * walk a node's children see only its elements.
     *
     * @param path the file's path
     * @return the document, or null when the file can't be read
     */
    public static Document getDocument(String path) {
        try (InputStream in = new TFileInputStream(new TFile(path))) {
            Document doc = builder().parse(in);
            dropLayout(doc.getDocumentElement());
            return doc;
        } catch (Exception e) {
            LOGGER.warn("Unable to read XML file " + path + ": " + e);
            return null;
        }
    }

    /**
     * Removes the white space text beside child elements, keeping the text of leaf elements.
     */
    private static void dropLayout(Node node) {
        // First pass: only a node with element children counts white space and comments as layout;
        // a leaf such as <a> </a> keeps its spaces.
        boolean hasElements = false;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
        }
        Node child = node.getFirstChild();
        while (child != null) {
            // Taken before any removal, since a removed node has no next sibling.
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                dropLayout(child);
            } else if (hasElements && (child.getNodeType() == Node.COMMENT_NODE
                    || (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()))) {
                // Text that isn't blank stays even among elements, as do CDATA and processing
                // instructions.
                node.removeChild(child);
            }
            child = next;
        }
    }

    /**
     * @param rootName the name of the root element
     * @return a new document holding only that element, or null when no XML parser is there
     */
    public static Document createDocument(String rootName) {
        try {
            Document doc = builder().newDocument();
            doc.appendChild(doc.createElement(rootName));
            return doc;
        } catch (ParserConfigurationException e) {
            LOGGER.error("No XML parser", e);
            return null;
        }
    }

    /**
     * @param node an element, or a text node
     * @return the element's text, or the text node's value; null for a null node or one with no
     *         text
     */
    public static String getTextData(Node node) {
        if (node == null) {
            return null;
        }
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            return node.getNodeValue();
        }
        // An element with no children gives null, not ""; one with child elements gives all their
        // text joined.
        return node.getFirstChild() == null ? null : node.getTextContent();
    }

    /**
     * Replaces the node's children by one text node.
     *
     * @param node the element
     * @param text its text
     * @param doc the document that owns it
     */
    public static void setTextData(Node node, String text, Document doc) {
        // Child elements go too, not only text. The text node comes from doc, which must own node,
        // or appendChild throws a DOMException.
        while (node.getFirstChild() != null) {
            node.removeChild(node.getFirstChild());
        }
        node.appendChild(doc.createTextNode(text));
    }

    /**
     * Adds a child element that holds text.
     *
     * @param parent the element that gets the child
     * @param name the child's name
     * @param text the child's text
     * @param doc the document that owns them
     */
    static void appendTextElement(Node parent, String name, String text, Document doc) {
        Node child = doc.createElement(name);
        setTextData(child, text, doc);
        parent.appendChild(child);
    }

    /**
     * @param text some text
     * @return the text without the control characters that XML 1.0 can't hold (tab, new line and
     *         carriage return stay)
     */
    public static String getXMLSafeString(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "");
    }
}
