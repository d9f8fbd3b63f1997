/*
 * Runs the heuristic suppression pipeline on three small problems and checks each stage against
 * fixed results. Each test loads a problem into the shared JCspTest from TestJCsp and builds the
 * MIP and a second problem from it. It marks the primary cells, takes an initial heuristic
 * solution and creates the suppression problems. It then cleans the suppressions while a listener
 * checks every removal attempt against a map from call index to expected cell and result. The test
 * ends by checking the call count, the final 0/1 array and the total from getSuppressionTotal.
 */
package es.selbezo.eett.jcsp.test;

import es.selbezo.eett.jcsp.CspHeuristicManagerTest;
import es.selbezo.eett.jcsp.CspHeuristicManagerTestListener;
import es.selbezo.eett.jcsp.JCspTest;
import es.selbezo.eett.jcsp.ReaderProvider;
import es.selbezo.eett.jcsp.Stopwatch;
import es.selbezo.eett.jcsp.Suppression;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Every test works on the static jcsp instance, so a test sees whatever state the previous test
 * left on it.
 */
public class TestHeuristic {

	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public final Stopwatch stopwatch = new Stopwatch();

	/**
	 * read p_2x3 set problem and check the heuristic suppression before and after cleaning
	 */
	@Test
	public void testInitialHeuristic_2x3() {

		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_2x3);

		// Set by the suite's @BeforeClass. If this class runs alone the field is null, and the
		// NullPointerException from initVariables is caught below and reported through
		// Assert.fail.
		JCspTest jcsp = TestJCsp.jcsp;
		try {
			// Called before readProblem on the shared instance, so every test starts its own
			// problem from this point.
			jcsp.initVariables();
			jcsp.readProblem(reader);

			jcsp.problemManager.buildMIP();
			jcsp.attackerProblem = jcsp.getAttacker().buildAttacker(jcsp.getGlp_prob(), jcsp.cspData, 1);

			// Sized ncell+1 so cell numbers index the array directly; p_2x3 has 12 cells, so the
			// array has 13 slots, matching the expected array below.
			jcsp.xSol = new Double[jcsp.cspData.ncell+1];

			Suppression suppression = new Suppression(jcsp.cspData);
			suppression.populatePrimarySup(jcsp.xSol);

			CspHeuristicManagerTest heurMang = (CspHeuristicManagerTest) jcsp.getCspHeuristicManager();
			heurMang.setCspProblem(jcsp.getGlp_prob());

			Double[] sup = new Double[jcsp.cspData.ncell+1] ;
			Double[] c   = new Double[jcsp.cspData.ncell+1] ;
			// sup receives the same primary marks as xSol, while c is filled separately by the
			// manager.
			suppression.populatePrimarySup(sup);

			heurMang.initializeCValues(c);
			// Returns one 0/1 value per cell; here cells 7, 8, 11 and 12 are suppressed, and 11 is
			// the problem's only primary cell.
			Double[] initialSuppression = heurMang.getHeuristicMIPSolution(sup, c);
			// position 0 is unused, cells are numbered from 1
			Double[] expected = { null, 0., 0., 0., 0., 0., 0., 1., 1., 0., 0., 1., 1.};

			Assert.assertEquals("Suppression size ", expected.length, initialSuppression.length);
			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
			}

