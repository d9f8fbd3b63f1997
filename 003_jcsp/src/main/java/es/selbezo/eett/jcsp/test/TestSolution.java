/*
 * Regression tests that run the shared solver from TestJCsp on named problem files and check the
 * objective values it reaches. Each test gets a Reader from ReaderProvider, calls jcsp.solve, then
 * reads zWeight and zVal from jcsp.cspData and passes cspData, the problem manager and the
 * solution xSol to jcspValidate.solve, expecting 0. All tests except the two Limpia ones first
 * register a listener on the heuristic manager, so the intermediate heuristic solution is also
 * checked while solve runs, before the final values. The solver and validator are static and
 * shared, so every assertion reads whatever state the test's own solve left behind.
 */
package es.selbezo.eett.jcsp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.eett.jcsp.CspHeuristicManagerTest;
import es.selbezo.eett.jcsp.CspHeuristicManagerTestAdapter;
import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.JCspTest;
import es.selbezo.eett.jcsp.JCspValidate;
import es.selbezo.eett.jcsp.ReaderProvider;
import es.selbezo.eett.jcsp.Stopwatch;

import java.io.IOException;
import java.io.Reader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Holds no per-test state of its own: every value it checks lives in the shared solver objects
 * taken from TestJCsp.
 */
public class TestSolution {

	/**
	 * Shared solver; its cspData and xSol are overwritten by each solve, so assertions must read
	 * them only after the solve of the same test.
	 */
	private static JCspTest jcsp;

	/**
	 * Checker applied both to the final solution and to the heuristic one; every test expects it
	 * to return 0.
	 */
	private static JCspValidate jcspValidate;

	/**
	 * Fetched once for the whole class in initializeVars and passed unchanged to every validation
	 * call.
	 */
	private static CspProblemManager pm;

	/**
	 * Reassigned before each test, so the anonymous listeners, which read this static field, reach
	 * the manager of the solve currently running.
	 */
	private static CspHeuristicManagerTest heurMang;

	/**
	 * JUnit rule around each test; it is an instance field so that every test method gets its own
	 * Stopwatch.
	 */
	@Rule
	public final Stopwatch stopwatch = new Stopwatch();

	/**
	 * Inicializa las variables estatica componentes necesarias para los test
	 */
	
	@BeforeClass
	public static void initializeVars() {

		// Reuses the instances built by TestJCsp instead of creating new ones, so the solver setup
		// is shared between both test classes.
		jcsp = TestJCsp.jcsp;
		jcspValidate = TestJCsp.jcspValidate;
		pm = jcsp.getCspProblemManager();
		// The cast assumes the solver was configured with the test variant of the heuristic
		// manager, which is the only one exposing addListener and getInitialSuppression.
		heurMang = (CspHeuristicManagerTest) jcsp.getCspHeuristicManager();
	}

