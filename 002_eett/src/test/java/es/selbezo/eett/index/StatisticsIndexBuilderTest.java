/*
 * Checks the HTML index that StatisticsIndexBuilder builds from the WEB-INF/queries tree: which
 * folders become entries, the links they carry, and the extra CVSUpdate links of the debug form.
 * Each index file is written under a temporary root, and the servlet context resolves paths
 * against that root.
 */
package es.selbezo.eett.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsIndexBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The file is written in ISO-8859-1, so the ñ of consumo_año is stored as a single byte.
	 */
	void index(String path, String text) throws Exception {
		File f = new File(folder.getRoot(), "WEB-INF/queries/" + path + "/indice_xml.jsp");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	ServletContext context() {
		// Only getRealPath is answered, resolving its path under the temporary root; every other
		// ServletContext call returns null.
		return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getRealPath")) {
							return new File(folder.getRoot(), (String) args[0]).getPath();
						}
						return null;
					}
				});
	}

	@Test
	public void listsEveryFolderWithAnIndex() throws Exception {
		index("irpf/2007", "<%@ page %>\n<estadistica tema=\"renta\">\n</estadistica>\n");
		index("iva", "<estadistica>\n");
		index("iva/2010", "<estadistica tema=\"consumo_año\"/>\n");
		// A folder with no indice_xml.jsp, which must not appear in the index.
		new File(folder.getRoot(), "WEB-INF/queries/iva/vacio").mkdirs();

		String html = StatisticsIndexBuilder.build("en", context(), false);
		assertTrue(html, html.contains("<a href=\"home.jsp?estad=irpf/2007&tema=renta"
				+ "&dplind1=deploy_ccaa_indice&index_menu=[Comunidad Autónoma].[Total2].[Total]&lang=en\">2007</a>"));
		assertTrue(html, html.contains("<a href=\"home.jsp?estad=iva/2010&tema=consumo_año&lang=en\">2010</a>"));
		// a year folder is one entry, not a heading over its own link
		assertFalse(html, html.matches("(?s).*<li>2007\\s*\n.*"));
		assertFalse(html, html.contains("vacio") || html.contains("CVSUpdate"));

		// With the last flag true, CVSUpdate links are added; there are two for the three index
		// files.
		html = StatisticsIndexBuilder.build(null, context(), true);
		assertTrue(html, html.contains("<a href=\"CVSUpdate?estadistica=irpf&anno=2007&tema=renta\">"));
		// Splitting on the link text gives one more piece than there are links.
		assertEquals(2, html.split("CVSUpdate\\?").length - 1);
	}
}