			// Asserting the same values again after this call shows that creating the suppression
			// problems leaves the array unchanged.
			heurMang.createSuppressionProblems(initialSuppression);

			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
			}

			// check AbstractCspHeuristicManagerTestListener

			AbstractCspHeuristicManagerTestListener listerner = new AbstractCspHeuristicManagerTestListener() {

				// Within this body, expected names the inherited Map, which shadows the local
				// Double[] expected. counter is the zero-based index of the removal attempt; any
				// index missing from the map fails at once.
				@Override
				public void checkRemoveKeySUP(int counter,int key, boolean result) {
					callCounter++;
					Assert.assertEquals("checkRemoveKeySUP "+" no found callCounter "+callCounter,true,expected.containsKey(counter));

					if (expected.containsKey(counter)) {
						Assert.assertEquals("checkRemoveKeySUP key:", expected.get(counter).key, key);
						Assert.assertEquals("checkRemoveKeySUP result: ", expected.get(counter).result, result);
					}
				}

			};
			// Registered before cleanSuppressions so that every removal attempt during cleaning
			// reaches checkRemoveKeySUP.
			heurMang.addListener(listerner);


			// The three calls try cells 12, 8 and 7: every suppressed cell except primary 11. All
			// are expected to fail, so cleaning leaves all four cells suppressed.
			listerner.expected.put(0,new CallCounterHelper(12,false));
			listerner.expected.put(1,new CallCounterHelper(8,false));
			listerner.expected.put(2,new CallCounterHelper(7,false));

			initialSuppression = heurMang.cleanSuppressions(initialSuppression);

			// With the containsKey check, this forces exactly as many callbacks as map entries, so
			// no expected attempt can be skipped.
			Assert.assertEquals("checkRemoveKeySUP counter "+listerner.expected.size(),listerner.expected.size(),listerner.callCounter);

			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
			}


			double zMax = suppression.getSuppressionTotal(initialSuppression);
			Assert.assertEquals("zMax ", new Double(36), new Double(zMax));


		} catch (Exception e) {
			// Only Exception is caught, so an AssertionError from a failed assert propagates
			// unchanged and skips the reset below.
			Assert.fail(e.getLocalizedMessage());
		}
		// Drops the manager that this test cast and gave a listener. The reset only runs when the
		// try block completes.
		jcsp.heuristicManager=null;
	}


	/**
	 * read problem simple5x5Repeticiones
	 */
	@Test
	public void testInitialHeuristicSimple5x5Repeticiones() {

		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.simple5x5Repeticiones);

		JCspTest jcsp = TestJCsp.jcsp;
		try {
			jcsp.initVariables();
			jcsp.readProblem(reader);

			jcsp.problemManager.buildMIP();
			jcsp.attackerProblem = jcsp.getAttacker().buildAttacker(jcsp.getGlp_prob(), jcsp.cspData, 1);

			jcsp.xSol = new Double[jcsp.cspData.ncell+1];

			Suppression suppression = new Suppression(jcsp.cspData);
			suppression.populatePrimarySup(jcsp.xSol);

			CspHeuristicManagerTest heurMang = (CspHeuristicManagerTest) jcsp.getCspHeuristicManager();
			heurMang.setCspProblem(jcsp.getGlp_prob());

			Double[] sup = new Double[jcsp.cspData.ncell+1] ;
			Double[] c   = new Double[jcsp.cspData.ncell+1] ;
			suppression.populatePrimarySup(sup);

			heurMang.initializeCValues(c);
			Double[] initialSuppression = heurMang.getHeuristicMIPSolution(sup, c);
			// 29 slots for 28 cells. Cell 27 is a primary cell, yet the heuristic returns 0 for
			// it, while 2, 3, 17 and 18 are 1.
			Double[] expected={null,0.,1.,1.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,1.,1.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.};

			Assert.assertEquals("Suppression size ", expected.length, initialSuppression.length);
			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
			}

			heurMang.createSuppressionProblems(initialSuppression);

			// check AbstractCspHeuristicManagerTestListener

			AbstractCspHeuristicManagerTestListener listerner = new AbstractCspHeuristicManagerTestListener() {

				@Override
				public void checkRemoveKeySUP(int counter,int key, boolean result) {
					callCounter++;
					Assert.assertEquals("checkRemoveKeySUP "+" no found callCounter "+callCounter,true,expected.containsKey(counter));

					if (expected.containsKey(counter)) {
						Assert.assertEquals("checkRemoveKeySUP key:", expected.get(counter).key, key);
						Assert.assertEquals("checkRemoveKeySUP result: ", expected.get(counter).result, result);
					}
				}

			};
			heurMang.addListener(listerner);

			// Tries 17, 3 and 2, the suppressed cells other than primary 18. All fail, so the
			// array is unchanged after cleaning.
			listerner.expected.put(0,new CallCounterHelper(17,false));
			listerner.expected.put(1,new CallCounterHelper(3,false));
			listerner.expected.put(2,new CallCounterHelper(2,false));

			initialSuppression = heurMang.cleanSuppressions(initialSuppression);
			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Post clear Suppression pos= "+i,expected[i],initialSuppression[i]);
			}
			Assert.assertEquals("checkRemoveKeySUP counter "+listerner.expected.size(),listerner.expected.size(),listerner.callCounter);


			// 8 + 12 + 13 + 5 for cells 2, 3, 17 and 18, plus 5 for cell 27, which is equivalent
			// to 18 and so suppressed with it.
			double zMax = suppression.getSuppressionTotal(initialSuppression);
			Assert.assertEquals("zMax ", new Double(43), new Double(zMax));


		} catch (Exception e) {
			Assert.fail(e.getLocalizedMessage());
		}
		jcsp.heuristicManager=null;
	}



	/**
	 * read p_3x3x3 set problem and check the heuristic suppression before and after cleaning
	 */
	@Test
	public void testInitialHeuristic_3x3x3() {

		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_3x3x3);

		JCspTest jcsp = TestJCsp.jcsp;
		try {
			jcsp.initVariables();
			jcsp.readProblem(reader);

			jcsp.problemManager.buildMIP();
			jcsp.attackerProblem = jcsp.getAttacker().buildAttacker(jcsp.getGlp_prob(), jcsp.cspData, 1);

			jcsp.xSol = new Double[jcsp.cspData.ncell+1];

			Suppression suppression = new Suppression(jcsp.cspData);
			suppression.populatePrimarySup(jcsp.xSol);

			CspHeuristicManagerTest heurMang = (CspHeuristicManagerTest) jcsp.getCspHeuristicManager();
			heurMang.setCspProblem(jcsp.getGlp_prob());

			Double[] sup = new Double[jcsp.cspData.ncell+1] ;
			Double[] c   = new Double[jcsp.cspData.ncell+1] ;
			suppression.populatePrimarySup(sup);

			heurMang.initializeCValues(c);
			Double[] initialSuppression = heurMang.getHeuristicMIPSolution(sup, c);
			// 65 slots for 64 cells. Twenty cells are 1, including primaries 50 and 54.
			Double[] expected = { null, 0., 0., 0., 0., 0., 0., 1., 1., 0., 0., 1., 1.,
					0., 0., 0., 0., 0., 1., 1., 1., 1., 1., 0., 1., 1., 0., 1.,
					0., 0., 0., 0., 0., 0., 0., 0., 0., 0., 0., 0.,
					0., 0., 0., 0., 0., 0., 0., 0., 0., 0.,
					1., 1., 1., 1., 1., 1., 0., 1., 0., 0., 1., 0., 0., 0., 0.};


			for (int i=0;i< initialSuppression.length;i++) {
				Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
			}


			heurMang.createSuppressionProblems(initialSuppression);

			// check AbstractCspHeuristicManagerTestListener

			AbstractCspHeuristicManagerTestListener listerner = new AbstractCspHeuristicManagerTestListener() {

				@Override
				public void checkRemoveKeySUP(int counter,int key, boolean result) {
					callCounter++;
					Assert.assertEquals("checkRemoveKeySUP "+" no found callCounter "+callCounter,true,expected.containsKey(counter));

					if (expected.containsKey(counter)) {
						Assert.assertEquals("checkRemoveKeySUP key:", expected.get(counter).key, key);
						Assert.assertEquals("checkRemoveKeySUP result: ", expected.get(counter).result, result);
					}
				} };
				heurMang.addListener(listerner);

				// Eighteen attempts, one for each of the 18 suppressed non-primary cells, in the
				// manager's own order rather than by cell number. All are expected to fail.
				listerner.expected.put(0,new CallCounterHelper(19,false));
				listerner.expected.put(1,new CallCounterHelper(25,false));
				listerner.expected.put(2,new CallCounterHelper(18,false));
				listerner.expected.put(3,new CallCounterHelper(11,false));
				listerner.expected.put(4,new CallCounterHelper(20,false));
				listerner.expected.put(5,new CallCounterHelper(27,false));
				listerner.expected.put(6,new CallCounterHelper(8,false));
				listerner.expected.put(7,new CallCounterHelper(21,false));
				listerner.expected.put(8,new CallCounterHelper(22,false));
				listerner.expected.put(9,new CallCounterHelper(52,false));
				listerner.expected.put(10,new CallCounterHelper(24,false));
				listerner.expected.put(11,new CallCounterHelper(60,false));
				listerner.expected.put(12,new CallCounterHelper(57,false));
				listerner.expected.put(13,new CallCounterHelper(12,false));
				listerner.expected.put(14,new CallCounterHelper(53,false));
				listerner.expected.put(15,new CallCounterHelper(55,false));
				listerner.expected.put(16,new CallCounterHelper(51,false));
				listerner.expected.put(17,new CallCounterHelper(7,false));


				initialSuppression = heurMang.cleanSuppressions(initialSuppression);

				for (int i=0;i< initialSuppression.length;i++) {
					Assert.assertEquals("Suppression pos= "+i,expected[i],initialSuppression[i]);
				}

				Assert.assertEquals("checkRemoveKeySUP counter "+listerner.expected.size(),listerner.expected.size(),listerner.callCounter);


				double zMax = suppression.getSuppressionTotal(initialSuppression);
				Assert.assertEquals("zMax ", new Double(4813), new Double(zMax));


			} catch (Exception e) {
				Assert.fail(e.getLocalizedMessage());
			}
			jcsp.heuristicManager=null;

		}

		/**
		 * Inner, non-static class holding one expected callback: the cell key passed to
		 * checkRemoveKeySUP and its boolean result.
		 */
		class CallCounterHelper {
			int key;
			boolean result;

			/**
			 * Private, but still reachable from the enclosing test methods that build the
			 * expectations.
			 */
			private CallCounterHelper(int key, boolean result) {
				super();
				this.key = key;
				this.result = result;
			}
		}


		/**
		 * Base for the per-test anonymous listeners, each of which supplies checkRemoveKeySUP.
		 */
		abstract class AbstractCspHeuristicManagerTestListener implements CspHeuristicManagerTestListener {

			/**
			 * Keyed by the zero-based attempt index that cleanSuppressions reports, and filled by
			 * each test after the listener is registered.
			 */
			Map<Integer,CallCounterHelper> expected = new HashMap<Integer, TestHeuristic.CallCounterHelper>();
			/**
			 * Starts at 0 and is incremented by each override before its checks, so it counts
			 * every callback, including unexpected ones.
			 */
			int callCounter;

			/**
			 * Solution notifications are ignored; only removal attempts are checked.
			 */
			@Override
			public void heuristicSolution(int zWeight, int zVal, double zMax) {
			}

		}
	}
