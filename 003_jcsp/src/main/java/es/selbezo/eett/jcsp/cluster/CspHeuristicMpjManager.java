package es.selbezo.eett.jcsp.cluster;

import es.selbezo.eett.jcsp.Array;
import es.selbezo.eett.jcsp.JCsp;

import java.util.ArrayList;
import java.util.List;

import mpi.MPI;
import mpi.Status;

/**
 * Extiende de la clase de heuristica para realizar el proceso en un cluster utilizando la librería mpj.
 */
public class CspHeuristicMpjManager extends CspHeuristicClusterManager {

	
	public CspHeuristicMpjManager(JCsp jcsp) {
		super(jcsp);
	}

	/**
	 * Lleva la cuenta de los nodos (master y esclavos) que han terminado
	 * la comprobacion.
	 */
	class Semaphore {
		int works = setting.getClusterSize();
		List<Integer> finised = new ArrayList<Integer>();
		
		public Semaphore() {
			super();
		}
		
		public synchronized void addFinished(int id) {
			works--;
			finised.add(id);
			if (works==0) {
				synchronized (this) {
					this.notify();					
				}
			}
			// Once removal is refused, every report sends a stop message on tag 1 to each slave
			// that has not reported. The message carries callCounter so the slave can match it to
			// the round. Later reports send the stop again.
			if (!isCanRemove()) {
				for (int i = 1; i<setting.getClusterSize(); i++) {	
					if (!finised.contains(i)) {
						int [] stop = new int [1];
						stop[0] = callCounter;
						MPI.COMM_WORLD.Send(stop, 0, stop.length, MPI.INT, i, 1);
					}
				}
			}
		}
		
		synchronized boolean isGreen(){ 
			if (works == 0 ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean canRemove = true;
	private int callCounter;
	
	public synchronized boolean isCanRemove() {
		return canRemove;
	}


	public synchronized void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}


	@Override
	protected boolean checkRemoveKeySUPCluster(final Double[] sup, final int key) {
		// Numbers each round, so messages from slaves and stops can be matched to the right sup.
		callCounter++;
		final Semaphore resultado = new Semaphore();
		// sup is changed in place: sup[key] stays 0.0 even when false is returned.
		sup[key] = 0.0;
		setCanRemove(true);
		/**
		 * Si los nuevos valores no cumplen la 2ª restricción es inmediato que no se
		 * puede poner a cero la supresión. De esta manera ahorramos trabajo
		 * innecesario
		 */
		if (!checkConstraintSUP(sup)) {
			return false;
		}
		
		// Enviamos a los esclavos la solución a comprobar
		Thread sender = new  Thread () {
			@Override
			public void run() {
				super.run();
					
				// Layout: round number, send time from nanoTime (rewritten for each slave),
				// compressed length, then the compressed sup.
				double [] data = new double[3 + sup.length];
				double[] indexedxSup = Array.compress(sup);
				data[0] = callCounter;
				data[2] = indexedxSup.length;				
				System.arraycopy(indexedxSup, 0, data, 3, indexedxSup.length);
			
				for (int id = 1; id < setting.getClusterSize(); id++) {
					data[1] = System.nanoTime();
					MPI.COMM_WORLD.Send(data, 0, data.length, MPI.DOUBLE, id, 0);
				}
			}
		};
		sender.start();
		
		Thread masterWork = new Thread(){
			@Override
			public synchronized void run() {
			// Hacemos comprobaciones para el master
			List<Integer> primarios = ((JCspCluster)jcsp).getPrimaries(0);					
			for (Integer primaryCell: primarios) {
				if (!isCanRemove()) {
					break;
				}
				if (!checkSupPrimary(sup, primaryCell)) {
					setCanRemove(false);
				}
			}
			resultado.addFinished(0);
			}
		};
		// run() is called directly, so the master's own primaries are fully checked on this thread
		// before any slave reply is read.
		masterWork.run();
		
		//Esperando respuesta de los esclavos
		int [] resul = new int [1];			
		for (int id = 1; id < setting.getClusterSize(); id++) {			
			// Exactly one reply is expected from each slave, taken in arrival order; a value of 1
			// means the key cannot be removed.
			Status status = MPI.COMM_WORLD.Recv(resul, 0, resul.length, MPI.INT, MPI.ANY_SOURCE, 0);
			int idSlave = status.source;
			if (resul[0] == 1) {
				setCanRemove(false);
			}
			synchronized (resultado) {
				resultado.addFinished(idSlave);
			}
		}				
		synchronized (resultado) {
			if (!resultado.isGreen()) {
				try {
					resultado.wait();
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}
		}
		
		return canRemove;
	}
}
