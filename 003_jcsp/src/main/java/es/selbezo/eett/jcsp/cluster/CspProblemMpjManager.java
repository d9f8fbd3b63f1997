/*
 * Master-side cut generation over MPJ. generateRows sends the current solution to every slave on a
 * separate thread and meanwhile generates the rows for the master's own primaries. It then
 * receives one reply per slave and adds the rows each reply describes to the same problem. The
 * returned count is the master's rows plus the counts the slaves report. getMaxPrimariesCount
 * caches the largest primary list across nodes, which sizes the receive buffer.
 */
package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.Array;
import es.selbezo.eett.jcsp.CspProblemManager;
import es.selbezo.eett.jcsp.JCsp;
import es.selbezo.eett.jcsp.Messages;
import es.selbezo.eett.jcsp.Setting;
import es.selbezo.eett.jcsp.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import mpi.MPI;
import mpi.Status;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.glp_prob;

/**
 * Extiende de la clase para realizar la generación a fijación de cortes en el problema inicial o master
 * @see CspProblemManager
 */
public class CspProblemMpjManager extends CspProblemClusterManager {
	private static Logger logger = LogManager.getLogger("CspProblemMpjManager");
	private Setting setting;
	
	public CspProblemMpjManager(JCsp jcsp) {
		super(jcsp);
		setting = jcsp.setting;
	}

	/**
	 * Zero marks the value as not yet computed, so if every list is empty it is recomputed on each
	 * call.
	 */
	private int maxPrimariesCount = 0;
	
	private int getMaxPrimariesCount() {
		if (maxPrimariesCount == 0) {
			List<List<Integer>> allPrimaries = ((JCspCluster)jCsp).getPrimaries();
			for (int i = 0; i < allPrimaries.size(); i++) {
				maxPrimariesCount = Math.max(maxPrimariesCount, allPrimaries.get(i).size());	
			}
			
		}
		return maxPrimariesCount;
	}

