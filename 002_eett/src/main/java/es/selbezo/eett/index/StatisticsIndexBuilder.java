/*
 * Builds an HTML fragment of nested lists that link to statistics pages, taken from the directory
 * tree under the web application's queries folder. build() resolves that folder, and populateTree
 * mirrors its subdirectories as DefaultMutableTreeNode objects holding File values. purgeTree then
 * prunes branches without an index JSP, and populateStringDocument walks the tree into ul and li
 * markup. Each link comes from getUrl, which combines the path relative to fBase, a topic from
 * getTema (read from the directory's index JSP through JspReader and JDomReader) and the language.
 * fBase is shared state set by build(), so the helpers depend on it being set first.
 */
package es.selbezo.eett.index;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class StatisticsIndexBuilder
{
	/**
	 * Relative to the web application root; it is turned into a disk path through
	 * ServletContext.getRealPath.
	 */
	public static final String	PATH_JRUBIKWEB_QUERIES	= "WEB-INF/queries";
	/**
	 * An index JSP with this name marks a directory as a statistic; the name is compared ignoring
	 * case.
	 */
	private static final String	FILE_INDEX_NAME			= "indice_xml.jsp";

	private static final String	TAG_UL_INIT				= "<ul>\n";
	private static final String	TAG_UL_END				= "</ul>\n";
	private static final String	TAG_LI_INIT				= "<li>";
	private static final String	TAG_LI_END				= "</li>\n";
	private static final String	TAG_A_INIT				= "<a";
	private static final String	TAG_A_END				= "</a>";

	/**
	 * Comparador de Ficheros.
	 */
	class NameFileComparator implements Comparator<File>
	{
		/**
		 * Orders names ignoring case, so beta comes before Zeta, whereas raw character codes would
		 * put Zeta first.
		 */
		public int compare(File f1, File f2) {
			return f1.getName().toUpperCase().compareTo(f2.getName().toUpperCase());
		}
	}

	private String					locale;
	private ServletContext			contexto;
	private boolean					debug;
	/**
	 * The queries folder, set by build(); getName, getUrl and getTema strip it from paths, so it
	 * must be set before any of them run.
	 */
	private File					fBase;

	private StatisticsIndexBuilder(String locale, ServletContext contexto, boolean debug) {
		super();
		this.locale = locale;
		this.contexto = contexto;
		this.debug = debug;
	}

	/**
	 * Returns null when the context cannot map the queries folder to a disk path; otherwise it
	 * returns the list markup, which is an empty string when nothing survives pruning.
	 */
	public static String build(String locale, ServletContext contexto, boolean debug) {
		return new StatisticsIndexBuilder(locale, contexto, debug).build();
	}

	/**
	 * Recupera el directorio de consultas.
	 * 
	 * @return Directorio de consultas.
	 */
	private File getFolderQueries() {
		String path = contexto.getRealPath(StatisticsIndexBuilder.PATH_JRUBIKWEB_QUERIES);
		return path == null ? null : new File(path);
	}

	private String build() {
		fBase = getFolderQueries();
		if (fBase != null)
			return getIndex(fBase, fBase);
		return null;
	}

	private String getIndex(File f, File fBase) {
		// The root holds fBase itself and gives no markup of its own, because rendering skips the
		// root's wrapper tags and excludes fBase as a link.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(fBase);
		populateTree(f, fBase, node);
		// Pruning runs before rendering so that emptied branches do not appear as labels without
		// links.
		purgeTree(node);
		StringBuilder sb = new StringBuilder();
		populateStringDocument(node, sb);
		return sb.toString();
	}

	/**
	 * Establece el contenido del StringBuilder.
	 * @param node Nodo para el que se desea recuperar el contenido.
	 * @param sb StringBuilder.
	 */
	private void populateStringDocument(DefaultMutableTreeNode node, StringBuilder sb) {
		int nChild = node.getChildCount();
		String sIdent = "";
		int ident = -1;
		// The indent is level + 1 tabs: the root's children (level 1) get two tabs, and a node at
		// level 2 gets three.
		while (ident < node.getLevel()) {
			sIdent += "\t";
			ident++;
		}
		// Tags anteriores.
		if (nChild > 0 && !node.isRoot()) {
			sb.append(sIdent);
			sb.append(TAG_UL_INIT);
			sb.append(TAG_LI_INIT);
			File f = (File) node.getUserObject();
			if (f != null) {
				String name = getName(f, fBase);
				String[] rs = name.split("/");
				name = rs[rs.length - 1];
				sb.append(name);
			}
			sb.append("\n");
			sb.append(sIdent);
			sb.append(TAG_UL_INIT);
		}
		boolean hayElemento = false;
		// Only leaves other than fBase become links, with the last path segment as text, e.g. 2007
		// for irpf/2007.
		if (node.isLeaf()) {
			File f = (File) node.getUserObject();
			if (f != null && !f.equals(fBase)) {
				sb.append(sIdent);
				sb.append(TAG_LI_INIT);
				sb.append(TAG_A_INIT);
				sb.append(" href=\"");
				sb.append(getUrl(node));
				sb.append("\">");
				String estadistica = getName(f, fBase);
				String[] rs = estadistica.split("/");
				String anno = rs[rs.length - 1];
				sb.append(anno);
				sb.append(TAG_A_END);
				// In debug mode a second link passes the parent path and the last segment to
				// CVSUpdate, plus the same topic as the main link; irpf/2007 gives
				// estadistica=irpf&anno=2007.
				if (debug) {
					sb.append("  ");
					sb.append(TAG_A_INIT);
					String name = "";
					String tema = "";
					if (rs.length > 0) {
						for (int i = 0; i < rs.length - 1; i++) {
							if (i > 0)
								name += "/";
							name += rs[i];
						}
					}
					tema = getTema(f);
					sb.append(" href=\"");
					sb.append("CVSUpdate?estadistica=" + name +
							"&anno=" + anno +
							tema);
					sb.append("\">");
					sb.append("<img src=\"img/Refresh.png\" alt=\"Actualizar CVS\" " +
							"style=\"margin-left:5; border:0\" />");
					sb.append(TAG_A_END);
				}
				sb.append(TAG_LI_END);
				hayElemento = true;
			}
		}
		for (int i = 0; i < nChild; i++)
			populateStringDocument((DefaultMutableTreeNode) node.getChildAt(i), sb);
		if (hayElemento && nChild > 0) {
			sb.append("\n");
			sb.append(sIdent);
		}
		// Tags posteriores.
		if (nChild > 0 && !node.isRoot()) {
			sb.append(sIdent);
			sb.append(TAG_UL_END);			
			sb.append(sIdent);
			sb.append(TAG_LI_END);
			sb.append(sIdent);
			sb.append(TAG_UL_END);
		}
	}

	private void populateTree(File f, File fBase, DefaultMutableTreeNode node) {
		// Skips any entry named CVS, and everything listed inside a directory named CVS, in any
		// case.
		File[] files = f.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if ("CVS".equalsIgnoreCase(dir.getName()) ||
						"CVS".equalsIgnoreCase(name))
					return false;
				return true;
			}
		});
		// listFiles returns null when f cannot be listed; the loop guard below covers that case as
		// well.
		if (files != null)
			Arrays.sort(files, new NameFileComparator());
		for (int i = 0; files != null && i < files.length; i++) {
			DefaultMutableTreeNode nChild;
			if (files[i].isDirectory()) {
				nChild = new DefaultMutableTreeNode(files[i]);
				node.add(nChild);
				populateTree(files[i], fBase, nChild);
			}
			if (FILE_INDEX_NAME.equalsIgnoreCase(f.getName())) {
				nChild = new DefaultMutableTreeNode(f);
				node.add(nChild);
			}
		}
	}

	/**
	 * Depura el árbol propocionado para eliminar referencias a ramas que no
	 * contienen ficheros índice (FILE_INDEX_NAME).
	 * 
	 * @param node
	 */
	private void purgeTree(DefaultMutableTreeNode node) {
		List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
		// Nodes are collected first and removed afterwards, so the preorder enumeration is not
		// changed while it runs.
		Enumeration<DefaultMutableTreeNode> e = node.preorderEnumeration();
		DefaultMutableTreeNode n;
		while (e.hasMoreElements()) {
			n = e.nextElement();
			// A leaf directory with no index JSP directly inside is a dead branch; leaves that are
			// not directories and the root are kept.
			if (n.isLeaf()) {
				if (!n.equals(node.getRoot())) {
					File f = (File) n.getUserObject();
					if (f.isDirectory()) {
						File[] files = f.listFiles();
						boolean containsIndex = false;
						for (int i = 0; files != null && i < files.length; i++) {
							if (FILE_INDEX_NAME.equalsIgnoreCase(files[i].getName())) {
								containsIndex = true;
								break;
							}
						}
						if (!containsIndex)
							list.add(n);
					}
				}
			}
		}
		boolean result = !list.isEmpty();
		Iterator<DefaultMutableTreeNode> iterator = list.iterator();
		DefaultMutableTreeNode nParent;
		while (iterator.hasNext()) {
			n = iterator.next();
			nParent = (DefaultMutableTreeNode) n.getParent();
			if (nParent != null)
				nParent.remove(n);
		}
		// Removing a leaf can turn its parent into a new leaf, so the pass repeats until one
		// removes nothing; a/b/c with no index anywhere loses c, then b, then a.
		if (result)
			purgeTree(node);
	}

	/**
	 * Genera una cadena que representa al fichero que se indica.
	 * 
	 * @param f
	 *            Fichero al que se le va a asociar la cadena.
	 * @param fBase
	 *            Fichero base.
	 * @return Cadena que representa al fichero que se indica.
	 */
	private String getName(File f, File fBase) {
		// Yields the path relative to fBase with forward slashes and no leading separator: base
		// /app/WEB-INF/queries and file /app/WEB-INF/queries/irpf/2007 give irpf/2007. A file
		// whose path is not longer than the base keeps its full path.
		String result = f.getAbsolutePath();
		String base = fBase.getAbsolutePath();
		if (result.length() > base.length()) {
			result = result.substring(base.length());
			if (result.length() > 1 && result.startsWith("\\"))
				result = result.substring(1);
			if (result.length() < result.length() - FILE_INDEX_NAME.length() - 1)
				result = result.substring(0, result.length() - FILE_INDEX_NAME.length() - 1);
		}
		result = result.replace('\\', '/');
		if (result.length() > 1 && result.startsWith("/"))
			result = result.substring(1);
		return result;
	}

	private String getUrl(DefaultMutableTreeNode node) {
		StringBuilder sb = new StringBuilder();
		File f = (File) node.getUserObject();
		// Parameters follow in this order: estad, tema, the optional dplind1 and index_menu, then
		// lang.
		sb.append("home.jsp?estad=");
		String statName = getName(f, fBase);
		sb.append(statName);
		String name = "";
		String annoS = "";
		String[] rs = statName.split("/");
		if (rs.length > 0) {
			for (int i = 0; i < rs.length - 1; i++) {
				if (i > 0)
					name += "/";
				name += rs[i];
			}
			annoS = rs[rs.length - 1];
		}        
		sb.append(getTema(f));
		// Only for the path irpf/<year>. The comparison is on strings: 2007 sorts before 2008 and
		// gets the older menu, and 2010 passes the numeric check and gets the other one. A name
		// such as total sorts after 2008, fails parsing, and adds nothing.
		if (name.equalsIgnoreCase("irpf")) { // Se valora si el año es menor que 2008
			if (annoS.compareTo("2008") < 0)
				sb.append("&dplind1=deploy_ccaa_indice&index_menu=" +
						"[Comunidad Autónoma].[Total2].[Total]");
			else { // Se comprueba que es un valor numérico.
				try {
					Integer.parseInt(annoS);
					sb.append("&dplind1=deploy_ccaa_indice&index_menu=" +
							"[Comunidad Autónoma].[Total]");
				} catch (NumberFormatException e) {
				}
			}
		}        
		sb.append(getLocale());
		return sb.toString();
	}

	/**
	 * Without DOTALL neither pattern crosses a line end; the c:out pattern is greedy, so it
	 * removes text up to the last "/>" on that line.
	 */
	private final Pattern patternFmt =
		Pattern.compile("\\<fmt.*?\\>", Pattern.MULTILINE);
	private final Pattern patternOut =
		Pattern.compile("\\<c:out.*/\\>", Pattern.MULTILINE);

	private String getTema(File f) {
		String tema = "&tema=";
		String result = "";
		// An unreadable file yields an empty builder, which skips parsing and leads to the
		// directory-name fallback below.
		StringBuilder sb = JspReader.read(new File(f, FILE_INDEX_NAME));
		Matcher matcher = patternFmt.matcher(sb);
		// The fmt tags and c:out elements are stripped from the text before it reaches the XML
		// parser.
		sb = new StringBuilder(matcher.replaceAll(""));
		matcher = patternOut.matcher(sb);
		sb = new StringBuilder(matcher.replaceAll(""));
		if (sb.length() > 0) {
			try {
				Document document = JDomReader.read(sb);
				Iterator<?> it = document.getDescendants(new ElementFilter("estadistica"));
				Element eEstat = null;
				// Only the first estadistica element in document order is used.
				while (it.hasNext()) {
					eEstat = (Element) it.next();
					break;
				}
				if (eEstat != null) {
					Attribute aTema = eEstat.getAttribute("tema");
					if (aTema != null)
						result = tema + aTema.getValue();
				}
			} catch (Exception e) {
				// When parsing fails, a context init parameter named tema_ plus the first path
				// segment (tema_irpf for irpf/2007) takes precedence; if it is absent, the
				// fallback below applies.
				String name = getName(f, fBase);
				String[] rs = name.split("/");
				if (rs.length > 0 && contexto != null) {
					String salida = contexto.getInitParameter("tema_" + rs[0]);
					if (salida != null)
						return tema + salida;
				}
			}
		}
		// Without a tema attribute, the first path segment becomes the topic, e.g. &tema=irpf.
		if (result.length() == 0) {
			String name = getName(f, fBase);
			String[] rs = name.split("/");
			if (rs.length > 0)
				result = tema + rs[0];
		}
		return result;
	}

	private String getLocale() {
		// Falls back to Spanish when no locale was given.
		if (locale != null)
			return "&lang=" + locale; 
		return "&lang=es";
	}

	public static void main(String[] args) {
	}
}
