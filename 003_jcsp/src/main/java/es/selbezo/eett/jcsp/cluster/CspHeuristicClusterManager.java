/*
 * Cluster variant of the suppression heuristic. Node 0 runs the inherited initial heuristic, while
 * every other node builds its own starting suppression and the suppression problems it will check.
 * The parent's removal test is routed to checkRemoveKeySUPCluster, which subclasses implement with
 * their own messaging. checkSupPrimary is the per-cell test they can use: it reshapes the
 * inherited probSupUPL and probSupLPL problems for the current sup and solves them by simplex.
 */
package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.CspHeuristicManager;
import es.selbezo.eett.jcsp.JCsp;
import es.selbezo.eett.jcsp.Messages;
import es.selbezo.eett.jcsp.Suppression;
import es.selbezo.eett.jcsp.TimeFormatter;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.glp_smcp;

/**
 * Extiende de la clase de heuristica para realizar el proceso en un cluster.
 */
public abstract class CspHeuristicClusterManager extends CspHeuristicManager {

	private static Logger logger = LogManager.getLogger("CspHeuristicClusterManager");
	

	public CspHeuristicClusterManager(JCsp jcsp) {
		super(jcsp);
	}


	@Override
	protected boolean checkRemoveKeySUP(Double[] sup, int key) {
		return checkRemoveKeySUPCluster(sup, key);
	}


	@Override
	public double initialHeuristic() throws IOException {
		// Cluster id 0 takes the parent path; any other id goes through initialHeuristicSlave,
		// whose return value is always 0.
		if (setting.getIdCluster() == 0) {
			return super.initialHeuristic();
		} else {
			return initialHeuristicSlave();
		}
		
	}
	

	public double initialHeuristicSlave() throws IOException {
		// Heuristica para partir de una instancia y obtener una solucion 
		// inicial.
		// Partimos de todas las celdas publicas sin suprimir.

		Suppression suppression = new Suppression(jcsp.cspData);

		final Double[] sup = new Double[jcsp.cspData.ncell + 1];
		final Double[] c = new Double[jcsp.cspData.ncell + 1];
		suppression.populatePrimarySup(sup);

		// Coste de la funcion objetivo: cero para las primarias, el peso
		// para el resto
		for (int i = 1; i <= jcsp.cspData.ncell; i++) {
			// Primary cells, with status 'u', get cost 0 in the MIP; every other cell costs its
			// weight w.
			if (jcsp.cspData.status[i] == 'u') {
				c[i] = 0.0;
			} else {
				c[i] = new Double(jcsp.cspData.w[i]);
			}
		}
		
		
		initialSuppression = sup;
		String name = setting.getNameInputFileWithoutExtension() + ".heur"; //$NON-NLS-1$
		File sal = new File(setting.getHeuristicDirectory(), name);
		// A stored file named after the input plus .heur in the heuristic directory is reused only
		// when heuristic files are enabled and the file exists; otherwise the solution comes from
		// getHeuristicMIPSolution with the primary sup and the costs c.
		if (setting.isHeuristicFile() && sal.exists()) {
			initialSuppression = readHeuristic(sal);
		} else {
			//asignamos supersolución
			initialSuppression = getHeuristicMIPSolution(sup, c);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(Messages.getString("CspHeuristicManager.timeBeforeCleaning", TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval()))); //$NON-NLS-1$
		}
		
		// The suppression problems are built from whichever solution was chosen, and the slave
		// returns 0 rather than an objective value.
		createSuppressionProblems(initialSuppression);
		return 0;
	}



	protected abstract boolean checkRemoveKeySUPCluster(Double[] sup, int key);


	boolean checkSupPrimary(Double[] sup, int primaryCell) {
	    glp_smcp parm = new glp_smcp();
	    GLPK.glp_init_smcp(parm);
	    parm.setObj_ul(jcsp.cspData.upl[primaryCell]);
	    parm.setMsg_lev(GLPK.GLP_MSG_OFF);

	    double y_max = 0.0;
	    double y_min = 0.0;
	
	    // The UPL problem is solved when the cell has an upper or a sliding requirement, and y_max
	    // is the value reached by column primaryCell. Example: val 10 with upl 2 needs y_max of at
	    // least 12 minus the 1e-05 tolerance, or false is returned.
	    if (jcsp.cspData.upl[primaryCell] > 1e-05 || jcsp.cspData.spl[primaryCell] > 1e-05) {
	        jcsp.getAttacker().modifySuppressionProblem(sup, jcsp.cspData, primaryCell, probSupUPL);
	
	        GLPK.glp_simplex(probSupUPL, parm);
	    
	        y_max = GLPK.glp_get_col_prim(probSupUPL, primaryCell);
	
	        // Comprobamos cota superior
	    
	        if (jcsp.cspData.upl[primaryCell] > 1e-05
	                && !(jcsp.cspData.val[primaryCell] + jcsp.cspData.upl[primaryCell] <= y_max + 1e-05)) {
	        	return false;
	        }
	    }

	    //Resolver problema LPL
	    if (jcsp.cspData.lpl[primaryCell] > 1e-05 || jcsp.cspData.spl[primaryCell] > 1e-05) {
	        jcsp.getAttacker().modifySuppressionProblem(sup, jcsp.cspData, primaryCell, probSupLPL);
	
	        parm.setObj_ll(jcsp.cspData.lpl[primaryCell]);
	        GLPK.glp_simplex(probSupLPL, parm);
	    
	        y_min = GLPK.glp_get_col_prim(probSupLPL, primaryCell);
	
	        // Comprobamos cota inferior
	        if (jcsp.cspData.lpl[primaryCell] > 0.0
	                && !(jcsp.cspData.val[primaryCell] - jcsp.cspData.lpl[primaryCell] >= y_min - 1e-05)) {
	        	return false;
	    	}
	    }
	
	    //-----------------------------------------------------------------------
	    if (jcsp.cspData.spl[primaryCell] > 1e-05 && !(jcsp.cspData.spl[primaryCell] <= y_max - y_min)) {
	    	return false;
	    }
		return true;	
	}

}
