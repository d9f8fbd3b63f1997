/*
 * JUnit tests that solve sample problems with the shared solver from TestJCsp and check the
 * row-generation callbacks it reports. Each test builds a listener holding a map from callback
 * index to expected row count. It registers the listener on the solver's problem manager, runs
 * solve on the problem reader, and then compares the number of counted callbacks with the map's
 * size.
 */
package es.selbezo.eett.jcsp.test;

import es.selbezo.eett.jcsp.CspProblemManagerTest;
import es.selbezo.eett.jcsp.CspProblemManagerTestListener;
import es.selbezo.eett.jcsp.JCspTest;
import es.selbezo.eett.jcsp.ReaderProvider;
import es.selbezo.eett.jcsp.Stopwatch;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class TestRows  {

	@Rule
	public final Stopwatch stopwatch = new Stopwatch();
	
	@Test
	public void testRowGen2x3(){

		// The solver is a static field of TestJCsp, so every test here reuses the same instance.
		JCspTest jcsp = TestJCsp.jcsp;
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_2x3);

		try 
		{
			AbstractCspProblemManagerTestListener listerner = new AbstractCspProblemManagerTestListener() {
				
				@Override
				public void generateRows(int generateRowsCallsCounter, int cntGeneratedRows, int badStatusCounter) {
					// Counting comes before the assertions, so an unexpected call index fails at
					// once, while missing callbacks are caught by the count check after solve.
					callCounter++;
					Assert.assertEquals("generateRows badStatusCounter ", 0L,badStatusCounter );
					Assert.assertEquals("generateRowsCallsCounter  no found ", true, expected.containsKey(generateRowsCallsCounter));
					if(expected.containsKey(generateRowsCallsCounter))
					{
						Assert.assertNotNull(expected.get(generateRowsCallsCounter));
						Assert.assertEquals("generateRows", (int)expected.get(generateRowsCallsCounter), cntGeneratedRows);
					}
				}
			};
			// The 2x3 problem should give exactly one callback, index 0, reporting 2 generated
			// rows.
			listerner.expected.put(0, 2);
			
			CspProblemManagerTest pm = (CspProblemManagerTest)jcsp.getCspProblemManager();
			pm.addListener(listerner);

			jcsp.solve(reader);

			// This passes only when the callback count equals the number of expected entries, here
			// one.
			Assert.assertEquals("callCounter", listerner.expected.size(), listerner.callCounter);
		} catch (Exception e) {
			// Only Exceptions reach here; failed assertions are Errors and propagate out of the
			// listener and solve unchanged.
			Assert.fail(e.getLocalizedMessage());
		}
		
	}
	
	@Test
	public void testRowGenSimple5x5Repeticiones(){

		JCspTest jcsp = TestJCsp.jcsp;
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.simple5x5Repeticiones);

		try 
		{
			AbstractCspProblemManagerTestListener listerner = new AbstractCspProblemManagerTestListener() {
				
				@Override
				public void generateRows(int generateRowsCallsCounter, int cntGeneratedRows, int badStatusCounter) {
					callCounter++;
					Assert.assertEquals("generateRows badStatusCounter ", 0L,badStatusCounter );
					Assert.assertEquals("generateRowsCallsCounter  no found ", true, expected.containsKey(generateRowsCallsCounter));
					if(expected.containsKey(generateRowsCallsCounter))
					{
						Assert.assertNotNull(expected.get(generateRowsCallsCounter));
						Assert.assertEquals("generateRows", (int)expected.get(generateRowsCallsCounter), cntGeneratedRows);
					}
				}
			};
			// Two callbacks are expected, indexes 0 and 1, each reporting one row.
			listerner.expected.put(0, 1);
			listerner.expected.put(1, 1);
			
			CspProblemManagerTest pm = (CspProblemManagerTest)jcsp.getCspProblemManager();
			pm.addListener(listerner);

			jcsp.solve(reader);

			Assert.assertEquals("callCounter", listerner.expected.size(), listerner.callCounter);
		} catch (Exception e) {
			Assert.fail(e.getLocalizedMessage());
		}
		
	}

	@Test
	public void testRowGen3x3x3(){

		JCspTest jcsp = TestJCsp.jcsp;
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_3x3x3);

		try 
		{
			AbstractCspProblemManagerTestListener listerner = new AbstractCspProblemManagerTestListener() {
				
				@Override
				public void generateRows(int generateRowsCallsCounter, int cntGeneratedRows, int badStatusCounter) {
					
					// The bad status check runs on every callback, including those after the
					// ninth.
					Assert.assertEquals("generateRows badStatusCounter ", 0L,badStatusCounter );
					
					// only the first 9 calls are checked
					if(callCounter < 9)
					{				
						callCounter++;
						Assert.assertEquals("generateRowsCallsCounter  no found ", true, expected.containsKey(generateRowsCallsCounter));
						if(expected.containsKey(generateRowsCallsCounter))
						{
							Assert.assertNotNull(expected.get(generateRowsCallsCounter));
							Assert.assertEquals("generateRows", (int)expected.get(generateRowsCallsCounter), cntGeneratedRows);
						}
					}
				}
			};
			// Calls 0 through 7 each yield 4 rows and call 8 yields none, so the map has 9
			// entries, matching the cap on callCounter.
			listerner.expected.put(0, 4);
			listerner.expected.put(1, 4);
			listerner.expected.put(2, 4);
			listerner.expected.put(3, 4);
			listerner.expected.put(4, 4);
			listerner.expected.put(5, 4);
			listerner.expected.put(6, 4);
			listerner.expected.put(7, 4);
			listerner.expected.put(8, 0);
			
			CspProblemManagerTest pm = (CspProblemManagerTest)jcsp.getCspProblemManager();
			pm.addListener(listerner);

			jcsp.solve(reader);

			// Because callCounter stops at 9, this holds whenever solve issues at least nine
			// callbacks.
			Assert.assertEquals("callCounter", listerner.expected.size(), listerner.callCounter);
		} catch (Exception e) {
			Assert.fail(e.getLocalizedMessage());
		}		
	}	

	/**
	 * Base for the anonymous listeners: it keeps the expected map and counter as package-visible
	 * fields, so a test fills the map before solve and reads the counter afterwards, while each
	 * subclass supplies generateRows.
	 */
	abstract class AbstractCspProblemManagerTestListener implements CspProblemManagerTestListener
	{
		Map<Integer, Integer> expected = new HashMap<Integer, Integer>(); 
		int callCounter;
	}	
}