	@Override
	public int generateRows(glp_prob currentProblem, Double[] xSolution) {
		int cntGeneratedRows = 0; 	
		long timeini = 0;
		if (logger.isDebugEnabled()) {
			timeini = System.currentTimeMillis();
		}
	
		// Enviamos a los esclavos la solución a comprobar
		Thread sender = new  Thread () {
			@Override
			public void run() {
				super.run();
					
				// Message layout on tag 0: data[0] is 1, data[1] is the array length, and the
				// solution values follow from index 2.
				double[] indexedXSol = Array.toNative(xSolution);
				double [] data = new double[2 + indexedXSol.length];
				data[0] = 1;
				data[1] = indexedXSol.length;				
				System.arraycopy(indexedXSol, 0, data, 2, indexedXSol.length);
				
				//Enviando solución a los esclavos
				for (int id = 1; id < setting.getClusterSize(); id++) {
					MPI.COMM_WORLD.Send(data, 0, data.length, MPI.DOUBLE, id, 0);		
				}
			}
		};
		sender.start();
		
		// Ahora el nodo master genera los cortes de sus primarias
		List<Integer> primarios = ((JCspCluster)jCsp).getPrimaries(0);
		// The master's own rows go through the inherited list overload while the sender thread may
		// still be sending.
		cntGeneratedRows += generateRows(currentProblem, xSolution, primarios);
		if (logger.isDebugEnabled()) {
			logger.debug(Messages.getString("CspProblemMpjManager.masterGen" , cntGeneratedRows, //$NON-NLS-1$
					TimeFormatter.format(System.currentTimeMillis() -  timeini)));
		}
		
		/**
		 * Tamaño máximo de la información recibida con el proceso de generación de cortes
		 * El data lo pasamos a double como requerimiento de la función de envío y recepción de MPJ
		 */		
		long tg = 0;
		// Receive buffer size per slave, traced for neqs 10 and ncell 20: the bracket is 1+10+2+23
		// = 36, doubled to 72, plus 2 gives 74. With a largest primary list of 3, the buffer holds
		// 222 doubles.
		int maxSizeSol = 
				(2 
				+ (1 + jCsp.cspData.neqs + 2 + (1 + jCsp.cspData.ncell +2)) * 2 )   
				* getMaxPrimariesCount();
		

		// Esperando respuesta de los esclavos
		for (int id = 1; id < setting.getClusterSize(); id++) {
			double[] data = new double[maxSizeSol]; 			
			
			// Replies are taken from any source in arrival order, one per slave; the source id is
			// used only for logging.
			Status status = MPI.COMM_WORLD.Recv(data, 0, data.length, MPI.DOUBLE, MPI.ANY_SOURCE, 0);
			boolean error = status.type.equals(MPI.ERRORS_ARE_FATAL) 
					|| status.type.equals(MPI.ERRORS_RETURN);
			// An error status is logged, but the buffer is still parsed.
			if (error) {
				logger.error(Messages.getString("errorRecvData", status.type.getCode())); //$NON-NLS-1$
			}
				
			int idSource = status.source;
			int srcPos = 0;
			// Reply layout: gamma count, slave row count, then for each gamma the primary cell,
			// the UPL and LPL statuses and four length-prefixed arrays in the order gammaUPL,
			// alphaBetaUPL, gammaLPL, alphaBetaLPL. srcPos must advance past each block in exactly
			// this order.
			int nGammas = (int) data[srcPos++];
			int cntGeneratedRowsSlave = (int) data[srcPos++];
			cntGeneratedRows+=cntGeneratedRowsSlave;
			
			List<GammaWrapper> listGamma = new ArrayList<GammaWrapper>();
			for(int i = 0; i < nGammas; i++) {
				GammaWrapper gammaWrapper = new GammaWrapper();
				gammaWrapper.primaryCell =  (int) data[srcPos++];
				gammaWrapper.uplStatus = (int) data[srcPos++];
				gammaWrapper.lplStatus = (int) data[srcPos++];
				
				
				double [] indexedGammaUPL = new double[(int) data[srcPos++]];
				System.arraycopy(data, srcPos, indexedGammaUPL, 0, indexedGammaUPL.length);
				srcPos += indexedGammaUPL.length;
				
				double [] indexedAlphaBetaUPL = new double[(int) data[srcPos++]];
				System.arraycopy(data, srcPos, indexedAlphaBetaUPL, 0, indexedAlphaBetaUPL.length);
				srcPos += indexedAlphaBetaUPL.length;
				
				double [] indexedGammaLPL = new double[(int) data[srcPos++]];
				System.arraycopy(data, srcPos, indexedGammaLPL, 0, indexedGammaLPL.length);
				srcPos += indexedGammaLPL.length;
				
				double [] indexedAlphaBetaLPL = new double[(int) data[srcPos++]];
				System.arraycopy(data, srcPos, indexedAlphaBetaLPL, 0, indexedAlphaBetaLPL.length);
				srcPos += indexedAlphaBetaLPL.length;
				
				
				// The four received arrays are restored with Array.expand before they are stored
				// in the wrapper.
				gammaWrapper.gammaUPL = Array.expand(indexedGammaUPL);
		        gammaWrapper.alphaBetaUPL = Array.expand(indexedAlphaBetaUPL) ;
		        gammaWrapper.gammaLPL =	Array.expand(indexedGammaLPL) ;
		        gammaWrapper.alphaBetaLPL = Array.expand(indexedAlphaBetaLPL) ;
			        
				listGamma.add(gammaWrapper);					
			}
			
			// Recolección de estadisticas de celdas no eliminadas
			printBadStatus(listGamma);
			
			// Rows from each slave reply are inserted into the same currentProblem, and tg sums
			// only the insertion time for the debug log.
			if (!listGamma.isEmpty()) {		
				long tg1 = System.currentTimeMillis();
				insertCapacityConstraint(currentProblem, xSolution, listGamma);
				tg += System.currentTimeMillis() - tg1;
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("CspProblemMpjManager.receivedFom" //$NON-NLS-1$
						, String.format("%02d",idSource) //$NON-NLS-1$
						, cntGeneratedRowsSlave
						, TimeFormatter.format(System.currentTimeMillis()-timeini)
						, TimeFormatter.format(tg)));
			}	
		}
		
		return cntGeneratedRows;
	}

	int counterBien;
			


}
