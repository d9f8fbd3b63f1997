/*
 * Runs the command-line programs end to end: each test writes problem files into a temporary
 * folder, starts a separate JVM there, and then checks the files and console output it leaves
 * behind. run and main start programs on the test class path, while java takes any class path, so
 * the cluster test can also start the MPJ Express daemon and starter. The constant tables and the
 * cube and fourDimensions builders produce inputs in the header-then-cells format, and the
 * expected solutions are derived by hand from those tables.
 */
package es.selbezo.eett.jcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the programs as their users do, each in a JVM of its own started in a fresh folder.
 */
public class MainTest {

	/**
	 * Header "2\n2 3\n" gives two dimensions of sizes 2 and 3; index 0 holds the totals, so
	 * indices run 0..2 by 0..3. Cell 2 2 is the only one marked u; the rest are s.
	 */
	static final String TABLE_2X3 = "2\n2 3\n"
			+ "0 0 68 68 s 0.0 100.0 0.0 0.0 0.0\n0 1 32 32 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "0 2 16 16 s 0.0 100.0 0.0 0.0 0.0\n0 3 20 20 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "1 0 38 38 s 0.0 100.0 0.0 0.0 0.0\n1 1 18 18 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "1 2 10 10 s 0.0 100.0 0.0 0.0 0.0\n1 3 10 10 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "2 0 30 20 s 0.0 100.0 0.0 0.0 0.0\n2 1 14 14 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "2 2  6  6 u 0.0 100.0 2.9 8.8 0.0\n2 3 10 10 s 0.0 100.0 2.9 8.8 0.0\n";

	/** A 2x2 table as explicit cells and equations: a + b = t, c + d = u, a + c = v. */
	static final String EXPLICIT = "0\n7\n"
			+ "a 6 6 u 0.0 100.0 2.0 3.0 0.0\nb 10 10 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "c 14 14 s 0.0 100.0 0.0 0.0 0.0\nd 10 10 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "t 16 16 s 0.0 100.0 0.0 0.0 0.0\nu 24 24 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "v 20 20 s 0.0 100.0 0.0 0.0 0.0\n"
			+ "3\n0 3 : t (-1) a (1) b (1)\n0 3 : u (-1) c (1) d (1)\n0 3 : v (-1) a (1) c (1)\n";

	/**
	 * The suppressed cells are 1 2, 1 3, 2 2 and 2 3, whose values in TABLE_2X3 are 10 + 10 + 6 +
	 * 10 = 36, matching both loss lines.
	 */
	static final String SOLUTION_2X3 = "#Total information lost (weight): 36\n"
			+ "#Total information lost (value): 36\n1 2 =1.0\n1 3 =1.0\n2 2 =1.0\n2 3 =1.0\n";

	/**
	 * JUnit creates a new root for each test and deletes it afterwards, so no output leaks from
	 * one test into another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Under Maven surefire the test JVM's own java.class.path may not list the test and main
	 * classes, so the child JVM gets surefire's list when it is set.
	 */
	static final String CLASS_PATH = System.getProperty("surefire.test.class.path",
			System.getProperty("java.class.path"));

	/** Debian's MPJ Express runtime (its daemon and starter) and the libraries that it needs. */
	static final String MPJ = "/usr/share/mpj/lib/*:/usr/share/java/log4j-1.2.jar:/usr/share/java/commons-io.jar:"
			+ "/usr/share/java/commons-codec.jar";

	static String run(File dir, String mainClass, String... args) throws IOException, InterruptedException {
		return java(dir, CLASS_PATH, mainClass, args);
	}

