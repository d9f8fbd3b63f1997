/*
 * Turns an index JSP file into text that an XML parser can read. Lines before the first one
 * containing "<estadistica" (any case) are dropped, and a declaration for the prefix c is inserted
 * right after that tag name. Blank lines, "<%@" directives, repeated XML declarations and "<% ...
 * %>" blocks, including ones that span lines, are removed. An XML declaration is put in front of
 * what remains. The result is read as ISO-8859-1 and then passed to JDomReader.
 */
package es.selbezo.eett.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

abstract class JspReader
{
	private final static Logger LOGGER = Logger.getLogger(JspReader.class);

	/**
	 * Devuelve un StringBuilder con el texto correspondiente al fichero JSP.
	 * 
	 * @param f
	 *            Fichero desde el que se crea el texto.
	 * @return StringBuilder con el texto correspondiente al fichero JSP, o
	 *         vacío si no se ha podido leer.
	 */
	static StringBuilder read(File f) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			// The header is written before anything is read, so every non-empty result starts with
			// an XML declaration.
			sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(f), "ISO-8859-1"));
			String line;
			boolean fin = false;
			boolean tagEncontrado = false;
			final String TAG_EST = "<estadistica";
			while ((line = reader.readLine()) != null) {
				if (!tagEncontrado) {
					int pos = line.toLowerCase().indexOf(TAG_EST);
					if (pos > -1) {
						tagEncontrado = true;
						String sIn = line.substring(0, pos + TAG_EST.length());
						String sEnd = line.substring(pos + TAG_EST.length());
						// The declaration is inserted only once, on the line where the tag is
						// first found, so that c: elements below it have a bound prefix.
						line = sIn + " xmlns:c=\"http://java.sun.com/jstl/choss\" " + sEnd;
					} else
						continue;
				}
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("<%@") &&
						!line.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>")) {
					// fin marks that a "<%" opened on an earlier line is still unclosed; text up
					// to the "%>" is discarded, and a line with no "%>" is dropped entirely.
					if (fin) { // multiline
						int posEnd = line.indexOf("%>");
						if (posEnd > -1) {
							line = line.substring(posEnd + 2);
							fin = false;
						}
					}
					if (!fin) { // Si hay comentario.
						int posIni = line.indexOf("<%");
						if (posIni > -1) {
							int posEnd = line.indexOf("%>");
							if (posEnd > -1) {
								String end = line.substring(posEnd + 2);
								line = line.substring(0, posIni) + end;
							} else {
								// When the block does not close on this line, the line is still
								// not appended (fin is now true), so "<a><% x" contributes
								// nothing.
								line = line.substring(posIni + 2);
								fin = true;
							}
						}
					}
					if (!fin && line.length() > 0)
						sb.append(line + "\n");
				}
			}
		} catch (FileNotFoundException e) {
			LOGGER.error(e);
			// Any read failure discards the partly built text and returns an empty builder, which
			// callers treat as nothing to parse.
			return new StringBuilder();
		} catch (IOException e) {
			LOGGER.error(e);
			return new StringBuilder();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return sb;
	}

}
