/*
 * Expands an XML index made of several deploy lists into one nested tree, then turns its links
 * into a list of xi:include lines. The static expand call creates a fresh instance, so idActual
 * and counter live only for one run. The input text first has its entities normalised and is
 * parsed. Every deploy element after the first is then copied under each linkable item of the tree
 * built so far, with the parent link's deploy parameters pushed into the copy. Remaining links get
 * a sequential idrel and optional page-break flags, the tree is run through an XSL stylesheet, and
 * the include lines are appended after the styled output.
 */
package es.selbezo.eett.pdf;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class ExpandDeploy 
{
	/**
	 * The placeholders let escaped angle brackets survive the HTML unescape in expand1, which
	 * would otherwise turn them into raw markup characters that break parsing.
	 */
	static final String LESS = "&lt;";
	static final String GREATER = "&gt;";
	static final String LESS_REMPLACEMENT = "_lt;";
	static final String GREATER_REMPLACEMENT = "_gt;";
	/**
	 * Every pattern is literal, so replaceAll treats "&" and the entity texts as plain text rather
	 * than regex syntax.
	 */
	static final Pattern patternAmpersan = Pattern.compile("&", Pattern.LITERAL);
	static final Pattern patternLess = Pattern.compile(LESS, Pattern.LITERAL);
	static final Pattern patternGreater = Pattern.compile(GREATER, Pattern.LITERAL);
	static final Pattern patternLessRevert = Pattern.compile(LESS_REMPLACEMENT, Pattern.LITERAL);
	static final Pattern patternGreaterRevert = Pattern.compile(GREATER_REMPLACEMENT, Pattern.LITERAL);
	
		
	/**
	 * Parametro que se añade a cada referencia cuando hay mas de una tabla por hoja.
	 */
	public static final String PAGE_BREAK_OFF = "pageBreakOff";
	
	/**
	 * Metodo principal
	 * 
	 * @param strDoc String que representa el XML expandir
	 * @param idActual Id que tendrá la referencia
	 * @param nTables numero de tablas por hoja
	 * @param inicio numero de referencias antes de aplicar los saltos de pagina
	 * @return String con el XML expandido 
	 */	
	public static String expand(String strDoc, String idActual, int nTables, int inicio)
	{		
		// Each call uses a new instance, so counter restarts at zero and idrel numbers begin at 1
		// for every document.
		return new ExpandDeploy().expand1(strDoc, idActual, nTables,inicio);
	}
	
	
	/**
	 * Expand the xml
	 * 
	 * @param strDoc String que representa el XML expandir
	 * @param idActual Id que tendrá la referencia 
	 * @param nTables numero de tablas por hoja
	 * @param inicio numero de referencias antes de aplicar los saltos de pagina
	 * @return String con el XML expandido 
	 */	
	private String expand1(String strDoc, String idActual, int nTables, int inicio) 
	{
		this.idActual = idActual;
		StringWriter writer = new StringWriter();
		BufferedWriter bw = new BufferedWriter(writer);
		// The order matters: hide &lt; and &gt;, decode every other HTML entity to its character,
		// re-escape every bare &, then restore the hidden entities. Example: "&aacute; &lt;b&gt;
		// &amp;" becomes "á &lt;b&gt; &amp;", which parses as text.
		strDoc = patternLess.matcher(strDoc).replaceAll(LESS_REMPLACEMENT);
		strDoc = patternGreater.matcher(strDoc).replaceAll(GREATER_REMPLACEMENT);
		try	{
			StringEscapeUtils.unescapeHtml(bw, strDoc);
			bw.flush();			
		} catch (IOException e)	{/*Nunca se producira*/}		
		
		strDoc = writer.toString();
		strDoc = patternAmpersan.matcher(strDoc).replaceAll("&amp;");
		strDoc = patternLessRevert.matcher(strDoc).replaceAll("&lt;");
		strDoc = patternGreaterRevert.matcher(strDoc).replaceAll("&gt;");
		
		// Result document
		try {
			Document doc = JDomUtil.build(strDoc);
			// multiplica returns null when the root has no deploy children, and then an empty
			// string is returned.
			Element eRoot = multiplica(doc.getRootElement());				
			String result = "";
			if (eRoot != null)
			{
				Document docResult = new Document();
				docResult.setRootElement(eRoot);
				StringBuilder sb = new StringBuilder();
				// The name filter ignores case, so A and a anchors both count. The processing
				// instruction is added whenever any anchor exists, even if none passes the href
				// test below.
				Iterator<Element> it = eRoot.getDescendants(new NameFilter("a"));
				if(it.hasNext())
				{
					sb.append("<?hard-pagebreak?>\n");
				}
				int i = 0;
				while(it.hasNext())
				{
					Element eA = it.next();
					Attribute attrHref =  eA.getAttribute("href");
					
					if(attrHref != null && attrHref.getValue().length() > 1)
					{
						sb.append("\n<xi:include encoding=\"ISO-8859-1\" href=\"");
						// Only when there are several tables per page does each qualifying anchor
						// get a pageBreakOff flag, and i counts qualifying anchors only. Example
						// with nTables=3, inicio=1 and six anchors: they get 0,1,1,0,1,0, and the
						// last one is always 0 because hasNext is false.
						if (nTables > 1)
						{
							i++;
							String newValue = attrHref.getValue() + "&" + PAGE_BREAK_OFF;
							if (i > inicio && (i - inicio) % nTables != 0 && it.hasNext())
								newValue += "=1";								
							else
								newValue += "=0";

							// The change is made on the tree itself, so the stylesheet run below
							// also sees the flagged hrefs.
							attrHref.setValue(newValue);
						}
						// The include text is raw markup, so each & in the href must be written as
						// &amp;.
						sb.append(patternAmpersan.matcher(attrHref.getValue()).replaceAll("&amp;"));
						sb.append("\"/>");
					}
				}
				// The styled tree comes first and the include lines follow it.
				result = transform(docResult, "expand_deploy.xsl") + sb.toString();	
				return result;				
			}
			return result;
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {			
			e.printStackTrace();
		} catch (TransformerException e) {			
			e.printStackTrace();
		}		
		// Any parse or transform failure is printed and yields an empty string, the same result as
		// a document with no deploys.
		return "";		
	}
	
	
	/**
	 * The stylesheet is loaded from the classpath relative to this class's package. The output is
	 * pretty-printed without an XML declaration.
	 */
	private String transform(Document jdoc, String xslPath) throws TransformerException, JDOMException, IOException
	{
		TransformerFactory tFactory = TransformerFactory.newInstance();
	    InputStream is = getClass().getResourceAsStream(xslPath);
	    JDOMResult out = new JDOMResult();
	    try {
		    StreamSource xsltSource = new StreamSource(is);
		    Transformer transformer = tFactory.newTransformer(xsltSource);
		    transformer.transform(new JDOMSource(jdoc), out);
	    } finally {
		    is.close();
	    }

	    // Result document in String
	    Format format = Format.getPrettyFormat();
        format.setOmitDeclaration(true);
        XMLOutputter xmlOutputter = new XMLOutputter(format);

        StringWriter sw = new StringWriter();
        xmlOutputter.output(out.getDocument(), sw);
        return sw.toString();
	}	
	
	private static final String DEPLOY = "deploy";
	private static final String NUM_DEPLOY = "numDeploy";
	
	private static final String PARAM_DEPLOY = "paramDeploy";
	private static final String PARAM_DEPLOY_CAPTION = "paramDeployCaption";
	private static final String PARAM_DIM_CAPTION = "paramDimCaption";
	
	private static final String HREF = "href";
	private static final String LI = "li";
	private static final String IDREL = "idrel";
	private static final String UL = "ul";
	private static final String A = "a";
	
	/**
	 * idActual prefixes every idrel attribute, and counter holds the last number handed out by
	 * setIdAttribute.
	 */
	private String idActual;
	private int counter;

	/**
	 * Builds the combined tree from the root's deploy children in document order. The first clone
	 * becomes the result and each later one is nested into it by the two-argument multiplica. Ids
	 * and JSP names are applied only after all nesting, so only items that still hold a link (the
	 * innermost level) are numbered.
	 */
	private Element multiplica(Element eRoot)
	{
		List<Element> deploys = eRoot.getChildren(DEPLOY);
		Element eResult = null;
		for (int i = 0; i < deploys.size(); i++)
		{
			// Sorting runs on the originals before cloning, so every copy inherits the reordered
			// anchors.
			sort(deploys.get(i));
		}
		for (int i = 0; i < deploys.size(); i++) 
		{			
			Element eDeploy = deploys.get(i);
			// Cloning leaves the input document untouched. The clone has no parent, so it can
			// become a root or be added elsewhere.
			eDeploy = (Element)eDeploy.clone();
			eDeploy.detach();
			if (eResult == null)
			{
				eResult = eDeploy;
			}
			else
			{
				multiplica(eResult, eDeploy);
			}
		}		
		
		if (eResult != null)
		{
			Iterator<Element> it = eResult.getDescendants(new NameFilter(LI));
			while (it.hasNext()) 
			{
				Element eLi = it.next();
				if (canExpandLi(eLi))
				{					
					setIdAttribute(eLi);
					setJrubik(eLi);
				}
			}			
			// Anchors without an href get an empty one, and one-character hrefs are treated as
			// placeholders and blanked, so every anchor in the result carries an href attribute.
			it = eResult.getDescendants(new NameFilter(A));
			while (it.hasNext()) 
			{
				Element eA = it.next();
				Attribute aHref = eA.getAttribute(HREF);
				if (aHref == null)
				{
					aHref = new Attribute(HREF, "");
					eA.setAttribute(aHref);
				}
				if (aHref.getValue().length() == 1)
				{
					aHref.setValue("");
				}				
			}			
		}
		return eResult;
	}
	
	/**
	 * Recursively walks the tree. In any li that has a ul child and exactly one a child, it moves
	 * that a to be the li's first content, ahead of the nested list. Children are gathered into
	 * lists first, so the moves happen outside the scan of e's children.
	 */
	private void sort(Element e)
	{
		List<?> children = e.getChildren();		
		List<Element> eLis = new ArrayList<Element>();
		List<Element> eOthers = new ArrayList<Element>(); 
		Iterator<?> it = children.iterator();
		while (it.hasNext())
		{
			Object o = it.next();
			if (o instanceof Element)
			{
				Element eO = (Element)o;
				if (LI.equals(eO.getName()))	
				{
					eLis.add(eO);
				}
				else
				{
					eOthers.add(eO);
				}
			}
		}	
		
		for (Element eLi : eLis)
		{
			List<Element> eUls = eLi.getChildren(UL);
			List<Element> eAs = eLi.getChildren(A);
			
			if (!eUls.isEmpty() && eAs.size() == 1)
			{
				Element eA = eAs.get(0);
				eLi.removeContent(eA);
				eA.detach();
				eLi.addContent(0,eA);
			}
			for (Object oC : eLi.getChildren())
			{
				if (oC instanceof Element)
				{
					sort((Element)oC);
				}
			}
		}		
		for (Element eO : eOthers)
		{
			sort(eO);
		}		
	}
	
	/**
	 * Collects the li descendants before changing anything, so the copies appended below are not
	 * expanded again in the same pass. For each item with a usable link, a fresh copy of eCopy is
	 * filled with the deploy parameters of every enclosing deploy level and attached under the
	 * item. The item's href is then cleared so it no longer counts as expandable.
	 */
	private void multiplica(Element eSubIndex, Element eCopy)
	{				
		Iterator<Element> it = eSubIndex.getDescendants(new NameFilter(LI));
		List<Element> list = new ArrayList<Element>();
		while (it.hasNext()) 
		{
			Element eLi = it.next();
			list.add(eLi);
		}
		
		Iterator<Element> l = list.iterator();
		while (l.hasNext())
		{
			Element e = l.next();			
			if (canExpandLi(e) )
			{								
				Element eExpanded = (Element)eCopy.clone();
				eExpanded.detach();				
				List<Integer> numDeploys = getNumDeploys(e);
				
				Element eA = e.getChild(A);
				Attribute aHref = eA.getAttribute(HREF);
				
				// Each index found above is read from the parent link and written into every
				// expandable item of the copy. Example: indices [2,1] and a parent href with
				// paramDeploy1=7 set paramDeploy1=7 in each link of the copy, and copy or remove
				// paramDeploy2 depending on whether the parent has it.
				for (int i = 0; i < numDeploys.size(); i++)
				{
					Deploy deploy = getDeploy(numDeploys.get(i), aHref.getValue());
					Iterator<Element> itExpanded = eExpanded.getDescendants(new NameFilter(LI));
					while (itExpanded.hasNext())
					{
						Element eLiExpanded = itExpanded.next();
						if (canExpandLi(eLiExpanded))
						{
							setDeploy(eLiExpanded, deploy);
						}												
					}	
				}					
				e.addContent(eExpanded);	
				aHref.setValue("");				
			}			
		}	
	}	
	
	/**
	 * Walks from e up to the root, e included, and gathers the numDeploy value of each deploy
	 * element once, innermost first. Values that are not integers are skipped. For an item inside
	 * a nested copy, the result holds the copy's index followed by the outer deploy's index.
	 */
	private List<Integer> getNumDeploys(Element e)
	{
		List<Integer> result = new ArrayList<Integer>();
		Element eParent = e;
		while(eParent != null)
		{
			if (DEPLOY.equals(eParent.getName()))
			{
				Attribute attr = eParent.getAttribute(NUM_DEPLOY);
				if (attr != null)
				{
					try {
						if (!result.contains(attr.getIntValue()))
						{
							result.add(attr.getIntValue());}
						} catch (DataConversionException dce) {}
					
				}
			}
			eParent = eParent.getParentElement();
		}
		return result;
	}
	
	/**
	 * An item is expandable when it has a direct a child whose href has more than one character. A
	 * one-character href counts as no link.
	 */
	private boolean canExpandLi(Element eLi)
	{
		Element eA = eLi.getChild(A);
		if (eA != null)				
		{
			Attribute aHref = eA.getAttribute(HREF);
			if (aHref != null && aHref.getValue().length() > 1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Uses the first occurrence of key, skips one separator character after it, and reads up to
	 * the next & or the end. Example: key paramDeploy2 in "t.jsp?deploy2=X&paramDeploy2=7" gives
	 * "7". A missing key gives null.
	 */
	private String getValue(String key, String href)
	{
		int start = href.indexOf(key, 0);		
		if (start > -1)
		{
			start = start + key.length() + 1;
			int end = href.indexOf("&", start);
			if (end == -1)
			{
				end = href.length();
			}
			return href.substring(start, end);			
		}
		return null;
	}
	
	private Deploy getDeploy(int deployIndex, String href)
	{
		Deploy deploy = new Deploy(deployIndex);
		String sIndex = Integer.toString(deployIndex);
		deploy.nameDeploy = getValue(DEPLOY + sIndex, href);
		deploy.paramDeploy = getValue(PARAM_DEPLOY + sIndex, href);
		deploy.paramDeployCaption = getValue(PARAM_DEPLOY_CAPTION + sIndex, href);
		deploy.paramDimCaption = getValue(PARAM_DIM_CAPTION + sIndex, href);
		return deploy;
	}
	
	private void setDeploy(Element eLiExpanded, Deploy deploy)
	{
		Element eA = eLiExpanded.getChild(A);
		String sIndex = Integer.toString(deploy.index);
		setValue(PARAM_DEPLOY + sIndex, deploy.paramDeploy, eA);
		setValue(PARAM_DEPLOY_CAPTION + sIndex, deploy.paramDeployCaption, eA);
		setValue(PARAM_DIM_CAPTION + sIndex, deploy.paramDimCaption, eA);
	}
		
	/**
	 * Replaces an existing key's value in place, removes the key and its value when value is null,
	 * and appends &key=value when the key is absent and value is not null. An absent key with a
	 * null value leaves href unchanged. Example: "a=1&k=2" with k and "5" becomes "a=1&k=5".
	 */
	private void setValue(String key, String value, Element eA)
	{
		String href = eA.getAttribute(HREF).getValue();
		int start = href.indexOf(key, 0);
		String href2 = null;
		if (start > -1)
		{
			int startValue = start + key.length() + 1;
			int end = href.indexOf("&", startValue);
			if (end == -1)
			{
				end = href.length();
			}
			if (value != null)
			{
				href2 = href.substring(0, startValue) + value + href.substring(end, href.length());
			}
			else
			{
				href2 = href.substring(0, start) + href.substring(end, href.length());
			}
		}
		else
		{
			if (value != null)
			{
				href2 = href;
				if (!href2.endsWith("&"))
				{
					href2 += "&"; 
				}
				href2 += (key + "=" + value);
			}
		}
		if (href2 != null)
		{
			eA.getAttribute(HREF).setValue(href2);
		}		
	}
	
	/**
	 * Precondition: the li has an a child with an href, which callers ensure through canExpandLi.
	 * Example: with idActual "T5", the third call appends "&idrel=3" and sets idrel="T5_3".
	 */
	private void setIdAttribute(Element eLi)
	{
		Element eA = eLi.getChild(A);
		Attribute aHref = eA.getAttribute(HREF);
		String href = aHref.getValue();
			String newHref = href + "&" +IDREL + "=" + ++counter;
			aHref.setValue(newHref);
			
			String val = idActual + "_" + Integer.toString(counter);
			Attribute aIdRel = new Attribute(IDREL, val);
			eA.setAttribute(aIdRel);
	}
	/**
	 * Replace expand_deploy_pdf.jsp by jrubik_pdf.jsp in the href
	 * @param eLi Element 
	 */
	private void setJrubik(Element eLi)
	{
		Element eA = eLi.getChild(A);
		Attribute aHref = eA.getAttribute(HREF);
		String href = aHref.getValue();
		String newHref = href.replace("expand_deploy_pdf.jsp", "jrubik_pdf.jsp");
		aHref.setValue(newHref);
	}
					
	/**
	 * Matches elements by name ignoring case, and no non-element content ever matches.
	 */
	class NameFilter implements Filter 
	{
		private String name;
		private static final long serialVersionUID = 1L;

		NameFilter(String name) 
		{
			this.name = name;
		}
		
		@Override
		public boolean matches(Object obj) 
		{
			if (obj instanceof Element)
			{
				return name.equalsIgnoreCase(((Element) obj).getName()); 
			}
			return false;
		}
	}
	
	/**
	 * Holds the parameter values read from a parent link for one deploy index.
	 */
	private class Deploy
	{
		int index;
		String nameDeploy;
		String paramDeploy;
		String paramDeployCaption;
		String paramDimCaption;

		Deploy(int index)
		{
			this.index = index;
		}
		
		/**
		 * Equality and hash cover the enclosing instance, index and all four string fields.
		 */
		@Override
		public int hashCode() 
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + index;
			result = prime
					* result
					+ ((nameDeploy == null) ? 0 : nameDeploy
							.hashCode());
			result = prime
					* result
					+ ((paramDeploy == null) ? 0 : paramDeploy
							.hashCode());
			result = prime
					* result
					+ ((paramDeployCaption == null) ? 0
							: paramDeployCaption.hashCode());
			result = prime
					* result
					+ ((paramDimCaption == null) ? 0 : paramDimCaption
							.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Deploy other = (Deploy) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (index != other.index)
				return false;
			if (nameDeploy == null) {
				if (other.nameDeploy != null)
					return false;
			} else if (!nameDeploy.equals(other.nameDeploy))
				return false;
			if (paramDeploy == null) {
				if (other.paramDeploy != null)
					return false;
			} else if (!paramDeploy.equals(other.paramDeploy))
				return false;
			if (paramDeployCaption == null) {
				if (other.paramDeployCaption != null)
					return false;
			} else if (!paramDeployCaption.equals(other.paramDeployCaption))
				return false;
			if (paramDimCaption == null) {
				if (other.paramDimCaption != null)
					return false;
			} else if (!paramDimCaption.equals(other.paramDimCaption))
				return false;
			return true;
		}

		private ExpandDeploy getOuterType() {
			return ExpandDeploy.this;
		}		
	};			
}
