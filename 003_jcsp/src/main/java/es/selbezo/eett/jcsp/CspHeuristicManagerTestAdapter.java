/*
 * Both listener methods do nothing, so a subclass overrides only the one it needs.
 */
package es.selbezo.eett.jcsp;

public class CspHeuristicManagerTestAdapter implements CspHeuristicManagerTestListener {

	@Override
	public void checkRemoveKeySUP(int callCounter, int key, boolean result) {/*vacía*/}

	@Override
	public void heuristicSolution(int zWeight, int zVal, double zMax) {/*vacía*/}
	
}
