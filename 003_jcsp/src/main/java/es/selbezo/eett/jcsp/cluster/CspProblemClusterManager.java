/*
 * Cluster base for cut generation. generateRows with a primary list fills GammaWrappers for the
 * listed primaries through populateGammaWrappers, adds the capacity rows to the given problem,
 * reports bad statuses and returns the generated-row count.
 */
package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.JCsp;

import java.util.ArrayList;
import java.util.List;

import org.gnu.glpk.glp_prob;

/**
 * Clase extendida para gestionar los problemas al usar un cluster de máquinas.
 */
public abstract class CspProblemClusterManager extends CspProblemManager {

	public CspProblemClusterManager(JCsp jcsp) {
		super(jcsp);
	}
	
	public int generateRows(glp_prob currentProblem, Double[] xSolution, List<Integer> primaryList ) {
		List<GammaWrapper> listGamma = new ArrayList<GammaWrapper>();
		int cntGeneratedRows = populateGammaWrappers(listGamma, primaryList, xSolution);
		insertCapacityConstraint(currentProblem, xSolution, listGamma);
		printBadStatus(listGamma);
		return cntGeneratedRows;
		
	}

	@Override
	protected void printBadStatus(List<GammaWrapper> listGamma) {
		// Only node 0 prints the bad-status report, so other nodes running the same code stay
		// silent.
		if (jCsp.setting.getIdCluster() == 0) {
			super.printBadStatus(listGamma);
		}
	}
	
}
