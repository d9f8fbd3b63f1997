/*
 * Parses text held in a StringBuilder into a JDOM Document with external general and parameter
 * entities turned off, and wraps any JDOM parse failure in a plain Exception.
 */
package es.selbezo.eett.index;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

abstract class JDomReader
{
	static Document read(StringBuilder sb) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// No se resuelven entidades externas.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			return builder.build(new StringReader(sb.toString()));
		} catch (JDOMException e) {
			throw new Exception("buffer is no valid.", e);
		}
	}
}
