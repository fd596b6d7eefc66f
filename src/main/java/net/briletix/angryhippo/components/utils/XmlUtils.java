/*
 * Parses XML text into a DOM Document and reads elements, attributes and text from it. Empty input
 * and parse failures give null. The text readers give an empty string for a null node.
 */
package net.briletix.angryhippo.components.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

  public static Document parseDocument(String xml) {
    if (StringUtils.isEmpty(xml)) {
      return null;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Setting the feature in its own try lets a parser that rejects it still go on to parse the
      // text.
      try {
        // refuse DOCTYPE declarations so no external entities get resolved
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
        // the parser does not support this feature
      }
      return factory.newDocumentBuilder()
          .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      // Malformed XML, and a document with a DOCTYPE when the feature took effect, both come back
      // as null, the same as empty input.
      return null;
    }
  }

  public static ArrayList<Node> getElementsByName(Document doc, String tag) {
    ArrayList<Node> nodes = new ArrayList<Node>();
    // Searches all descendants in document order and copies the live NodeList into a plain list.
    NodeList list = doc.getElementsByTagName(tag);
    for (int i = 0; i < list.getLength(); i++) {
      nodes.add(list.item(i));
    }
    return nodes;
  }

  public static Node findChildNode(NodeList nodes, String name) {
    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Checks only the entries of the given list, and only elements, matching names ignoring
      // case. The first match wins and null means none.
      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(name)) {
        return node;
      }
    }
    return null;
  }

  public static String getAttribute(Node node, String name) {
    // A null or non-element node gives "", and by DOM rules so does an element that lacks the
    // attribute.
    return node instanceof Element ? ((Element) node).getAttribute(name) : "";
  }

  public static String getText(Node node) {
    return node == null ? "" : StringUtils.toSafeString(node.getTextContent()).trim();
  }

  public static String getUnescapedText(Node node) {
    return getText(node);
  }

  public static String getNodeName(Node node) {
    return node == null ? "" : StringUtils.toSafeString(node.getNodeName());
  }
}
