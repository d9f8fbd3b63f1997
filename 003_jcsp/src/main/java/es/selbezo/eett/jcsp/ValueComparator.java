package es.selbezo.eett.jcsp;

import java.util.Comparator;
import java.util.Map;

/**
 * Simple class to compare integers from a map of double values.
 */
class ValueComparator implements Comparator<Integer> {

	Map<Integer, Double> base;

	public ValueComparator(Map<Integer, Double> base) {
		this.base = base;
	}

	/**
	 * Orders keys by their values in base, largest first; equal values put the larger key first,
	 * so two different keys never compare as 0 and a TreeMap keeps them all.
	 */
	@Override
	public int compare(Integer a, Integer b) {
		int res = base.get(b).compareTo(base.get(a));
		if (res == 0) {
			return b.compareTo(a);
		}
		return res;
	}

}
