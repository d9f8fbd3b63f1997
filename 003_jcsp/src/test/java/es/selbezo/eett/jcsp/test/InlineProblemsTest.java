package es.selbezo.eett.jcsp.test;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The first commit's tests on the inline problems of ReaderProvider, with the solver shared as
 * TestJCsp sets it up.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ TestHeuristic.class, TestRows.class })
public class InlineProblemsTest {

	@BeforeClass
	public static void setUp() {
		TestJCsp.getJCspValidate();
	}
}
