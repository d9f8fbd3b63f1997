/*
 * Master side of the MPI cluster: it starts MPI and stores this process's rank and the cluster
 * size, lazily builds the MPJ heuristic and problem managers, and stops slave ranks 1 to size-1 by
 * sending them -1 markers. endCluster shuts MPI down and logs the time since construction.
 * initVariables clears the managers and the primary split so that the lazy getters rebuild them
 * for each new problem.
 */
package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.CspHeuristicManager;
import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.Messages;
import es.selbezo.eett.jcsp.Setting;
import es.selbezo.eett.jcsp.TimeFormatter;

import mpi.MPI;
import mpi.MPIException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JCspClusterMasterMpj extends JCspClusterMaster {

	private static Logger logger = LogManager.getLogger("JCspClusterMasterMpj");

	/**
	 * Tiempo inicial de ejecución
	 */
	long t1 = System.currentTimeMillis();

	public JCspClusterMasterMpj(Setting setting) {
		super(setting);
	}

	@Override
	protected CspHeuristicManager getCspHeuristicClusterManager() {
		if (cspHeuristicManager == null) {
			cspHeuristicManager = new CspHeuristicMpjManager(this);
		}
		
		return cspHeuristicManager;
	}
	
	@Override
	protected CspProblemManager getCspProblemClusterManager() {
		if (cspProblemManager == null) {
			cspProblemManager = new CspProblemMpjManager(this);
		}
		return cspProblemManager;
	}

	@Override
	protected void initCluster() {
		try {
			MPI.Init(setting.getClusterArgs().getArgs());

			setting.getClusterArgs().setIdCluster(
					MPI.COMM_WORLD.Rank());
			setting.getClusterArgs().setClusterSize(MPI.COMM_WORLD.Size());
		} catch (MPIException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indica a los esclavos que han de terminar el procesamiento de heurísticas
	 */
	@Override
	protected void stopHeuristicCluster() {

		double ret[] = new double[1];
		ret[0] = -1.0;
		
		// The -1.0 on tag 0 ends each slave's heuristic loop, which runs only while data[0] > -1.
		for (int j = 1; j < setting.getClusterSize(); j++) {

			MPI.COMM_WORLD.Send(ret, 0, 1, MPI.DOUBLE, j, 0);
		}
		
		// advice stopping to stop listener threads
		int stop[] = new int[1];
		stop[0] = -1;
		// The -1 on tag 1 ends each slave's StopListenerThread; other tag-1 values only set its
		// stop flag when they match its call counter.
		for (int j = 1; j < setting.getClusterSize(); j++) {

			MPI.COMM_WORLD.Send(stop, 0, stop.length, MPI.INT, j, 1);
		}
	}

	/**
	 * Indica a los esclavos que ha finalizado el procesamiento de los CSPs
	 */
	@Override
	protected void stopSolverCluster() {

		double primary[] = new double[1];
		primary[0] = -1.0;

		// Each slave's processSlave loops only while data[0] == 1, so -1.0 ends it.
		for (int j = 1; j < setting.getClusterSize(); j++) {
			// PrimaryCell
			MPI.COMM_WORLD.Send(primary, 0, 1, MPI.DOUBLE, j, 0);
		}
	}

	@Override
	protected void endCluster() {
		MPI.Finalize();
		
		long t2 = System.currentTimeMillis();
		logger.info(Messages.getString(
				"JCspClusterMaster.finish", TimeFormatter.format(t2 - t1)));
	}
	
	@Override
	protected void initVariables() {
		cspHeuristicManager = null;
		cspProblemManager = null;
		primaries = null;
		// Nulled before the superclass reset so the getters create new managers and getPrimaries
		// splits the new primaries again.
		super.initVariables();
	}
}
