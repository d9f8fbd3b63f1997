/*
 * Builds a throwaway CVS repository and a Jetty-run copy of the web app, then calls CVSUpdate over
 * HTTP and checks which files land in the app folder. start runs once before the tests. It clears
 * earlier runs, imports a small tree as module JRubikWeb_V1_1, serves the repository through socat
 * and cvs pserver, copies the two web files and starts Jetty. stop shuts both down. The setup
 * needs rm, cvs, chmod and socat on the path.
 */
package es.selbezo.eett.jcvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet as Jetty runs it, checking out of Debian's cvs served as a pserver on this machine
 * (CVSROOT is set by the build to 127.0.0.1:24010 and target/cvsrepo).
 */
public class CVSUpdateServletTest {

	/**
	 * Shared by all tests and shut down in stop(); app is the web app root the servlet checks out
	 * into.
	 */
	static Process pserver;
	static Server jetty;
	static File app;

	/**
	 * Runs a command in dir with the test's own console and fails the setup on any non-zero exit
	 * code.
	 */
	static void exec(File dir, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@BeforeClass
	public static void start() throws Exception {
		File target = new File("target").getAbsoluteFile();
		File repo = new File(target, "cvsrepo");
		File work = new File(target, "cvswork");
		// Removes the repository, work tree and app of any earlier run so that every run starts
		// empty.
		exec(target, "rm", "-rf", repo.getPath(), work.getPath(), new File(target, "cvsapp").getPath());
		exec(target, "cvs", "-d", repo.getPath(), "init");
		// any password for anon, working as nobody
		write(new File(repo, "CVSROOT/passwd"), "anon::nobody\n");
		write(new File(work, "WEB-INF/queries/irpf/2007/indice_xml.jsp"),
				"<%@ page contentType=\"text/xml\" %>\n<estadistica tema=\"renta\">\n</estadistica>\n");
		// Files of statistic irpf/2007 and tema renta spread over the folders a checkout fills,
		// plus docs/otra, which neither failing request may bring in.
		write(new File(work, "WEB-INF/classes/irpf/2007/consulta.properties"), "q=1\n");
		write(new File(work, "docs/irpf/notas.txt"), "notas\n");
		write(new File(work, "img/irpf/logo.txt"), "logo\n");
		write(new File(work, "Temas/renta/tema.txt"), "tema\n");
		write(new File(work, "docs/otra/notas.txt"), "otra\n");
		// The tree is imported with the vendor tag eett and release tag start; -Q silences cvs.
		exec(work, "cvs", "-Q", "-d", repo.getPath(), "import", "-m", "test", "JRubikWeb_V1_1", "eett", "start");
		// The pserver works as nobody, so the repository must be writable by everyone for its lock
		// files.
		exec(target, "chmod", "-R", "a+rwX", repo.getPath());
		// socat listens on the port named in CVSROOT and forks one cvs pserver per connection;
		// --allow-root admits only this repository.
		pserver = new ProcessBuilder("socat", "TCP-LISTEN:24010,bind=127.0.0.1,reuseaddr,fork",
				"EXEC:cvs -f --allow-root=" + repo.getPath() + " pserver").inheritIO().start();

		// The app folder carries the module's name.
		app = new File(target, "cvsapp/JRubikWeb_V1_1");
		for (String name : new String[] { "indexDebug.jsp", "WEB-INF/web.xml" }) {
			Path to = app.toPath().resolve(name);
			Files.createDirectories(to.getParent());
			Files.copy(Paths.get("src/main/webapp", name), to, StandardCopyOption.REPLACE_EXISTING);
		}
		// Port 0 lets the system pick a free port, which get() reads back from the connector.
		jetty = new Server(0);
		WebAppContext context = new WebAppContext(app.getPath(), "/");
		// Annotation scanning is added before the jetty-web.xml step, so servlets declared by
		// annotation get registered.
		Configuration.ClassList.setServerDefault(jetty).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
		jetty.setHandler(context);
		jetty.start();
		Thread.sleep(500); // the pserver's socket
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		pserver.destroy();
	}

	static HttpURLConnection get(String path) throws IOException {
		int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so the tests can see the 302 and its Location header.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	@Test
	public void checksOutTheStatisticAndListsItInTheDebugIndex() throws Exception {
		HttpURLConnection c = get("/CVSUpdate?estadistica=irpf&anno=2007&tema=renta");
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/indexDebug.jsp"));
		for (String name : new String[] { "WEB-INF/queries/irpf/2007/indice_xml.jsp",
				"WEB-INF/classes/irpf/2007/consulta.properties", "docs/irpf/notas.txt", "img/irpf/logo.txt",
				"Temas/renta/tema.txt" }) {
			assertTrue(name, new File(app, name).isFile());
		}
		InputStream in = get("/indexDebug.jsp").getInputStream();
		// The \A delimiter makes next() return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("home.jsp?estad=irpf/2007&tema=renta"));
		assertTrue(page, page.contains("CVSUpdate?estadistica=irpf&anno=2007&tema=renta"));
	}

	@Test
	public void checksNothingOutWithAParameterMissingOrOutsideTheModule() throws Exception {
		// One request lacks anno and the other gives .. as anno; both still redirect to the debug
		// index.
		for (String query : new String[] { "estadistica=otra&tema=renta", "estadistica=otra&anno=..&tema=renta" }) {
			HttpURLConnection c = get("/CVSUpdate?" + query);
			assertEquals(302, c.getResponseCode());
			assertTrue(c.getHeaderField("Location").endsWith("/indexDebug.jsp"));
		}
		// docs/otra exists in the repository, so its absence shows that nothing was checked out.
		assertFalse(new File(app, "docs/otra").exists());
	}
}
