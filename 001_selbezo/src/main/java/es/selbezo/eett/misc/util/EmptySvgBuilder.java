/*
 * Creates a new DOM document whose root is an empty svg element in the SVG namespace, using
 * Batik's SVG DOM implementation.
 */
package es.selbezo.eett.misc.util;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class EmptySvgBuilder {
  
  public static Document build() {
    String svgNS = "http://www.w3.org/2000/svg";
    DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
    Document document = impl.createDocument(svgNS, "svg", null);
    return document;
  }
}
