/*
 * Builds a text dump of a servlet session's String attributes, leaving out those whose names start
 * with any of a fixed set of prefixes. The dump is logged at error level on the log4j root logger
 * and also returned. A second method pulls the MDX text out of an OLAP model stored in the session
 * and logs and returns it the same way.
 */
package es.selbezo.eett.misc;

import com.tonbeller.jpivot.mondrian.MondrianMdxQuery;
import com.tonbeller.jpivot.tags.OlapModelProxy;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class Debug {

  /**
   * Delegates with a null caption, which the two-argument version turns into an empty string.
   */
  public static String print(HttpSession session) {
    return print(session, null);
  }

  public static String print(HttpSession session, String caption) {
    if (caption == null) {
      caption = "";
    }
    Enumeration<?> atrNames = session.getAttributeNames();
    StringBuilder sb = new StringBuilder();
    sb.append("\n\nStart Debug-------------- " + caption + " --------------------------");
    while (atrNames.hasMoreElements()) {
      Object name = atrNames.nextElement();
      Object value = session.getAttribute(name.toString());
      // Only non-null String values are printed, so attributes holding other objects are skipped
      // whatever their name.
      if (value != null && value instanceof String) {
        // A name is printed only if it starts with none of these prefixes; for example an
        // attribute "lang" with value "es" adds "name: lang\t value:  es", while "query01" is left
        // out by the "query" prefix.
        if ((name.toString().startsWith("home") == false)
            && (name.toString().startsWith("xsl_index_menu") == false)
            && (name.toString().startsWith("xsl_index") == false)
            && (name.toString().startsWith("xsl_titulo") == false)
            && (name.toString().startsWith("transformada_tabla") == false)
            && (name.toString().startsWith("javax.servlet.jsp") == false)
            && (name.toString().startsWith("table") == false)
            && (name.toString().startsWith("toolbar") == false)
            && (name.toString().startsWith("query") == false)
            && (name.toString().startsWith("chart") == false)
            && (name.toString().startsWith("title") == false)
            && (name.toString().startsWith("chartform") == false)
            && (name.toString().startsWith("navi") == false)
            && (name.toString().startsWith("com.tonbeller.wcf.bookmarks.BookmarkManager") == false)
            && (name.toString().startsWith("requestSynchronizer") == false)
            && (name.toString().startsWith("com.tonbeller.wcf.utils.XmlUtils") == false)
            && (name.toString().startsWith("print") == false)
            && (name.toString().startsWith("com.tonbeller.wcf.controller.RequestContextFactory") == false)
            && (name.toString().startsWith("printform") == false)
            && (name.toString().startsWith("com.tonbeller.wcf.token.RequestToken") == false)
            && (name.toString().startsWith("mdxedit") == false)
            && (name.toString().startsWith("sortform") == false)) {
          String msg = "\nname: " + name + "\t value:  " + value.toString();
          sb.append(msg);
        }
      }
    }
    sb.append("\n\nEnd Debug-------------- " + caption + " --------------------------");
    // The same text is both written to the root logger and returned to the caller.
    org.apache.log4j.Logger.getRootLogger().error(sb.toString());
    return sb.toString();
  }

  public static String printQuery(HttpSession session, String queryID) {
    // queryID must name an OlapModelProxy attribute; a missing one ends in a NullPointerException
    // and another type in a ClassCastException.
    OlapModelProxy query01 = (OlapModelProxy) session.getAttribute(queryID);
    MondrianMdxQuery mdxQuery = (MondrianMdxQuery) query01.getExtension("mdxQuery");
    String mdx = "";
    // Without an "mdxQuery" extension nothing is logged and an empty string is returned.
    if (mdxQuery != null) {
      mdx = mdxQuery.getMdxQuery();
      org.apache.log4j.Logger.getRootLogger().error(mdx);
    }
    return mdx;
  }

}
