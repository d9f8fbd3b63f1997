package es.selbezo.eett.pdf;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility methods for working with JDOM
 */
public class JDomUtil 
{
	
	/**
	 * Deserialize a XML file
	 * 
	 * @param strDoc String XML
	 * @return JDOM Document
	 * @throws JDOMException
	 * @throws IOException
	 */
	public static Document build(String strDoc) throws JDOMException, IOException 
	{
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		ByteArrayInputStream input = null;
		try {
			input = new ByteArrayInputStream(strDoc.getBytes("UTF-8"));
		}	catch (UnsupportedEncodingException e) {
			input = new ByteArrayInputStream(strDoc.getBytes());						
		}
		return builder.build(input);
	}
	
		
	/**
	 * Return the xml content of the Document
	 *  
	 * @param doc
	 * @return String
	 */
	public static String print(Document doc)
	{
		try {
			PrintWriter writer = null;
			try {
		        Format format = Format.getPrettyFormat();		        
		        format.setEncoding("UTF-8");
				XMLOutputter outp = new XMLOutputter(format);						
				StringWriter sw = new StringWriter();
			    BufferedWriter bufer = new BufferedWriter(sw);
			    writer = new PrintWriter(bufer);
				outp.output(doc, sw);	
				return sw.toString();
			}
			finally {
				if (writer != null) {
					writer.close();					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}							
	}
	
}
