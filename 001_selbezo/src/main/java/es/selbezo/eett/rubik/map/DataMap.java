package es.selbezo.eett.rubik.map;

import com.tonbeller.jpivot.olap.model.Member;

import java.util.List;
import java.util.Map;

/**
 * Joins the model's current view to the zones of the maps: the members of the geographic dimension
 * shown on one axis, the series on the other.
 */
public interface DataMap {

	/**
	 * Empties the zones' values and forgets the view; the levels and zones stay.
	 */
	public void clear();

	/**
	 * @param dimension the geographic dimension
	 * @param levelNames its levels that have a map
	 * @param zonesPerLevel the zones of each level's map, keyed by their name, in the same order
	 */
	public void inizialize(String dimension, List<String> levelNames, List<Map<String, Zone>> zonesPerLevel);

	/**
	 * @return true when the view shows members of one of the levels on an axis
	 */
	public boolean canShowMap();

	/**
	 * @return index of the shown level in the level and zone lists, -1 when none
	 */
	public int getActiveLevel();

	public String getActiveLevelName();

	/**
	 * @return parent of the shown members, null at the top level
	 */
	public Member getParentMember();

	/**
	 * @return the live list of the zones of each level
	 */
	public List<Map<String, Zone>> getZones();

	/**
	 * @return the zones of the shown members, filled with the series' values
	 */
	public List<Zone> getActivesZones();

	public String[] getNameSeries();

	public int getNumSeries();
}
