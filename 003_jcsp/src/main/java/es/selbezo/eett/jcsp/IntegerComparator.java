/*
 * Orders integer keys by the values they map to in the map, largest value first.
 */
package es.selbezo.eett.jcsp;

import java.util.Comparator;
import java.util.Map;

/**
 * Simple class to compare integers from a values map.
 */
class IntegerComparator implements Comparator<Integer> {

	Map<Integer, Integer> base;

	public IntegerComparator(Map<Integer, Integer> base) {
		this.base = base;
	}

	@Override
	public int compare(Integer a, Integer b) {
		// A smaller value returns 1, so values 3 versus 5 put a after b.
		if (base.get(a) < base.get(b)) {
			return 1;
		} else if (base.get(a).equals(base.get(b))) {
			return 0;
		} else {
			return -1;
		}
	}

}
