package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.Array;
import es.selbezo.eett.jcsp.CspHeuristicManager;
import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.Messages;
import es.selbezo.eett.jcsp.Setting;
import es.selbezo.eett.jcsp.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import mpi.MPI;
import mpi.MPIException;
import mpi.Status;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JCspClusterSlaveMpj extends JCspClusterSlave{

	private static Logger logger = LogManager.getLogger("JCspClusterSlaveMpj");
	
	/**
	 * Contador de llamadas 
	 */
	protected int callCounter;	
	
	/**
	 *  Indica de finalización de búsqueda
	 */
	protected boolean stop;	
	
	/**
	 * Hilo de escucha de parada de búsqueda
	 */
	protected StopListenerThread stopListenerThread;
	
	public JCspClusterSlaveMpj(Setting setting) {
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

	@Override
	protected void endCluster() {
		MPI.Finalize();
	}
	
	/**
	 * Crea y lanza un hilo para escuchar si tiene que finalizar la búsqueda
	 * 
	 * @return hilo para la escucha
	 */
	protected StopListenerThread createStopListenerThread() {
		// Only one listener runs at a time; later calls return the same thread while it is alive.
		if (stopListenerThread == null || !stopListenerThread.isAlive()) {
			stopListenerThread = new StopListenerThread();
			stopListenerThread.start();
			stopListenerThread.setPriority(Thread.MIN_PRIORITY);
		}
		return stopListenerThread;
	}
	
	/**
	 * Indica si se ha recibido una orden de finalización de búsqueda
	 * 
	 * @return	indicador de búsqueda
	 */
	synchronized private boolean isStop() {
		return stop;
	}

	/**
	 * Establece el indicador de finalización de búsqueda
	 * 
	 * @param stop	indicador de búsqueda
	 */
	synchronized private void setStop(boolean stop) {
		this.stop = stop;
	}	

	/**
	 * Recupera el contador de llamadas de búsqueda
	 * 
	 * @return contador de llamadas
	 */
	synchronized private int getCallCounter() {
		return callCounter;
	}

	/**
	 * Establece el contador de llamadas de búsqueda
	 * 
	 * @param callCounter contador de llamadas
	 */
	synchronized private void setCallCounter(int callCounter) {
		this.callCounter = callCounter;
	}
	/**
	 * Hilo para la escucha de la orden de finalización de búsqueda
	 *
	 */
	protected class StopListenerThread extends Thread {
		/**
		 * Default constructor
		 */
		public StopListenerThread() {
		}

		/** 
		 * Método principal
		 */
		@Override
		public void run() {
			// Receives stop orders from rank 0 on tag 1 until -1 arrives. An order stops the
			// search only if it names the request currently being processed; orders for earlier
			// requests are ignored.
			int stop[] = new int[1];
			// esperar órdenes de parada hasta recibir la de finalización (-1)
			while (stop[0] != -1) {
				MPI.COMM_WORLD.Recv(stop, 0, stop.length, MPI.INT, 0, 1);

				if (stop[0] == getCallCounter()) {
					setStop(true);
				}
			}
		}
	}
	/**
	 * Procesamiento de las peticiones con la heurística desde el maestro.
	 * Inicia el tratamiento de las restricciones directamente asociadas a las
	 * primarias que vienen en la petición recibida
	 */
	@Override
	protected void processHeur() {
		
		double xSup[] = new double[1 + cspData.ncell];

		long timeini = 0;

		setStop(false);
		stopListenerThread = createStopListenerThread();
		
		// Los procesadores atacantes tratan las restricciones heurísticas
		if (setting.getIdCluster() != 0) {

			List<Integer> primarios = getPrimaries(setting.getIdCluster());

			// ------------------------------------
			// Obtener parámetros
			// ------------------------------------

			double data[] = new double[3 + xSup.length];

			int idMaster = 0;
			Status status = MPI.COMM_WORLD
					.Recv(data, 0, data.length, MPI.DOUBLE, idMaster, 0);
			// A receive error is only logged; the buffer is processed anyway.
			boolean error = status.type.equals(MPI.ERRORS_ARE_FATAL)
					|| status.type.equals(MPI.ERRORS_RETURN);
			if (error) {
				logger.error(Messages.getString("errorRecvData",
						status.type.getCode()));
			}

			// Lets the listener match stop orders to this request.
			setCallCounter((int) data[0]);
			// Mientras tengamos datos para procesar
			while (data[0] > -1.0) {

				if (logger.isDebugEnabled()) {
					timeini = System.currentTimeMillis();
				}
				double[] indexedSup = new double[(int) data[2]];
				System.arraycopy(data, 3, indexedSup, 0, indexedSup.length);
				xSup = Array.expand(indexedSup);
				int[] result = new int[1];
				int checkSupPrimaryCounter = 0;
				// Para cada primaria asignado, comprobar si se satisface su restricción heurística
				for (Integer primario : primarios) {
					Double[] sup = Array.toDouble(xSup); 
					if (isStop()) {
						break;
					}
					checkSupPrimaryCounter++;
					// Si algún primaria está desprotegido, salir y ordenar otro superset
					if (!((CspHeuristicClusterManager) heuristicManager)
							.checkSupPrimary(sup, primario)) {
						result[0] = 1;
						break;
					}
				}

				if (logger.isDebugEnabled()) {
					logger.debug(Messages.getString(
							"checked", checkSupPrimaryCounter,
							primarios.size(), 
							TimeFormatter.format(System.currentTimeMillis() - timeini)));
				}

				// Exactly one reply is sent per request, even after a stop.
				MPI.COMM_WORLD.Send(result, 0, result.length, MPI.INT,
						idMaster, 0);
				
				// Always true at this point. After the next message is received, a -1 ends the
				// loop without a reply.
				if (data[0] > -1.0) {
					// se recibe nueva petición
					status = MPI.COMM_WORLD.Recv(data, 0, data.length,
							MPI.DOUBLE, idMaster, 0);
					error = status.type.equals(MPI.ERRORS_ARE_FATAL)
							|| status.type.equals(MPI.ERRORS_RETURN);
					if (error) {
						logger.error(Messages.getString("errorRecvData",
								status.type.getCode()));
					}
					setCallCounter((int) data[0]);
					// Cleared for the new request; a late stop order for the old number no longer
					// matches the counter.
					setStop(false);
				}
			}
		}
	}

	/**
	 * Procesamiento de la implantación de las peticiones con la heurística desde
	 * el maestro en los atacantes
	 */
	@Override
	protected void processSlave() {

		double[] xSol = new double[1 + cspData.ncell];

		List<Integer> primarios = getPrimaries(setting.getIdCluster());

		int idMaster = 0;

		// Request layout: data[0] is 1 to continue (any other value ends the loop), data[1] is the
		// length, and data[2..] is the vector.
		double data[] = new double[3 + xSol.length];

		Status status = MPI.COMM_WORLD
				.Recv(data, 0, data.length, MPI.DOUBLE, idMaster, 0);
		boolean error = status.type.equals(MPI.ERRORS_ARE_FATAL)
				|| status.type.equals(MPI.ERRORS_RETURN);
		if (error) {
			logger.error(Messages.getString("errorRecvData",
					status.type.getCode()));
		}

		while (data[0] == 1) {

			long time = 0;
			long timeini = System.currentTimeMillis();

			double[] indexedxSol = new double[(int) data[1]];
			System.arraycopy(data, 2, indexedxSol, 0, indexedxSol.length);
			// The vector is used as received, without expanding it.
			xSol = indexedxSol;
			Double[] xSolution = Array.toDouble(xSol);
			List<Double> solutions = new ArrayList<Double>();
			List<CspProblemManager.GammaWrapper> listGamma = new ArrayList<>();
			int cntGeneratedRows = problemManager.populateGammaWrappers(listGamma,
					primarios, xSolution);
			// ------------------------------------
			// Preparar resultados
			// ------------------------------------
			for (CspProblemManager.GammaWrapper gammaWrapper : listGamma) {
				// Per primary, the reply holds the cell, uplStatus and lplStatus, then four
				// length-prefixed compressed arrays in a fixed order. One primary with compressed
				// lengths 2, 0, 4, 0 adds 3 + 4 + 6 = 13 doubles.
				solutions.add(Double.valueOf(gammaWrapper.primaryCell));
				solutions.add(Double.valueOf(gammaWrapper.uplStatus));
				solutions.add(Double.valueOf(gammaWrapper.lplStatus));
				double[] indexedGammaUPL = Array.compress(gammaWrapper.gammaUPL);
				solutions.add((double) (indexedGammaUPL.length));
				for (int i = 0; i < indexedGammaUPL.length; i++) {
					solutions.add(indexedGammaUPL[i]);
				}
				double[] indexedAlphaBetaUPL = Array.compress(gammaWrapper.alphaBetaUPL);
				solutions.add((double) (indexedAlphaBetaUPL.length));
				for (int i = 0; i < indexedAlphaBetaUPL.length; i++) {
					solutions.add(indexedAlphaBetaUPL[i]);
				}
				double[] indexedGammaLPL = Array.compress(gammaWrapper.gammaLPL);
				solutions.add((double) (indexedGammaLPL.length));
				for (int i = 0; i < indexedGammaLPL.length; i++) {
					solutions.add(indexedGammaLPL[i]);
				}
				double[] indexedAlphaBetaLPL = Array.compress(gammaWrapper.alphaBetaLPL);
				solutions.add((double) (indexedAlphaBetaLPL.length));
				for (int i = 0; i < indexedAlphaBetaLPL.length; i++) {
					solutions.add(indexedAlphaBetaLPL[i]);
				}
			}
			// Header: [0] is the number of wrappers and [1] is the number of generated rows. In
			// the example above the message totals 2 + 13 = 15 doubles.
			double[] solutionsArray = new double[2 + solutions.size()];
			solutionsArray[0] = listGamma.size();
			solutionsArray[1] = cntGeneratedRows;
			for (int i = 0; i < solutions.size(); i++) {
				solutionsArray[i+2] = solutions.get(i);
			}
			time += System.currentTimeMillis() - timeini;

			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString(
						"JCspClusterSlave.IDSlave", setting.getIdCluster(), cntGeneratedRows,
						TimeFormatter.format(time), primarios.size()));				
			}
			MPI.COMM_WORLD.Send(solutionsArray, 0, solutionsArray.length, MPI.DOUBLE,
					idMaster, 0);

			// leer la información para continuar
			MPI.COMM_WORLD.Recv(data, 0, data.length, MPI.DOUBLE, idMaster, 0);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(Messages.getString(
					"JCspClusterSlaveMpj.processFinished", setting.getIdCluster()));				
		}
	}
}
