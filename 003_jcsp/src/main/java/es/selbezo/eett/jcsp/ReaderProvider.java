/*
 * Supplies problem descriptions as character streams: three built-in problems are assembled line
 * by line in memory and returned as StringReaders, and any other problem is read from a classpath
 * resource. The two static getProblem overloads are the entry points; each builds a throwaway
 * ReaderProvider and calls one private builder, so calls share no state. Callers get the raw,
 * unparsed text and are responsible for reading and closing the Reader. No parsing or validation
 * of the text happens here.
 */
package es.selbezo.eett.jcsp;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * The Class ReaderProvider.
 */
public class ReaderProvider {

	/**
	 * Gets the problem.
	 *
	 * @param probem
	 *            the probem
	 * @return the problem
	 */
	public static final Reader getProblem(PROBLEM probem) {
		// Switching on a null argument throws NullPointerException before any case is tried. Each
		// case returns directly, so there is no fall-through between constants.
		switch (probem) {
		case p_2x3:
			return new ReaderProvider().get2x3();
		case simple5x5Repeticiones:
			return new ReaderProvider().getSimple5x5Repeticiones();
		case p_3x3x3:
			return new ReaderProvider().get_3x3x3();
		}
		// The compiler needs a return after an enum switch with no default branch; since all three
		// PROBLEM constants have a case, this is reached only if a constant is added to PROBLEM
		// without a matching case.
		return null;
	}

	/**
	 * Gets the problem.
	 *
	 * @param name
	 *            the name of the problem resource
	 * @return the problem
	 */
	public static final Reader getProblem(String name) {
		// Unlike the enum overload, the text here comes from a resource rather than from code, so
		// the name must match a resource that exists under the data folder.
		return new ReaderProvider().getFileProblem(name);
	}

	/**
	 * Gets the problem from a resource under "data/".
	 *
	 * @param name
	 *            the name of the problem resource
	 * @return the problem
	 */
	private Reader getFileProblem(String name) {
		// The relative name is resolved against this class's package, so the lookup is for
		// es/selbezo/eett/jcsp/data/<name> on the classpath. If no such resource exists,
		// getResourceAsStream returns null and the InputStreamReader constructor throws
		// NullPointerException. The bytes are decoded with the platform default charset.
		return new InputStreamReader(getClass().getResourceAsStream("data/" + name));
	}

