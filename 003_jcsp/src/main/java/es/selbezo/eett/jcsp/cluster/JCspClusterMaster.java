/*
 * Abstract cluster master that sends each inherited stop hook to a cluster-level stop method that
 * concrete subclasses must implement.
 */
package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.Setting;

public abstract class JCspClusterMaster extends JCspCluster {

	protected abstract void stopSolverCluster();

	protected abstract void stopHeuristicCluster();

	public JCspClusterMaster(Setting setting) {
		super(setting);
	}

	@Override
	protected void stopHeuristic() {
		// Only delegates; nothing else is stopped here.
		stopHeuristicCluster();
	}
	@Override
	protected void stopSolver() {
		stopSolverCluster();
	}
}
