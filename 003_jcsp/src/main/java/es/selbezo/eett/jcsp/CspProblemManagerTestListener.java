/*
 * Single callback that receives a call number and two counts, added and errors.
 */
package es.selbezo.eett.jcsp;

public interface CspProblemManagerTestListener {

	void generateRows(int callNumber, int added, int errors);
}
