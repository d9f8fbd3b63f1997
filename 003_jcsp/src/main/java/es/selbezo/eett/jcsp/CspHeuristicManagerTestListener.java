/*
 * Callback contract with two methods: one receives a call number, a key and a boolean result; the
 * other receives two ints and a double.
 */
package es.selbezo.eett.jcsp;

public interface CspHeuristicManagerTestListener {

	void checkRemoveKeySUP(int call, int k, boolean ret);
	void heuristicSolution(int weight, int val, double z);
}
