/*
 * Checks how ExpandDeploy turns a two-level deploy index into PDF links and XInclude lines,
 * crossing each entry of the first deploy with the link of the second.
 */
package es.selbezo.eett.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpandDeployTest {

	/**
	 * The first deploy lists Andalucía [A] and Aragón [B]; the second lists only Hombres [H].
	 */
	static final String DEPLOY = "<indice>"
			+ "<deploy numDeploy=\"1\"><ul>"
			+ "<li><a href=\"expand_deploy_pdf.jsp?deploy1=ccaa&amp;paramDeploy1=[A]\">Andalucía</a></li>"
			+ "<li><a href=\"expand_deploy_pdf.jsp?deploy1=ccaa&amp;paramDeploy1=[B]\">Aragón</a></li>"
			+ "</ul></deploy>"
			+ "<deploy numDeploy=\"2\"><ul>"
			+ "<li><a href=\"expand_deploy_pdf.jsp?deploy2=sexo&amp;paramDeploy2=[H]\">Hombres</a></li>"
			+ "</ul></deploy></indice>";

	@Test
	public void expandsTheSecondDeployUnderEachEntryOfTheFirst() {
		String result = ExpandDeploy.expand(DEPLOY, "t", 1, 0);
		// The second deploy's link, moved to jrubik_pdf.jsp, with paramDeploy1 taken from each
		// first-level entry.
		String link = "jrubik_pdf.jsp?deploy2=sexo&paramDeploy2=[H]&paramDeploy1=";
		assertTrue(result, result.contains("<a href=\"\">Aragón</a>"));
		assertTrue(result, result.contains("href=\"" + link.replace("&", "&amp;") + "[B]&amp;idrel=2\" idrel=\"t_2\""));
		// After the page-break marker comes one xi:include per first-level entry, with idrel
		// numbered from 1 in entry order.
		assertEquals("<?hard-pagebreak?>\n"
				+ "\n<xi:include encoding=\"ISO-8859-1\" href=\"" + link.replace("&", "&amp;") + "[A]&amp;idrel=1\"/>"
				+ "\n<xi:include encoding=\"ISO-8859-1\" href=\"" + link.replace("&", "&amp;") + "[B]&amp;idrel=2\"/>",
				result.substring(result.indexOf("<?hard-pagebreak?>")));
	}

	@Test
	public void marksThePageBreaksWithMoreThanOneTableAPage() {
		String result = ExpandDeploy.expand(DEPLOY, "t", 2, 0);
		// With 2 as the third argument, entries 1 and 2 share a page: the first carries
		// pageBreakOff=1 and the second 0.
		assertTrue(result, result.endsWith("[A]&amp;idrel=1&amp;pageBreakOff=1\"/>\n<xi:include encoding=\"ISO-8859-1\" href=\""
				+ "jrubik_pdf.jsp?deploy2=sexo&amp;paramDeploy2=[H]&amp;paramDeploy1=[B]&amp;idrel=2&amp;pageBreakOff=0\"/>"));
	}
}