	/**
	 * Gets the 2x3 problem.
	 *
	 * @return the problem
	 */
	private Reader get2x3() {
		StringBuilder sb = new StringBuilder();
		// The first line holds 2 and the second holds two values, 2 and 3. Each following row
		// begins with two index columns, the first ranging 0 to 2 and the second 0 to 3, which
		// gives 3 × 4 = 12 rows in lexicographic order.
		sb.append("2\n");
		sb.append("2 3\n");
		sb.append("0 0 68 68 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("0 1 32 32 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("0 2 16 16 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("0 3 20 20 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("1 0 38 38 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("1 1 18 18 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("1 2 10 10 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("1 3 10 10 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("2 0 30 20 s 0.0 100.0 0.0 0.0 0.0\n");
		sb.append("2 1 14 14 s 0.0 100.0 0.0 0.0 0.0\n");
		// This is the only row flagged u. It and the row below are the only ones with nonzero
		// eighth and ninth columns (2.9 and 8.8). The doubled spaces before the 6s mean the text
		// has to be split on runs of whitespace.
		sb.append("2 2  6  6 u 0.0 100.0 2.9 8.8 0.0\n");
		sb.append("2 3 10 10 s 0.0 100.0 2.9 8.8 0.0\n");
		return new StringReader(sb.toString());
	}

	/**
	 * Gets the simple 5x5 problem with repetitions.
	 *
	 * @return the problem
	 */
	private Reader getSimple5x5Repeticiones() {
		StringBuilder sb = new StringBuilder();
		// Unlike the other two built-in problems, this text opens with 0 and then a single count,
		// 28, followed by exactly 28 rows numbered 0 to 27 in the first column. The blank source
		// lines only group the appends and add nothing to the text.
		sb.append("0\n");
		sb.append("28\n");
		sb.append("     0             20             20 s 0            3150 0              0             0.0\n");
		sb.append("     1              8              8 s 0            3150 0              0             0.0\n");

		sb.append("     2             12             12 s 0            3150 0              0             0.0\n");
		sb.append("     3             22             22 s 0            3150 0              0             0.0\n");
		sb.append("     4             62             62 s 0            3150 0              0             0.0\n");

		sb.append("     5             50             50 s 0            3150 0              0             0.0\n");
		sb.append("     6             19             19 s 0            3150 0              0             0.0\n");
		sb.append("     7             17             17 s 0            3150 0              0             0.0\n");
		sb.append("     8             30             30 s 0            3150 0              0             0.0\n");
		sb.append("     9            116            116 s 0            3150 0              0             0.0\n");

		sb.append("    10             10             10 s 0            3150 0              0             0.0\n");
		sb.append("    11             22             22 s 0            3150 0              0             0.0\n");

		sb.append("    12             32             32 s 0            3150 0              0             0.0\n");
		sb.append("    13             12             12 s 0            3150 0              0             0.0\n");
		sb.append("    14             76             76 s 0            3150 0              0             0.0\n");

		sb.append("    15              9              9 s 0            3150 0              0             0.0\n");
		sb.append("    16             13             13 s 0            3150 0              0             0.0\n");

		// Rows 17 and 26 are the only ones flagged u, and the only ones with 2 rather than 0 in
		// their eighth column.
		sb.append("    17              5              5 u 0            3150 0              2             0.0\n");
		sb.append("    18             34             34 s 0            3150 0              0             0.0\n");
		sb.append("    19             61             61 s 0            3150 0              0             0.0\n");

		sb.append("    20             89             89 s 0            3150 0              0             0.0\n");
		sb.append("    21             62             62 s 0            3150 0              0             0.0\n");
		sb.append("    22             66             66 s 0            3150 0              0             0.0\n");
		sb.append("    23             98             98 s 0            3150 0              0             0.0\n");
		sb.append("    24            315            315 s 0            3150 0              0             0.0\n");

		sb.append("    25             62             62 s 0            3150 0              0             0.0\n");
		sb.append("    26              5              5 u 0            3150 0              2             0.0\n");
		sb.append("    27             62             62 s 0            3150 0              0             0.0\n");

		// After the rows comes a count, 17, matching the seventeen lines that follow. Each line
		// has the form 0 N : followed by N pairs of a row number and a parenthesised coefficient.
		// The first pair carries -1 and the rest carry 1; for example, 0 2 : 17 (-1) 26 (1) lists
		// two pairs.
		sb.append("17\n");
		sb.append("0 5 : 20 (-1) 0 (1) 5 (1) 10 (1) 15 (1) \n");
		sb.append("0 5 : 4 (-1) 0 (1) 1 (1) 2 (1) 3 (1) \n");
		// All the pieces are literals, so the concatenation is joined at compile time into one
		// line. The line lists 17 pairs, 24 with -1 and sixteen others with 1, which matches its
		// count field of 17.
		sb.append("0 17 : 24 (-1) 0 (1) 1 (1) 2 (1) 3 (1) 5 (1) " + "6 (1) 7 (1) 8 (1) 10 (1) 11 (1) 12 (1) 13 (1) "
				+ "15 (1) 16 (1) 17 (1) 18 (1) \n");
		sb.append("0 5 : 21 (-1) 1 (1) 6 (1) 11 (1) 16 (1)\n");
		// Trailing spaces vary between lines (two here, none on the line above), so a line must
		// not be split on single spaces or read as fixed-width.
		sb.append("0 5 : 25 (-1) 1 (1) 6 (1) 11 (1) 16 (1)  \n");
		sb.append("0 5 : 22 (-1) 2 (1) 7 (1) 12 (1) 17 (1) \n");
		sb.append("0 5 : 23 (-1) 3 (1) 8 (1) 13 (1) 18 (1) \n");
		sb.append("0 5 : 24 (-1) 4 (1) 9 (1) 14 (1) 19 (1) \n");
		sb.append("0 5 : 9 (-1) 5 (1) 6 (1) 7 (1) 8 (1) \n");
		sb.append("0 2 : 17 (-1) 26 (1) \n");
		sb.append("0 5 : 14 (-1) 10 (1) 11 (1) 12 (1) 13 (1) \n");
		sb.append("0 5 : 19 (-1) 15 (1) 16 (1) 17 (1) 18 (1) \n");
		sb.append("0 5 : 24 (-1) 20 (1) 21 (1) 22 (1) 23 (1)\n");
		sb.append("0 2 : 25 (-1) 27 (1) \n");
		sb.append("0 5 : 24 (-1) 20 (1) 25 (1) 22 (1) 23 (1) \n");
		sb.append("0 2 : 25 (-1) 21 (1) \n");
		sb.append("0 2 : 27 (-1) 25 (1) \n");

		return new StringReader(sb.toString());
	}

	/**
	 * Gets the 3x3x3 problem.
	 *
	 * @return the problem
	 */
	private Reader get_3x3x3() {
		StringBuilder sb = new StringBuilder();
		// Same layout as the 2x3 problem with one more dimension: 3, then 3 3 3, then rows with
		// three index columns each ranging 0 to 3. That gives 4 × 4 × 4 = 64 rows in lexicographic
		// order.
		sb.append("3\n");
		sb.append("3 3 3\n");
		sb.append("0 0 0 3804.00 3804 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 0 1 1465.00 1465 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 0 2 1454.00 1454 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 0 3 885.00 885 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 1 0 617.00 617 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 1 1 216.00 216 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 1 2 20.00 20 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 1 3 381.00 381 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 2 0 1335.00 1335 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 2 1 791.00 791 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 2 2 520.00 520 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 2 3 24.00 24 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 3 0 1852.00 1852 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 3 1 458.00 458 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 3 2 914.00 914 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("0 3 3 480.00 480 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 0 0 2042.00 2042 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 0 1 662.00 662 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 0 2 888.00 888 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 0 3 492.00 492 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 1 0 242.00 242 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 1 1 214.00 214 s 0.00 10000.00 0.00 0.00 0.00\n");
		// Every row flagged z has 0 in both its fourth and fifth columns, and no row with those
		// zeros is flagged otherwise.
		sb.append("1 1 2 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 1 3 28.00 28 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 2 0 795.00 795 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 2 1 402.00 402 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 2 2 393.00 393 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 2 3 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 3 0 1005.00 1005 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 3 1 46.00 46 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 3 2 495.00 495 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("1 3 3 464.00 464 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 0 0 1700.00 1700 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 0 1 801.00 801 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 0 2 546.00 546 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 0 3 353.00 353 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 1 0 353.00 353 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 1 1 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 1 2 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 1 3 353.00 353 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 2 0 516.00 516 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 2 1 389.00 389 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 2 2 127.00 127 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 2 3 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 3 0 831.00 831 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 3 1 412.00 412 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 3 2 419.00 419 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("2 3 3 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 0 0 62.00 62 s 0.00 10000.00 0.00 0.00 0.00\n");
		// The two rows flagged u, at (3,0,1) and (3,1,1), are the only ones with nonzero ninth and
		// tenth columns (1.00 and 2.00).
		sb.append("3 0 1 2.00 2 u 0.00 10000.00 1.00 2.00 0.00\n");
		sb.append("3 0 2 20.00 20 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 0 3 40.00 40 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 1 0 22.00 22 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 1 1 2.00 2 u 0.00 10000.00 1.00 2.00 0.00\n");
		sb.append("3 1 2 20.00 20 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 1 3 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 2 0 24.00 24 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 2 1 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 2 2 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 2 3 24.00 24 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 3 0 16.00 16 s 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 3 1 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 3 2 0.00 0 z 0.00 10000.00 0.00 0.00 0.00\n");
		sb.append("3 3 3 16.00 16 s 0.00 10000.00 0.00 0.00 0.00\n");
		return new StringReader(sb.toString());
	}

	/**
	 * The Enum PROBLEM.
	 */
	public static enum PROBLEM {

		/** The p_2x3. */
		p_2x3,
		/** The simple5x5 repeticiones. */
		simple5x5Repeticiones,
		/** The p_3x3x3. */
		p_3x3x3;
	}
}
