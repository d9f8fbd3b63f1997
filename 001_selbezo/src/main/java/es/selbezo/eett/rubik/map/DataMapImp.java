/*
 * Finds, in the model's current result, the axis that shows members of one configured geographic
 * level, and fills that level's zones with the figures of the other axis. inizialize must run
 * first to hand in the dimension, the level names and the zone maps. Each query method then calls
 * readView, which inspects the result once and caches the axis and level until clear() resets
 * them. A zone that has been filled keeps its values until clear() empties it, so a later call
 * does not refill it.
 */
package es.selbezo.eett.rubik.map;

import com.tonbeller.jpivot.olap.model.Member;
import com.tonbeller.jpivot.olap.model.OlapModel;
import com.tonbeller.jpivot.olap.model.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DataMap over the current result of an OLAP model. The view is read again after each clear().
 */
public class DataMapImp implements DataMap {

	private final OlapModel olapModel;
	private String dimension;
	/**
	 * levelNames and zones run in parallel: zones.get(i) holds the zones of levelNames.get(i), and
	 * activeLevel indexes both.
	 */
	private List<String> levelNames = new ArrayList<String>();
	private List<Map<String, Zone>> zones = new ArrayList<Map<String, Zone>>();

	// the view: axis of the geographic members (-1 when none), its level
	private boolean read = false;
	/**
	 * These stay -1 when no axis qualifies; read marks the view as already inspected.
	 */
	private int geoAxis = -1;
	private int activeLevel = -1;
	private Result result;

	public DataMapImp(OlapModel olapModel) {
		this.olapModel = olapModel;
	}

	/**
	 * Zone values are emptied along with the view, so the next getActivesZones refills every shown
	 * zone from the new result.
	 */
	public void clear() {
		for (Map<String, Zone> mZone : zones) {
			for (Zone zone : mZone.values()) {
				zone.clear();
			}
		}
		read = false;
		geoAxis = -1;
		activeLevel = -1;
		result = null;
	}

	public void inizialize(String dimension, List<String> levelNames, List<Map<String, Zone>> zonesPerLevel) {
		this.dimension = dimension;
		// The given lists are kept by reference, so getZones returns this same list.
		this.levelNames = levelNames;
		this.zones = zonesPerLevel;
	}

	/**
	 * Looks for the axis whose positions all start with a member of the geographic dimension, all
	 * of one configured level.
	 */
	private void readView() {
		if (read) {
			return;
		}
		// read is set before the result is fetched, so a null result also counts as read and
		// canShowMap stays false until the next clear().
		read = true;
		result = olapModel.getResult();
		if (result == null) {
			return;
		}
		// Axis 0 is tried first, and the loop stops at the first axis that qualifies; an axis with
		// no positions leaves level at -1 and is skipped.
		for (int axis = 0; axis < 2 && geoAxis < 0; axis++) {
			int level = -1;
			for (Member[] position : result.getPositions(axis)) {
				Member m = position[0];
				int l = dimension != null && dimension.equals(m.getLevel().getDimension())
						? levelNames.indexOf(m.getLevel().getLabel()) : -1;
				// One member of another level rules out the whole axis. With levels [Autonomia,
				// Provincia], Barcelona and Girona both give 1, so the axis is chosen with level
				// 1, while Madrid followed by Barcelona gives 0 then 1 and the axis is dropped.
				if (l < 0 || (level >= 0 && l != level)) {
					level = -1;
					break;
				}
				level = l;
			}
			if (level >= 0) {
				geoAxis = axis;
				activeLevel = level;
			}
		}
	}

	public boolean canShowMap() {
		readView();
		return geoAxis >= 0;
	}

	public int getActiveLevel() {
		readView();
		return activeLevel;
	}

	public String getActiveLevelName() {
		return canShowMap() ? levelNames.get(activeLevel) : null;
	}

	public Member getParentMember() {
		// All geographic members share one level, and the first one's parent stands for all of
		// them.
		return canShowMap() ? geoPositions().get(0)[0].getParentMember() : null;
	}

	public List<Map<String, Zone>> getZones() {
		return zones;
	}

	private List<Member[]> geoPositions() {
		return result.getPositions(geoAxis);
	}

	public List<Zone> getActivesZones() {
		List<Zone> actives = new ArrayList<Zone>();
		if (!canShowMap()) {
			return actives;
		}
		String[] nameSeries = getNameSeries();
		List<Member[]> positions = geoPositions();
		for (int i = 0; i < positions.size(); i++) {
			Member m = positions.get(i)[0];
			// A shown member with no zone on the map is left out, so the list can be shorter than
			// the axis.
			Zone zone = zones.get(activeLevel).get(Util.getName(m));
			if (zone == null) {
				continue;
			}
			if (!zone.isLoaded()) {
				String[] values = new String[nameSeries.length];
				Number[] numbers = new Number[nameSeries.length];
				for (int s = 0; s < nameSeries.length; s++) {
					// i counts positions on the geographic axis and s on the series axis, and the
					// argument order follows geoAxis: with geoAxis 1, Hombres (s 0) of Girona (i
					// 1) is getValue(0, 1).
					numbers[s] = geoAxis == 0 ? result.getValue(i, s) : result.getValue(s, i);
					// String.valueOf writes an empty cell as the text null.
					values[s] = String.valueOf(numbers[s]);
				}
				zone.setNameSeries(nameSeries);
				zone.setValues(values);
				zone.setValues(numbers);
				zone.setCaption(m.getLabel());
			}
			actives.add(zone);
		}
		return actives;
	}

	/**
	 * The labels of the positions of the other axis, the members of a position joined by " - ".
	 */
	public String[] getNameSeries() {
		if (!canShowMap()) {
			return new String[0];
		}
		List<Member[]> series = result.getPositions(1 - geoAxis);
		String[] names = new String[series.size()];
		for (int s = 0; s < names.length; s++) {
			StringBuilder sb = new StringBuilder();
			for (Member m : series.get(s)) {
				// The separator goes only between members: a position [Hombres, 2007] becomes
				// Hombres - 2007.
				sb.append(sb.length() > 0 ? " - " : "").append(m.getLabel());
			}
			names[s] = sb.toString();
		}
		return names;
	}

	public int getNumSeries() {
		// Rebuilds the whole name array on every call.
		return getNameSeries().length;
	}
}
