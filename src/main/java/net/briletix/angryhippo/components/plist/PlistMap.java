/*
 * Fills this map from a property-list XML document. It takes the single plist element and a dict
 * child found by XmlUtils.findChildNode, then pairs each key element with the next sibling that
 * parses to a value. parseValue turns string, integer and real elements into their text, and true
 * and false into StringUtils.parseBoolean results. Nested dict and array elements become a HashMap
 * or ArrayList through parseDict and parseArray, which call parseValue again. Nodes that yield
 * null, such as whitespace text between elements, are skipped, and both public loaders remove
 * every existing entry before parsing.
 */
package net.briletix.angryhippo.components.plist;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlistMap extends HashMap {

  /**
   * Gates log output; parseDocument sets it to false before it parses.
   */
  public boolean logEnabled = false;
  
  /**
   * Returns null for non-element nodes and unknown element names, which callers read as "no value
   * here, keep looking"; integer and real values stay as text, not numbers.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private Object parseValue(Node node) {
    
    Object res = null;
    
    if (node.getNodeType() == Node.ELEMENT_NODE) {

      String nodeName = XmlUtils.getNodeName(node);
      
      if (nodeName.equals("string")) {
        res = XmlUtils.getText(node);
      }
      else if (nodeName.equals("integer")) {
        res = XmlUtils.getText(node);
      }
      else if (nodeName.equals("true") || nodeName.equals("false")) {
        res = StringUtils.parseBoolean(nodeName);
      }
      else if (nodeName.equals("real")) {
        res = XmlUtils.getText(node);
      }
      else if (nodeName.equals("dict")) {
        res = parseDict(node.getChildNodes());
      }
      else if (nodeName.equals("array")) {
        res = parseArray(node.getChildNodes());
      }
    }
    
    return res;
  }
    
  /**
   * Strips newlines, then cuts only when the text is more than four characters over maxLen: with
   * maxLen 50, a 54-character entry is kept whole and a 55-character one becomes its first 50
   * characters plus " ...".
   */
  private String truncateForLog(String truncateMe, int maxLen) {
    if (truncateMe == null) {
      truncateMe = "null";
    }
    truncateMe = StringUtils.replace(truncateMe, "\n", "");
    if (truncateMe.length() > 4 + maxLen) {
      return truncateMe.substring(0, maxLen) + " ...";
    }
    else {
      return truncateMe;
    }
  }

  /**
   * Null results from whitespace or unknown nodes are dropped, so list positions need not match
   * child positions.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private ArrayList parseArray(NodeList nodes) {
    log("getArrayFromPlistNodes");
    ArrayList res = new ArrayList();
    
    int nextNodeIdx = 0;

    for (nextNodeIdx = 0; nextNodeIdx < nodes.getLength(); nextNodeIdx++) {
      Object value = parseValue(nodes.item(nextNodeIdx));
      if (value != null) {
        res.add(value);
        log("value=[" + value + "]");
      }
    }
    
    return res;
  }
  
  private void log(String logEntry) {
    if (logEnabled) {
      Log.i(this.getClass().getName(), truncateForLog(logEntry, 50));  
    }
  }
  
  /**
   * Uses the same key-then-value pairing as parseDocument; a repeated key overwrites the earlier
   * value through put.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private HashMap parseDict(NodeList nodes) {
    log("gethashMapFromPlistNodes");
    HashMap res = new HashMap();
    
    if (nodes != null && nodes.getLength() > 0) {
      
      int nextNodeIdx = 0;
      
      for (nextNodeIdx = 0; nextNodeIdx < nodes.getLength(); nextNodeIdx++) {
        
        Node keyNode = nodes.item(nextNodeIdx);

        if (keyNode.getNodeType() == Node.ELEMENT_NODE) {

          if (XmlUtils.getNodeName(keyNode).equals("key")) {
            
            String key = XmlUtils.getUnescapedText(keyNode);
            
            Object value = null;
            
            // Skip the following nodes until one yields a value
            while (value == null && nextNodeIdx < nodes.getLength()) {
              // Pre-incrementing moves the shared loop index onto each node consumed as a value,
              // so the outer loop resumes after it rather than reading it again as a possible key.
              value = parseValue(nodes.item(++nextNodeIdx));
            }
            
            if (value != null) {
              res.put(key, value);
              
              log("key=[" + key + "] value=[" + value + "]");
            }
          }
        }
      }
    }

    return res;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void parseDocument(Document doc) {
    
    logEnabled = false;

    log("initPlistMap");

    if (doc != null) {

      ArrayList plistElements = XmlUtils.getElementsByName(doc, "plist");  
      // Zero or several plist elements leave the map empty.
      if (plistElements != null && plistElements.size() == 1) {

        Node plistNode = ((Node)plistElements.get(0));  

        if (plistNode != null) {
          
          NodeList plistNodes = plistNode.getChildNodes();

          if (plistNodes != null) {

            Node dictNode = XmlUtils.findChildNode(plistNodes, "dict");
            if (dictNode != null) {

              NodeList nodes = dictNode.getChildNodes();

              if (nodes != null && nodes.getLength() > 0) {

                int nextNodeIdx = 0;

                for (nextNodeIdx = 0; nextNodeIdx < nodes.getLength(); nextNodeIdx++) {
                  
                  Node keyNode = nodes.item(nextNodeIdx);

                  if (keyNode.getNodeType() == Node.ELEMENT_NODE) {

                    if (XmlUtils.getNodeName(keyNode).equals("key")) {

                      String key = XmlUtils.getUnescapedText(keyNode);
                      Object value = null;

                      // Skip the following nodes until one yields a value
                      while (value == null && nextNodeIdx < nodes.getLength()) {
                        Node valueNode = nodes.item(++nextNodeIdx);
                        value = parseValue(valueNode);
                      }

                      if (value != null) {
                        this.put(key, value);

                        log("key[" + key + "] = value=[" + value + "]");
                      }

                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void loadFromResource(Context context, String resourceFileName, Class resourceClass) {
    if (resourceFileName == "apple_info.plist") {
      Log.i("BAH", "break.");
    }
    // Keys are copied first because removing them while iterating the live key set would throw
    // ConcurrentModificationException.
    for (Object keyToRemove : new ArrayList(this.keySet())) {
      this.remove(keyToRemove);
    }
    int resId = AppUtils.getResourceId(resourceFileName, context, resourceClass);
    // getResourceId returns -1 when no field of that name exists; the map then stays empty.
    if (resId != -1) {
      Document doc = AppUtils.parseRawXml(resId, context);
      parseDocument(doc); 
    }
  }
  
  /**
   * Same as loadFromResource but takes an already parsed document; a null document leaves the map
   * empty.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void loadDocument(Document doc) {
    for (Object keyToRemove : new ArrayList(this.keySet())) {
      this.remove(keyToRemove);
    }
    parseDocument(doc); 
  }
  
}
