// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.module;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

/** A module's XML element, over the JDK's DOM. */
public class Element {
  private final org.w3c.dom.Element element;

  public Element(org.w3c.dom.Element element) {
    this.element = element;
  }

  public String getName() {
    return element.getTagName();
  }

  /** The attribute's value, or null when it is absent. */
  public String attributeValue(String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  public String getTextTrim() {
    return element.getTextContent().trim();
  }

  public Element element(String name) {
    List<Element> children = elements(name);
    return children.isEmpty() ? null : children.get(0);
  }

  /** The child elements of the given name, in document order. */
  public List<Element> elements(String name) {
    List<Element> children = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) nodes.item(i)).getTagName().equals(name)) {
        children.add(new Element((org.w3c.dom.Element) nodes.item(i)));
      }
    }
    return children;
  }
}
