/*
 * Wraps the heuristic manager so tests can observe it: each override calls the superclass, and
 * initialHeuristic and checkRemoveKeySUP also report their outcome to every registered listener.
 * Getters expose the GLPK problems that the superclass holds. A listener added later misses
 * earlier notifications.
 */
package es.selbezo.eett.jcsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gnu.glpk.glp_prob;

public class CspHeuristicManagerTest extends CspHeuristicManager{

	/**
	 * Post-incremented on each checkRemoveKeySUP call and never reset, so the first notification
	 * carries 0 and the second carries 1.
	 */
	int callCounter;
	
	private List<CspHeuristicManagerTestListener> listeners = new ArrayList<CspHeuristicManagerTestListener>();
	
	public CspHeuristicManagerTest(JCsp jcsp) {
		super(jcsp);
	}

	
	/**
	 * <p>Calcula la heurística inicial y notifica la solución a los listeners</p>
	 * 
	 * @return double con el valor calculado por la heurística inicial
	 * @throws IOException 
	 */
	@Override
	public double initialHeuristic() throws IOException {
		double zMax = super.initialHeuristic();
		// zWeight and zVal are read after the superclass returns, so listeners get the values as
		// the heuristic left them.
		fireHeuristicSolution(jcsp.cspData.zWeight, jcsp.cspData.zVal, zMax);

		return zMax;
	}
	
	@Override
	public void createSuppressionProblems(Double initialSuppressions[]) {
		super.createSuppressionProblems(initialSuppressions);
	}
	
	@Override
	public Double[] cleanSuppressions(Double initialSup[]) {
		return super.cleanSuppressions(initialSup);
	}
	
	@Override
	public boolean checkRemoveKeySUP(Double [] sup, int key) {
		boolean result = super.checkRemoveKeySUP(sup, key);
		fireCheckRemoveKeySUP(callCounter++, key, result);

		return result;
	}
	
	private void fireCheckRemoveKeySUP(int counter, int key, boolean result){
		// Listeners are notified in the order they were added.
		for (CspHeuristicManagerTestListener listener : listeners) {
			listener.checkRemoveKeySUP(counter, key, result);
		}
	}
	
	private void fireHeuristicSolution(int zWeight, int zVal, double zMax) {
		for (CspHeuristicManagerTestListener listener : listeners) {
			listener.heuristicSolution(zWeight, zVal, zMax);
		}
		
	}

	public glp_prob getCspProblem(){
		return this.cspProblem;
	}
	
	public glp_prob getProbSupUPL() {
		return probSupUPL;
	}
	
	public void addListener(CspHeuristicManagerTestListener listerner) {
		listeners.add(listerner);
	}


	public glp_prob getProbSupLPL() {
		return probSupLPL;
	}
	
}