	/**
	 * stderr is merged into stdout so that a single stream carries all output, and the return
	 * value is everything the child printed.
	 */
	static String java(File dir, String classPath, String mainClass, String... args)
			throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", classPath, mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The stream is read to its end before waitFor; if the child filled an undrained pipe it
		// would block and waitFor would never return.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// The exit code is ignored; tests judge a run only by its output and files.
		p.waitFor();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static String main(File dir, String... args) throws IOException, InterruptedException {
		return run(dir, "es.selbezo.eett.jcsp.Main", args);
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Creating the parent folders lets names such as "in/b.csp" or "h/t.heur" be written directly.
	 */
	File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void solvesOneProblemByBranchAndCut() throws Exception {
		write("t.csp", TABLE_2X3);
		main(folder.getRoot(), "-f", "t.csp", "-o", "out", "-e", "err", "-l", "run.log");
		assertEquals(SOLUTION_2X3, read(new File(folder.getRoot(), "out/t.sol")));
		assertTrue(new File(folder.getRoot(), "out/t.heur").exists());
		String log = read(new File(folder.getRoot(), "run.log"));
		assertTrue(log, log.contains("t.csp") && log.contains("B&C"));
	}

	/** The README's cluster run: MPJ Express' daemon starts the master (rank 0) and a slave. */
	@Test(timeout = 120000)
	public void clusterMasterAndSlaveLoseWhatOneProcessLoses() throws Exception {
		// The fixed seed makes the single-process run and the cluster run solve the same 4x4x4
		// table.
		write("c.csp", cube(4, 1));
		main(folder.getRoot(), "-f", "c.csp", "-o", "single");
		Process daemon = new ProcessBuilder("java", "-cp", MPJ, "runtime.daemon.MPJDaemon", "40055")
				.redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "daemon.log")).start();
		try {
			// Gives the daemon time to start listening on port 40055 before MPJRun connects to it.
			Thread.sleep(2000);
			// The machines file is resolved against the test JVM's working directory, not the
			// temporary folder, and the child's class path adds log4j for the program run under
			// MPJ.
			String log = java(folder.getRoot(), MPJ, "runtime.starter.MPJRun", "-np", "2", "-dev", "niodev",
					"-machinesfile", new File("lib/mpj/conf/machines").getAbsolutePath(),
					"-Dlog4j.defaultInitOverride=true", "-cp", CLASS_PATH + ":/usr/share/java/log4j-1.2.jar",
					"es.selbezo.eett.jcsp.Main", "-c", "0", "-f", "c.csp", "-o", "cluster");
			assertTrue(log, log.contains("CLUSTER setIdCluster:1/2") && log.contains("Master finished")
					&& !log.contains("Exception"));
			String[] single = read(new File(folder.getRoot(), "single/c.sol")).split("\n");
			String[] cluster = read(new File(folder.getRoot(), "cluster/c.sol")).split("\n");
			assertTrue(single[1], single[0].startsWith("#Total") && single[1].startsWith("#Total"));
			// Only the two loss lines are compared, because different cell sets can lose the same
			// amount.
			assertEquals(single[0] + single[1], cluster[0] + cluster[1]);
		} finally {
			// The daemon is stopped even when an assertion fails, so it does not outlive the test.
			daemon.destroy();
		}
	}

	@Test
	public void solvesFourDimensionalTables() throws Exception {
		write("f.csp", fourDimensions());
		main(folder.getRoot(), "-f", "f.csp", "-o", "out");
		// each of the four equal copies loses what the 2x3 table loses
		String sol = read(new File(folder.getRoot(), "out/f.sol"));
		// 144 = 4 × 36: four copies, each losing the 36 of SOLUTION_2X3.
		assertTrue(sol, sol.startsWith("#Total information lost (weight): 144\n"));
	}

	@Test
	public void explicitCellsKeepTheirLowerLevelsAndEquivalentPrimaries() throws Exception {
		// a is protected by its lower level alone
		write("l.ecu", EXPLICIT.replace("2.0 3.0", "3.0 0.0"));
		main(folder.getRoot(), "-f", "l.ecu", "-o", "out");
		// With a's line changed to "3.0 0.0", the expected solution ends with a, b and v.
		assertTrue(read(new File(folder.getRoot(), "out/l.sol")).endsWith("a=1.0\nb=1.0\nv=1.0\n"));
		// the primary q equals p, which equals a: a is protected, and p and q with it
		write("q.ecu", EXPLICIT.replace("0\n7\na 6 6 u", "0\n9\na 6 6 s")
				.replace("3\n0 3", "p 6 6 s 0.0 100.0 0.0 0.0 0.0\nq 6 6 u 0.0 100.0 2.0 3.0 0.0\n"
						+ "5\n0 2 : a (-1) p (1)\n0 2 : p (-1) q (1)\n0 3"));
		main(folder.getRoot(), "-f", "q.ecu", "-o", "out");
		String sol = read(new File(folder.getRoot(), "out/q.sol"));
		assertTrue(sol, sol.startsWith("#Total information lost (weight): 48\n") && sol.contains("q=1.0"));
	}

	@Test
	public void heuristicMethodsWriteTheHeuristicAsSolution() throws Exception {
		write("t.csp", TABLE_2X3);
		// Under both methods the solution file must be a byte-for-byte copy of the heuristic file.
		for (String method : new String[] { "heur", "cb" }) {
			main(folder.getRoot(), "-f", "t.csp", "-o", method, "-m", method);
			assertEquals(read(new File(folder.getRoot(), method + "/t.heur")),
					read(new File(folder.getRoot(), method + "/t.sol")));
		}
	}

	@Test
	public void timeLimitCopiesTheProblemToTheExceededTimeFolder() throws Exception {
		// A 6x6x6 cube with -t 1 is used to run past the one-unit limit, so the problem is copied
		// into "late", under its name without extension.
		write("big.csp", cube(6, 1));
		main(folder.getRoot(), "-f", "big.csp", "-o", "out", "-td", "late", "-t", "1");
		assertEquals(cube(6, 1), read(new File(folder.getRoot(), "late/big")));
		// A solution file is still written after the limit is exceeded.
		assertTrue(read(new File(folder.getRoot(), "out/big.sol")).startsWith("#Total information lost (weight): "));
	}

	@Test
	public void solvesAFolderInNameOrder() throws Exception {
		write("in/b.csp", TABLE_2X3);
		write("in/a.ecu", EXPLICIT);
		write("in/notes.txt", "no problem");
		String out = main(folder.getRoot(), "-i", "in", "-o", "out", "-l", "run.log");
		assertTrue(out, out.contains("File not processed: notes.txt"));
		String log = read(new File(folder.getRoot(), "run.log"));
		// indexOf > 0 also requires a.ecu to appear at all; it must come before b.csp, even though
		// b.csp was written first.
		assertTrue(log, log.indexOf("a.ecu") > 0 && log.indexOf("a.ecu") < log.indexOf("b.csp"));
		assertEquals(SOLUTION_2X3, read(new File(folder.getRoot(), "out/b.sol")));
		// a with b in its row and the column total v: weight 6 + 10 + 20
		assertTrue(read(new File(folder.getRoot(), "out/a.sol")).endsWith("(value): 36\na=1.0\nb=1.0\nv=1.0\n"));
	}

	@Test
	public void readsTheHeuristicOfAnEarlierRun() throws Exception {
		write("t.csp", TABLE_2X3);
		// another protection of cell 2 2: its row and column through cell 1 1
		String heur = "#Total information lost (weight): 48\n#Total information lost (value): 48\n"
				+ "1 1 =1.0\n1 2 =1.0\n2 1 =1.0\n2 2 =1.0\n";
		// The weight 48 here is 18 + 10 + 14 + 6, the values of cells 1 1, 1 2, 2 1 and 2 2 in
		// TABLE_2X3.
		write("h/t.heur", heur);
		// -dh points at the folder holding the earlier heuristic; out/t.sol must reproduce it
		// exactly.
		main(folder.getRoot(), "-f", "t.csp", "-o", "out", "-m", "heur", "-dh", "h");
		assertEquals(heur, read(new File(folder.getRoot(), "out/t.sol")));
	}

	@Test
	public void helpPrintsTheUsage() throws Exception {
		write("t.csp", TABLE_2X3);
		assertTrue(main(folder.getRoot(), "-h").startsWith("Usage: Main"));
		assertTrue(main(folder.getRoot(), "-?").startsWith("Usage: Main"));
		// Giving both -f and -i prints the usage and solves nothing, so no solution file appears.
		String out = main(folder.getRoot(), "-f", "t.csp", "-i", ".", "-o", "out");
		assertTrue(out, out.contains("Usage: Main"));
		assertFalse(new File(folder.getRoot(), "out/t.sol").exists());
	}

	@Test
	public void validatesASolution() throws Exception {
		write("t.csp", TABLE_2X3);
		write("t.sol", SOLUTION_2X3);
		// Dropping cell 1 3 leaves row 2 of the table with only one suppressed inner cell besides
		// 2 2, so the validator must reject it.
		write("bad.sol", SOLUTION_2X3.replace("1 3 =1.0\n", ""));
		String out = run(folder.getRoot(), "es.selbezo.eett.jcsp.ValidateSolution", "-e", "t.csp", "-s", "t.sol");
		assertTrue(out, out.contains("The solution is valid"));
		out = run(folder.getRoot(), "es.selbezo.eett.jcsp.ValidateSolution", "-e", "t.csp", "-s", "bad.sol");
		assertTrue(out, out.contains("Primary cell left unprotected: 11 Hash: 2 2"));
		assertFalse(out, out.contains("The solution is valid"));
	}

	@Test
	public void testRunnerPrintsFailuresAndSummary() throws Exception {
		String out = run(folder.getRoot(), "es.selbezo.eett.jcsp.test.TestRunner");
		// only the tests that read the problem files missing from data/ fail
		assertTrue(out, out.contains("Numero total de fallos: 16\nSe pasaron 25 test en: "));
	}

	/** The 2x3 table repeated over two more dimensions of size 1, whose totals equal it. */
	static String fourDimensions() {
		// Header for four dimensions of sizes 1, 1, 2 and 3.
		StringBuilder sb = new StringBuilder("4\n1 1 2 3\n");
		for (int copy = 0; copy < 4; copy++) {
			// substring(6) strips the six characters "2\n2 3\n", leaving only the cell lines.
			for (String cell : TABLE_2X3.substring(6).split("\n")) {
				// copy / 2 and copy % 2 give the prefixes 0 0, 0 1, 1 0 and 1 1, the index pairs
				// of two size-1 dimensions, so each cell line is prefixed with one pair.
				sb.append(copy / 2).append(' ').append(copy % 2).append(' ').append(cell).append('\n');
			}
		}
		return sb.toString();
	}

	/** An additive n x n x n table with the small inner cells as primaries. */
	static String cube(int n, long seed) {
		// Seeded, so the same n and seed always give the same table.
		Random random = new Random(seed);
		// Index 0 in each dimension holds totals, so the array needs n + 1 slots per dimension.
		int[][][] v = new int[n + 1][n + 1][n + 1];
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= n; j++) {
				for (int k = 1; k <= n; k++) {
					// Each inner value is between 1 and 30.
					int x = 1 + random.nextInt(30);
					// Adds x to all eight combinations of 0 or the index in each dimension. For
					// example, cell (1,2,3) adds to (1,2,3), (0,2,3), (1,0,3), (1,2,0), (0,0,3),
					// (0,2,0), (1,0,0) and (0,0,0), so every total stays the sum of its cells.
					for (int a : new int[] { 0, i }) {
						for (int b : new int[] { 0, j }) {
							for (int c : new int[] { 0, k }) {
								v[a][b][c] += x;
							}
						}
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder("3\n" + n + " " + n + " " + n + "\n");
		for (int i = 0; i <= n; i++) {
			for (int j = 0; j <= n; j++) {
				for (int k = 0; k <= n; k++) {
					int x = v[i][j][k];
					// Only inner cells can be primary, and only when their value is 3 or less.
					boolean primary = i > 0 && j > 0 && k > 0 && x <= 3;
					sb.append(i + " " + j + " " + k + " " + x + " " + x + (primary ? " u 0 10000 1 2 0\n" : " s 0 10000 0 0 0\n"));
				}
			}
		}
		return sb.toString();
	}
}