	/**
	 * Each solve drops its managers, so every test registers its listeners on the manager that
	 * its own solve will use, and none of an earlier test stays.
	 */
	@Before
	public void getHeuristicManager() {
		heurMang = (CspHeuristicManagerTest) jcsp.getCspHeuristicManager();
	}

	
	/**
	 * Test de limpia_1 en formato ecu
	 *
	 */
	@Test
	public void testLimpia_1csp() {
		// Problem files are looked up by name, and case matters for the lookup: this test asks for
		// "Limpia_1.ecu" while the next asks for "limpia_2.ecu".
		Reader reader = ReaderProvider.getProblem("Limpia_1.ecu");
		// Only this test checks the reader before solving; the others hand it to solve directly.
		assertNotNull(reader);
		try {
			// No listener is registered here, so only the final result is checked.
			jcsp.solve(reader);
			
			// Both objective values are expected to equal 986 for this problem.
			assertEquals("Limpia_1.csp sol zWeight", 986, this.jcsp.cspData.zWeight);
			assertEquals("Limpia_1.csp sol zVal", 986, this.jcsp.cspData.zVal);
			// Validation runs after the asserted values, against the same cspData and the solution
			// vector xSol produced by this solve.
			assertEquals("Limpia_1.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			// An IOException from reading the problem becomes a test failure carrying its message
			// rather than an error.
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void testLimpia_2csp() {
		Reader reader = ReaderProvider.getProblem("limpia_2.ecu");
		
		try {
			jcsp.solve(reader);
			
			// Only zWeight is checked for this problem; zVal is not asserted.
			assertEquals("Limpia_2.csp sol zWeight", 135850, this.jcsp.cspData.zWeight);
			assertEquals("Limpia_2.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test100x2csp() {
		Reader reader = ReaderProvider.getProblem("100x2.csp");
		
		try {
			// The listener must be added before solve, because heuristicSolution is called during
			// the solve; adding it afterwards would leave those assertions unchecked.
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// The expected value is a long literal, so the int argument is widened and
					// assertEquals(long, long) compares them exactly.
					assertEquals("100x2.csp heuristic zWeight", 2883L, zWeight);
					assertEquals("100x2.csp heuristic zVal", 2911L, zVal);
					// Boxing both sides as Double makes assertEquals compare objects with
					// Double.equals, an exact comparison with no tolerance; here zMax must be
					// exactly 2883.0, the same as zWeight.
					assertEquals("100x2.csp heuristic zMax", new Double(2883.0), new Double(zMax));
					// Validates the heuristic's starting suppression from getInitialSuppression,
					// not xSol, which at this point need not hold the final solution yet.
					assertEquals("100x2.csp Validate", 0L, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			// Solving moves from 2883 at the heuristic stage to 2842 at the end; zVal moves from
			// 2911 to 2870, so the gap zVal minus zWeight stays 28 in both stages.
			jcsp.solve(reader);
			
			// The final zWeight is expected to be strictly below the heuristic one for this
			// problem, so the search after the heuristic must improve it.
			assertEquals("100x2.csp sol zWeight", 2842, this.jcsp.cspData.zWeight);
			assertEquals("100x2.csp sol zVal", 2870, this.jcsp.cspData.zVal);
			assertEquals("100x2.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test100x3csp() {
		Reader reader = ReaderProvider.getProblem("100x3.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// For this problem the heuristic result is already the final one: 1017 and
					// 1048 are asserted in both stages.
					assertEquals("100x3.csp heuristic zWeight", 1017, zWeight);
					assertEquals("100x3.csp heuristic zVal", 1048, zVal);
					assertEquals("100x3.csp heuristic zMax", new Double(1017.0), new Double(zMax));
					assertEquals("100x3.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			// Equal to the heuristic values, so a change that alters the later search but keeps
			// the heuristic would still pass here only if the search does not worsen it.
			assertEquals("100x3.csp sol zWeight", 1017, this.jcsp.cspData.zWeight);
			assertEquals("100x3.csp sol zVal", 1048, this.jcsp.cspData.zVal);
			assertEquals("100x3.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	
	
	
	@Test
	public void test100x20csp() {
		Reader reader = ReaderProvider.getProblem("100x20.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// Passes ints as expected values elsewhere and longs here; both resolve to
					// assertEquals(long, long).
					assertEquals("100x20.csp heuristic zWeight", 1469L, zWeight);
					assertEquals("100x20.csp heuristic zVal", 1674L, zVal);
					assertEquals("100x20.csp heuristic zMax", new Double(1469.0), new Double(zMax));
					assertEquals("100x20.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			assertEquals("100x20.csp sol zWeight", 1469, this.jcsp.cspData.zWeight);
			assertEquals("100x20.csp sol zVal", 1674, this.jcsp.cspData.zVal);
			assertEquals("100x20.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test2x10x10csp() {
		Reader reader = ReaderProvider.getProblem("2x10x10.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// zWeight and zVal are equal at both stages for this problem: 5849 after the
					// heuristic, 5682 at the end.
					assertEquals("2x10x10.csp heuristic zWeight", 5849L, zWeight);
					assertEquals("2x10x10.csp heuristic zVal", 5849L, zVal);
					assertEquals("2x10x10.csp heuristic zMax", new Double(5849.0), new Double(zMax));
					assertEquals("2x10x10.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			// A drop of 167 from the heuristic's 5849.
			assertEquals("2x10x10.csp sol zWeight", 5682, this.jcsp.cspData.zWeight);
			assertEquals("2x10x10.csp sol zVal", 5682, this.jcsp.cspData.zVal);
			assertEquals("2x10x10.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test50x40csp() {
		Reader reader = ReaderProvider.getProblem("50x40.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// zMax is not checked for this problem, unlike the tests whose zMax equals
					// zWeight.
					assertEquals("50x40.csp heuristic zWeight", 699L, zWeight);
					assertEquals("50x40.csp heuristic zVal", 896L, zVal);
					assertEquals("50x40.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			// Both values fall by 57 from the heuristic stage: 699 to 642 and 896 to 839.
			assertEquals("50x40.csp sol zWeight", 642, this.jcsp.cspData.zWeight);
			assertEquals("50x40.csp sol zVal", 839, this.jcsp.cspData.zVal);
			assertEquals("50x40.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test182x60csp() {
		Reader reader = ReaderProvider.getProblem("182x60.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					assertEquals("182x60.csp heuristic zWeight", 403L, zWeight);
					// zVal is far larger than zWeight here (186743 against 403), so the two
					// objectives are asserted separately and cannot stand in for each other.
					assertEquals("182x60.csp heuristic zVal", 186743L, zVal);
					assertEquals("182x60.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			assertEquals("182x60.csp sol zWeight", 403, this.jcsp.cspData.zWeight);
			assertEquals("182x60.csp sol zVal", 186743, this.jcsp.cspData.zVal);
			assertEquals("182x60.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	
	@Test
	public void test3x3x3x3csp() {
		Reader reader = ReaderProvider.getProblem("3x3x3x3.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// Equal weights and values again; the final solve must bring 8231 down to
					// 7612.
					assertEquals("3x3x3x3.csp heuristic zWeight", 8231L, zWeight);
					assertEquals("3x3x3x3.csp heuristic zVal", 8231L, zVal);
					assertEquals("3x3x3x3.csp heuristic zMax", new Double(8231.0), new Double(zMax));
					assertEquals("3x3x3x3.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			assertEquals("3x3x3x3.csp sol zWeight", 7612, this.jcsp.cspData.zWeight);
			assertEquals("3x3x3x3.csp sol zVal", 7612, this.jcsp.cspData.zVal);
			assertEquals("3x3x3x3.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void test3x4x5csp() {
		Reader reader = ReaderProvider.getProblem("3x4x5.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// Heuristic 6928 against a final 5678, a drop of 1250.
					assertEquals("3x4x5.csp heuristic zWeight", 6928L, zWeight);					
					assertEquals("3x4x5.csp heuristic zVal", 6928L, zVal);
					assertEquals("3x4x5.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			assertEquals("3x4x5.csp sol zWeight", 5678, this.jcsp.cspData.zWeight);					
			assertEquals("3x4x5.csp sol zVal", 5678, this.jcsp.cspData.zVal);
			assertEquals("3x4x5.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void testdalecsp() {
		Reader reader = ReaderProvider.getProblem("dale.csp");
		
		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// As with 182x60, the values stay the same between the heuristic and the final
					// solution.
					assertEquals("dale.csp heuristic zWeight", 256L, zWeight);					
					assertEquals("dale.csp heuristic zVal", 11792L, zVal);
					assertEquals("dale.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);
			
			assertEquals("dale.csp sol zWeight", 256, this.jcsp.cspData.zWeight);					
			assertEquals("dale.csp sol zVal", 11792, this.jcsp.cspData.zVal);
			assertEquals("dale.csp Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}

	@Test
	public void test740x328ecu() {
		Reader reader = ReaderProvider.getProblem("740x328.ecu");

		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// Only zWeight and validity are checked at the heuristic stage for this
					// problem.
					assertEquals("740x328.ecu heuristic zWeight", 1456L, zWeight);					
					assertEquals("740x328.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);

			// The final zWeight of 1425 is 31 below the heuristic's 1456.
			assertEquals("740x328.ecu sol zWeight", 1425, this.jcsp.cspData.zWeight);
			assertEquals("740x328.ecu Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}

	@Test
	public void test3897Cells_3281Ecu() {
		Reader reader = ReaderProvider.getProblem("3897Cells_3281Ecu.ecu");

		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// The heuristic must reach exactly 43538; the final result is 20 lower, at
					// 43518.
					assertEquals("3897Cells_3281Ecu heuristic zWeight", 43538L, zWeight);					
					assertEquals("3897Cells_3281Ecu heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
				}
			});
			
			jcsp.solve(reader);

			assertEquals("3897Cells_3281Ecu sol zWeight", 43518, this.jcsp.cspData.zWeight);					
			assertEquals("3897Cells_3281Ecu Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}

	@Test
	public void test2646_cells_861equationsecu() {
		Reader reader = ReaderProvider.getProblem("2646_cells_861equations.ecu");

		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// Unlike the other tests, this heuristic check is an upper bound: any zWeight
					// up to 1731555 passes, so a better heuristic does not break it.
					assertTrue("2646_cells_861equations.ecu heuristic zWeight", new Integer(1731555).intValue() >= zWeight);					
					assertEquals("2646_cells_861equations.ecu heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
					
					
				}
			});
			
			jcsp.solve(reader);

			// The final value is exact even though the heuristic one is bounded: 1730296 is 1259
			// below the bound.
			assertEquals("2646_cells_861equations.ecu sol zWeight", 1730296, this.jcsp.cspData.zWeight);					
			assertEquals("2646_cells_861equations.ecu Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}

	@Test
	public void test1000csp() {
		Reader reader = ReaderProvider.getProblem("1000.csp");

		try {
			this.heurMang.addListener(new CspHeuristicManagerTestAdapter() {

				@Override
				public void heuristicSolution(int zWeight, int zVal, double zMax) {
					// The largest relative improvement among these tests: 17704 after the
					// heuristic, 12734 at the end.
					assertEquals("1000.csp heuristic zWeight", 17704L, zWeight);					
					assertEquals("1000.csp heuristic Validate", 0, TestSolution.jcspValidate.solve(TestSolution.jcsp.cspData, TestSolution.pm, TestSolution.heurMang.getInitialSuppression()));
					
				}
			});
			
			jcsp.solve(reader);

			assertEquals("1000.csp sol zWeight", 12734, this.jcsp.cspData.zWeight);					
			// Same validation as the other tests; only its message text lacks the problem name.
			assertEquals("Validate", 0, this.jcspValidate.solve(this.jcsp.cspData, this.pm, this.jcsp.xSol));
		} catch (IOException e) {
			fail(e.getLocalizedMessage());
		}
	}
}
