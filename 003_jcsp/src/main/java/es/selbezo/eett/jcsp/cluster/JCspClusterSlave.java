package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.CspData;
import es.selbezo.eett.jcsp.CspReader;
import es.selbezo.eett.jcsp.Messages;
import es.selbezo.eett.jcsp.Setting;
import es.selbezo.eett.jcsp.Suppression;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;

/**
 * Resolución del CSP aplicando las restricciones heurísticas en heurísticas 
 * totales o parciales
 * 
 */
public abstract class JCspClusterSlave extends JCspCluster {

	private static Logger logger = LogManager.getLogger("JCspClusterSlave");

	/**
	 * Constructor
	 * 
	 * @param setting
	 */
	public JCspClusterSlave(Setting setting) {
		super(setting);
	}

	@Override
	public void solve(Reader reader) throws IOException {
		// Resets data and caches before reading, so getPrimaries() is rebuilt from the new
		// cspData.
		initVariables();
		readProblem(reader);

		// With no primary cells no MIP is built and no heuristic or slave phase runs; it is only
		// logged.
		if (cspData.nPrimaries >= 1) {

			problemManager.buildMIP();
			cspData.statisticData.setTime(System.currentTimeMillis());

			// build the attacker base problem
			attackerProblem = getAttacker()
					.buildAttacker(prob, cspData, 1);

			// Initialize solution to the primary cells
		    // nCells + 1 -> value=1 if the cell is confidential
			xSol = new Double[1 + cspData.ncell];
			Suppression suppression = new Suppression(cspData);
			suppression.populatePrimarySup(xSol);

			heuristicManager.setCspProblem(prob);
			// Initialize the heuristic strategy
			heuristicManager.initialHeuristic();
			// Process the heuristic strategy
			processHeur();
			System.gc();

			// Type 0 is rejected. Any value other than 0 or 1 skips the slave phase and goes
			// straight on to deleting prob.
			switch (setting.getResolutionType()) {
			case 0:
				throw new IllegalArgumentException("Unsupported method.");
			case 1:
				processSlave();
				break;
			}

			GLPK.glp_delete_prob(prob);

		} else {
			String name = String.valueOf(setting.getInputFile());
			logger.info(Messages.getString("JCspClusterSlave.withoutConfidentialCells", 
					name));
		}

	}

	@Override
	protected void initVariables() {

		cspData = new CspData();
		cspData.removedHashVars = new HashMap<String, String>();
		cspData.statisticData.setLowerBound(0.0);
		cspReader = new CspReader(cspData);
		zMax = 0.0;
		iName = 1;
		xSol = null;
		nSol = 0;

		// Construcción del problema del atacante vacio
		if (attackerProblem != null) {
			// Frees the previous call's attacker problem before creating the new empty one, so
			// repeated solve() calls do not keep old GLPK problems.
			GLPK.glp_delete_prob(attackerProblem);
		}
		attackerProblem = GLPK.glp_create_prob();

		primaries = null;
		cspHeuristicManager = null;
		cspProblemManager = null;
	}

	
	/**
	 * Procesamiento de las peticiones con la heurística desde el maestro Inicia
	 * el tratamiento de las restricciones directamente asociadas a las primarias
	 * que vienen en la petición recibida
	 */
	protected abstract void processHeur();

	/**
	 * Procesamiento de la implantación de las peticiones con la heurística desde
	 * el maestro en los atacantes
	 */
	protected abstract void processSlave();

}
