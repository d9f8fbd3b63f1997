/*
 * Extends the problem manager so each generateRows call does several steps in order. It builds
 * gamma wrappers for the primaries, inserts capacity constraints and counts subproblems that ended
 * without GLP_OPT. It then reports these counts, with a call counter, to the registered listeners.
 */
package es.selbezo.eett.jcsp;

import java.util.ArrayList;
import java.util.List;

import org.gnu.glpk.GLPK;
import org.gnu.glpk.glp_prob;

public class CspProblemManagerTest extends CspProblemManager {
	private int generateRowsCallsCounter;

	private List<CspProblemManagerTestListener> listeners = new ArrayList<>(); 

	public CspProblemManagerTest(JCsp jCsp) {
		super(jCsp);
	}
	
	@Override
	public int generateRows(glp_prob currentProblem, Double[] xSolution) {
		List<Integer> primaryList = jCsp.cspData.primaryList;
		
		List<GammaWrapper> listGamma = new ArrayList<>();
				
		int cntGeneratedRows = populateGammaWrappers(listGamma, primaryList, xSolution);
		
		insertCapacityConstraint(currentProblem, xSolution, listGamma);
		
		int badStatusCounter = 0;
		
		for(GammaWrapper gw : listGamma) {
			// A null gamma side is skipped, so each wrapper adds 0, 1 or 2 to the bad-status
			// count.
			if(gw.gammaUPL != null) {
				if(gw.uplStatus != GLPK.GLP_OPT) {
					badStatusCounter++;
				}
			}
			
			if(gw.gammaLPL != null) {
				if(gw.lplStatus != GLPK.GLP_OPT) {
					badStatusCounter++;
				}
			}
		}
		
		fireGenerateRows(cntGeneratedRows, badStatusCounter);

		// The counter rises only after listeners are notified, so the first notification reports
		// call number 0.
		generateRowsCallsCounter++;
		
		return cntGeneratedRows;
	}
	
	private void fireGenerateRows(int generatedRowsCounter, int badStatusCounter) {
		for(CspProblemManagerTestListener pml : listeners) {
			pml.generateRows(generateRowsCallsCounter, generatedRowsCounter, badStatusCounter);
		}
	}

	public void addListener(CspProblemManagerTestListener pml) {
		listeners.add(pml);
	}
}
