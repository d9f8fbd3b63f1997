package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.CspHeuristicManager;
import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.JCsp;
import es.selbezo.eett.jcsp.Setting;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Proceso para resolución de problemas CSP de forma paralela/distribuida que
 * sirve como base para otros procesadores distribuidos
 * 
 * El proceso global está formado de los siguientes pasos: 
 * <ol> 
 * <li>Inicializar modelo de cluster</li>
 * <li>Generar variables auxiliares de resolución y 
 * el problema LP</li>
 * <li>Generar una solución para a partir de la cual resolver los problemas</li> 
 * <li>Generar heurísticas a partir de la solución LP y la solución de 
 * a</li>
 * 	<li>Generación de las restricciones heurísticas para los ataques u 
 * 	obtención de la solución final en caso de MILP</li> 
 * <li>Regenerar ataques u obtención de la solución MILP
 * final de forma iterativa</li> 
 * <li>Guardar solución final</li> 
 * </ol>
 */
public abstract class JCspCluster extends JCsp {

	private static Logger logger = LogManager.getLogger("JCspCluster");

	/**
	 * Distribución a los procesadores de los iPrimarios divididos entre el número 
	 * total de procesadores
	 */
	protected List<List<Integer>> primaries; 

	/**
	 * Clase para el tratamiento heurístico 
	 */
	protected CspHeuristicManager cspHeuristicManager;
	
	/**
	 * Clase para el planteamiento del problema
	 */
	protected CspProblemManager cspProblemManager;

	protected abstract CspHeuristicManager getCspHeuristicClusterManager();

	protected abstract CspProblemManager getCspProblemClusterManager();
	
	/**
	 * Implementation specific cluster initialization
	 */
	protected abstract void initCluster();

	/**
	 * Implementation specific cluster finalization
	 */
	protected abstract void endCluster();
	
	/**
	 * Constructor
	 * 
	 * @param setting
	 */
	public JCspCluster(Setting setting) {
		super(setting);
		
		// initCluster() runs from this constructor, before any subclass field initializers, so an
		// override must not rely on subclass fields being set yet.
		init();
	}

	@Override
	protected CspHeuristicManager getCspHeuristicManager() {
		return getCspHeuristicClusterManager();
	}

	@Override
	protected CspProblemManager getCspProblemManager() {
		return getCspProblemClusterManager();
	}

	@Override
	protected void exit() {
		endCluster();
	}
	
	protected void init() {
		// initializations related to the cluster
		initCluster();
		logger.info("*************************** CLUSTER"
				+ " setIdCluster:" + setting.getClusterArgs().getIdCluster() 
				+ "" + "/"+ setting.getClusterArgs().getClusterSize());
	}

	protected List<Integer> getPrimaryList() {
		// Uses the rank that initCluster() stored in the settings, so it is valid only after
		// init().
		return getPrimaries(setting.getIdCluster());
	}

	/**
	 * Builds the distribution once and caches it until a subclass sets primaries back to null.
	 * cspData must already hold the problem; a list built earlier keeps the old primaries.
	 */
	protected List<List<Integer>> getPrimaries() {
		if (primaries == null) {
			primaries = new ArrayList<>();

			int clusterSize = setting.getClusterSize();
			for (int i = 0; i < clusterSize; i++) {
				primaries.add(new ArrayList<Integer>());
			}

			int id = 0;
			for (int i = 0; i < cspData.nPrimaries; i++) {
				// Round-robin by position, not by cell number: with 5 primaries and 2 processes,
				// rank 0 gets positions 0, 2, 4 and rank 1 gets 1, 3.
				id = i % setting.getClusterSize();
				primaries.get(id).add(cspData.primaryList.get(i));

			}
		}

		return primaries;
	}

	protected List<Integer> getPrimaries(int id) {
		// id must be in 0..clusterSize-1, otherwise get() throws.
		return getPrimaries().get(id);
	}
}
