/*
 * Holds the chart settings for a map and groups the active zones of a DataMap into legend
 * portions, one per value bucket of the selected series. putDataMap stores the map, records each
 * series name and discards the cached portions and automatic bucket width. getPortions then sorts
 * each zone into equal-width buckets starting at the minimum value and gives each bucket a label
 * and a color shaded between first and last. Caller overrides from portionsNames and
 * portionsColors replace those defaults, and the list stays cached until putDataMap or clearOld
 * drops it. getColor and getPortionValue recompute a zone's bucket and look it up in that list.
 */
package es.selbezo.eett.rubik.map.setting;

import es.selbezo.eett.rubik.map.DataMap;
import es.selbezo.eett.rubik.map.Zone;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase que guarda las opciones o configuración de como debe generarse los
 * gráficos.
 * 
 */
public class Series {
	/**
	 * Label given to the bucket numbered -1, which holds the zones with no value in the selected
	 * series.
	 */
	public static final String DEFAULT_NO_DATA_CAPTION = "noData"; //$NON-NLS-1$

	public static final int DEFAULT_SERIAL = 0;

	public static final int DEFAULT_INTERVALS = 0;

	public static final Color DEFAULT_NO_DATA = Color.white;

	public static final Color DEFAULT_FIRST = Color.cyan;

	public static final Color DEFAULT_LAST = Color.black;

	public static final int DEFAULT_GRADIENT = 1;

	public static final int DEFAULT_GRADIENT_ORIENTATION = 1;

	public static final double DEFAULT_BAR_CHART_WIDTH = 10;

	public static final double DEFAULT_BAR_CHART_SPACE = 0;

	private List<Color> colors = new ArrayList<Color>();

	private List<Color> colors2 = new ArrayList<Color>();

	/**
	 * Names set by the caller, keyed by series index; getName checks them before the DataMap's own
	 * names.
	 */
	private Map<Integer, String> names = new HashMap<Integer, String>();

	/**
	 * Caller overrides keyed by bucket index; getPortions applies them, and getPortionsNames
	 * rebuilds them from the cached portions.
	 */
	private Map<Integer, String> portionsNames = new HashMap<Integer, String>();

	private Map<Integer, Color> portionsColors = new HashMap<Integer, Color>();

	/**
	 * Series names copied from the DataMap by putDataMap, keyed by series index.
	 */
	private Map<Integer, String> autoNames = new HashMap<Integer, String>();

	/**
	 * Fixed bucket width used directly by getRange; 0 makes getRange use the automatic width from
	 * getAutoRange.
	 */
	private int intervals = DEFAULT_INTERVALS;

	private int serie = DEFAULT_SERIAL;

	private Color noData = DEFAULT_NO_DATA;

	private Color first = DEFAULT_FIRST;

	private Color last = DEFAULT_LAST;

	private boolean showNamesInDescription;

	private boolean showNameSerieInDescription;

	private boolean showValueSerie;

	/**
	 * Cached result of getPortions; null means the next call rebuilds it.
	 */
	private List<Portion> portions;

	/**
	 * Double.MIN_VALUE (the smallest positive double) marks "not yet computed", as tested by
	 * isAutoRange.
	 */
	private double autoRange = Double.MIN_VALUE;

	/**
	 * Number of zones with a value, counted by getAutoRange and used as the colour step count when
	 * intervals is 0.
	 */
	int nIntervals = 0;

	private int gradient = DEFAULT_GRADIENT;

	private int gradientOrientation = DEFAULT_GRADIENT_ORIENTATION;

	private double barWhidth = DEFAULT_BAR_CHART_WIDTH;

	private double barSpace = DEFAULT_BAR_CHART_SPACE;

	private DataMap dataMap;

	public Series() {
		super();
	}

	public List<Color> getColors() {
		return colors;
	}

	public void setColors(List<Color> colors) {
		if (colors != null) {
			this.colors = colors;
		}
	}

	public List<Color> getColors2() {
		return colors2;
	}

	public void setColors2(List<Color> colors2) {
		if (colors2 != null) {
			this.colors2 = colors2;
		}
	}

	public Map<Integer, String> getNames() {
		return names;
	}

	public void setNames(Map<Integer, String> names) {
		if (names != null) {
			this.names = names;
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 *            number of the serie
	 * 
	 * @return series's name selected
	 */
	public String getName(int index) {
		// Falls back to the DataMap's series name only when the index is below the length of its
		// name array; otherwise returns null.
		String name = (String) names.get(new Integer(index));
		if ((name == null) && (dataMap != null) && (dataMap.getNameSeries().length > index)) {
			name = dataMap.getNameSeries()[index];
		}
		return name;
	}

	private void clearAutoNames() {
		this.autoNames.clear();
	}

	public Map<Integer, String> getAutoNames() {
		return new HashMap<Integer, String>(autoNames);
	}

	private void putAutoName(String name, int index) {
		this.autoNames.put(new Integer(index), name);
	}

	/**
	 * Without a recorded name, index 2 gives "serie 2".
	 */
	public String getAutoName(int index) {
		String name = (String) autoNames.get(new Integer(index));
		if (name == null) {
			name = "serie " + Integer.toString(index); //$NON-NLS-1$
		}
		return name;
	}

	public Map<Integer, String> getPortionsNames() {
		// Rebuilt only while portions are cached, keeping just the names that differ from the
		// automatic label; otherwise the map last set is returned unchanged.
		if (this.portions != null) {
			this.portionsNames.clear();
			Iterator<Portion> iter = portions.iterator();
			while (iter.hasNext()) {
				Portion p = (Portion) iter.next();
				if (!p.getAutoName().equals(p.getName())) {
					portionsNames.put(new Integer(p.getValue()), p.getName());
				}
			}
		}
		return portionsNames;
	}

	public void setPortionsNames(Map<Integer, String> portionsNames) {
		// A null argument empties the current map rather than storing null, so later get calls on
		// the field stay valid.
		if (portionsNames != null) {
			this.portionsNames = portionsNames;
		} else {
			this.portionsNames.clear();
		}
	}

	public Map<Integer, Color> getPortionsColors() {
		if (this.portions != null) {
			this.portionsColors.clear();
			Iterator<Portion> iter = portions.iterator();
			while (iter.hasNext()) {
				Portion p = (Portion) iter.next();
				if (!p.getAutoColor().equals(p.getColor())) {
					portionsColors.put(new Integer(p.getValue()), p.getColor());
				}
			}
		}
		return portionsColors;
	}

	public void setPortionsColors(Map<Integer, Color> portionsColors) {
		if (portionsColors != null) {
			this.portionsColors = portionsColors;
		} else {
			this.portionsColors.clear();
		}
	}

	public int getIntervals() {
		return intervals;
	}

	public void setIntervals(int intervals) {
		// Changing the width does not discard cached portions; it shows only after putDataMap or
		// clearOld.
		if (this.intervals != intervals) {
			this.intervals = intervals;
		}
	}

	public Color getFirst() {
		return first;
	}

	public void setFirst(Color first) {
		this.first = first;
	}

	public Color getLast() {
		return last;
	}

	public void setLast(Color last) {
		this.last = last;
	}

	public Color getNoData() {
		return noData;
	}

	public void setNoData(Color noData) {
		this.noData = noData;
	}

	public int getGradient() {
		return gradient;
	}

	public void setGradient(int gradient) {
		// Values outside 0 to 2 are ignored and the previous setting is kept.
		if ((gradient > -1) && (gradient < 3)) {
			this.gradient = gradient;
		}
	}

	public int getGradientOrientation() {
		return gradientOrientation;
	}

	public void setGradientOrientation(int gradientOrientation) {
		if ((gradientOrientation > -1) && (gradientOrientation < 3)) {
			this.gradientOrientation = gradientOrientation;
		}
	}

	public boolean useGradient() {
		if (this.gradient != 0) {
			return true;
		}
		return false;
	}

	public double getBarSpace() {
		return barSpace;
	}

	public void setBarSpace(double barSpace) {
		this.barSpace = barSpace;
	}

	public double getBarWhidth() {
		return barWhidth;
	}

	public void setBarWhidth(double barWhidth) {
		this.barWhidth = barWhidth;
	}

	public int getSerie() {
		// An index past the DataMap's last series reads as series 0, while the stored value is
		// left unchanged.
		if ((dataMap != null) && (serie > dataMap.getNameSeries().length - 1)) {
			return DEFAULT_SERIAL;
		}
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public boolean isShowNamesInDescription() {
		return this.showNamesInDescription;
	}

	public void setShowNamesInDescription(boolean showNamesInDescription) {
		this.showNamesInDescription = showNamesInDescription;
	}

	public boolean isShowNameSerieInDescription() {
		return this.showNameSerieInDescription;
	}

	public void setShowNameSerieInDescription(
			boolean showNameSerieInDescription) {
		this.showNameSerieInDescription = showNameSerieInDescription;
	}

	public boolean isShowValueSerie() {
		return this.showValueSerie;
	}

	public void setShowValueSerie(boolean showValueSerie) {
		this.showValueSerie = showValueSerie;
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	/**
	 * Drops the cached portions and both override maps, but keeps autoRange and the DataMap.
	 */
	void clearOld() {
		this.portions = null;

		this.portionsNames.clear();
		this.portionsColors.clear();
	}

	public void putDataMap(DataMap dataMap) {
		// Clearing portions and autoRange makes the next getPortions recompute the buckets for the
		// new map; the caller overrides are kept.
		this.portions = null;
		this.autoRange = Double.MIN_VALUE;
		this.dataMap = dataMap;
		this.clearAutoNames();

		if (dataMap != null) {
			// Reads getNameSeries() at every index below getNumSeries(), so the name array must
			// have at least that many entries.
			for (int i = 0; i < dataMap.getNumSeries(); i++) {
				this.putAutoName(dataMap.getNameSeries()[i], i);
			}
			this.dataMap = dataMap;
		} else {
			return;
		}
	}

	public List<Portion> getPortions() {
		if (this.portions != null) {
			return this.portions;
		}

		List<Portion> portions = new ArrayList<Portion>();
		// With automatic width and no DataMap, getRange prints the exception from getAutoRange and
		// returns 0, and the list stays empty.
		double range = getRange();

		if (dataMap != null) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			// Labels show whole numbers only.
			nf.setMaximumFractionDigits(0);

			try {
				List<Zone> zones = dataMap.getActivesZones();
				double minValue = getMinValue();
				// Called after getRange, so nIntervals has already been filled by getAutoRange
				// when the width is automatic.
				int nInterval = getIntervalCount();

				Iterator<Zone> iter = zones.iterator();
				while (iter.hasNext()) {
					Zone zone = iter.next();

					int pass = getPortion(zone, range, minValue);

					String autoName; 
					if (pass > -1) {
						// For minValue 10, range 5 and pass 2 the label is "20-25".
						autoName = nf.format(minValue + (pass * range)) + "-"
								+ nf.format(minValue + ((pass + 1) * range));
					} else {
						autoName = DEFAULT_NO_DATA_CAPTION;
					}

					Portion p = new Portion(autoName, pass);
					p.setAutoColor(getAutoColor(pass, nInterval));

					// Overrides keyed by bucket index replace the automatic name and colour.
					String name = (String) portionsNames
							.get(new Integer(pass));
					if (name != null) {
						p.setName(name);
					}

					Color color = (Color) portionsColors.get(new Integer(pass));
					if (color != null) {
						p.setColor(color);
					}

					// A portion equal to one already listed raises that entry's zone count instead
					// of being added again.
					if (!portions.contains(p)) {
						portions.add(p);
					} else {
						p = (Portion) portions.get(portions.indexOf(p));
						p.setZoneCount(p.getZoneCount() + 1);
					}
				}
			} catch (Exception e) {
			}
		}

		// Uses Portion's natural order, then reverses it; an exception in the loop above still
		// leaves the partial list to be sorted and cached.
		Collections.sort(portions);
		Collections.reverse(portions);

		this.portions = portions;

		return portions;
	}

	/**
	 * Bucket -1 takes the no-data colour; other buckets are shaded between first and last.
	 */
	private Color getAutoColor(int pass, int nInterval) {
		Color c;
		if (pass > -1) {
			// Piezas con datos.
			c = getColor(getFirst(), getLast(), pass, nInterval);
		} else {
			// Piezas sin datos.
			c = getNoData();
		}
		return c;
	}

	/**
	 * minValue should match getMinValue, or the bucket found may not match those in getPortions;
	 * with no matching portion the no-data colour is returned.
	 */
	public Color getColor(Zone zone, double minValue) {
		double range = getRange();
		int portion = getPortion(zone, range, minValue);
		for (Portion p : getPortions()) {
			if (p.getValue() == portion) {
				return p.getColor();
			}
		}
		return this.getNoData();
	}

	/**
	 * Returns "" when no portion has the zone's bucket.
	 */
	public String getPortionValue(Zone zone, double minValue) {
		double range = getRange();
		int portion = getPortion(zone, range, minValue);
		for (Portion p : getPortions()) {
			if (p.getValue() == portion) {
				return p.getName();
			}
		}
		return "";
	}

	/**
	 * Values at or below minValue + range go to bucket 0, as do all values when range is 0; with
	 * min 10 and range 5, 15 gives 0, 16 gives 1 and 25 gives 3.
	 */
	private int getPortion(Zone zone, double range, double minValue) {
		Number[] values = zone.getNumberValues();
		int pass = -1;
		if ((values != null) && (values.length > getSerie())
				&& (values[getSerie()] != null)) {
			pass = 0;
			double value = values[getSerie()].doubleValue();
			if ((range != 0) && ((minValue + range) < value)) {
				pass = (int) ((value - minValue) / range);
			}
		}
		return pass;
	}

	private double getRange() {
		// The fixed width is returned as it is; only a width of 0 leads to the automatic width.
		double range = getIntervals();
		if (range == 0) {
			try {
				range = getAutoRange();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return range;
	}

	public double getMinValue() {
		// Stays Double.MAX_VALUE when no zone has a value or the DataMap is missing, since the
		// exception is swallowed.
		double minValue = Double.MAX_VALUE;

		try {
			List<Zone> zones = dataMap.getActivesZones();
			Iterator<Zone> iter = zones.iterator();
			while (iter.hasNext()) {
				Zone zone = iter.next();
				Number[] values = zone.getNumberValues();
				if ((values != null) && (values.length > getSerie())
						&& (values[getSerie()] != null)) {
					double value = values[getSerie()].doubleValue();
					if (value < minValue) {
						minValue = value;
					}
				}
			}
		} catch (Exception e) {
		}

		return minValue;
	}

	private double getMaxValue() {
		// Stays -Double.MAX_VALUE when no zone has a value or the DataMap is missing.
		double maxValue = -Double.MAX_VALUE;

		try {
			List<Zone> zones = dataMap.getActivesZones();
			Iterator<Zone> iter = zones.iterator();
			while (iter.hasNext()) {
				Zone zone = iter.next();
				Number[] values = zone.getNumberValues();
				if ((values != null) && (values.length > getSerie())
						&& (values[getSerie()] != null)) {
					double value = values[getSerie()].doubleValue();
					if (value > maxValue) {
						maxValue = value;
					}
				}
			}
		} catch (Exception e) {
		}

		return maxValue;
	}

	private boolean isAutoRange() {
		if (this.autoRange == Double.MIN_VALUE) {
			return true;
		}
		return false;
	}

	private int getIntervalCount() {
		// With a fixed width, the count is |max - min| / width, cut to an integer and never below
		// 1; for max 100, min 10 and width 20 that is 4.
		if (this.intervals != Series.DEFAULT_INTERVALS) {
			int counter = (int) Math.abs((getMaxValue() - getMinValue())
					/ this.intervals);
			if (counter < 1) {
				counter = 1;
			}
			return counter;
		}
		return nIntervals;
	}

	private void setIntervalCount(int nIntervals) {
		this.nIntervals = nIntervals;
	}

	/**
	 * Divides the spread by the number of zones with values; five zones from 0 to 100 give 100 / 5
	 * = 20, and the result is cached in autoRange.
	 */
	private double getAutoRange() throws Exception {
		if (!isAutoRange()) {
			return this.autoRange;
		}

		// The counter must start at 0 because each zone increments it through getIntervalCount,
		// which returns nIntervals while intervals is 0.
		setIntervalCount(0);

		double range = 1;
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;

		List<Zone> zones = dataMap.getActivesZones();
		Iterator<Zone> iter = zones.iterator();
		while (iter.hasNext()) {
			Zone zone = iter.next();
			Number[] values = zone.getNumberValues();
			if ((values != null) && (values.length > getSerie())
					&& (values[getSerie()] != null)) {
				double value = values[getSerie()].doubleValue();
				if (value < minValue) {
					minValue = value;
				}
				if (value > maxValue) {
					maxValue = value;
				}
				setIntervalCount(getIntervalCount() + 1);
			}
		}

		// When all values are equal, even a single one, the width stays 1.
		if (minValue != maxValue) {
			range = maxValue - minValue;
			if (getIntervalCount() != 0) {
				range = range / getIntervalCount();
			}
		}
		this.autoRange = Math.abs(range);

		return this.autoRange;
	}

	private Color getColor(Color firstColor, Color lastColor, int pass,
			int nInterval) {
		Color color = firstColor;

		// Bucket 0, or a step count of 0, keeps the first colour unchanged.
		if ((pass > 0) && (nInterval > 0)) {
			int Ri = firstColor.getRed();
			int Rf = lastColor.getRed();
			int Gi = firstColor.getGreen();
			int Gf = lastColor.getGreen();
			int Bi = firstColor.getBlue();
			int Bf = lastColor.getBlue();

			int r = getNewColorPart(Ri, Rf, pass, nInterval);
			int g = getNewColorPart(Gi, Gf, pass, nInterval);
			int b = getNewColorPart(Bi, Bf, pass, nInterval);

			color = new Color(r, g, b);
		}
		return color;
	}

	private int getNewColorPart(int partIni, int partEnd, int pass, int n) {
		// Integer division gives the step per channel; from cyan to black over 4 steps, green
		// moves by (0 - 255) / 4 = -63, so pass 2 gives 129, and any result outside 0 to 255
		// becomes 255.
		int offset = ((partEnd - partIni) / n);
		int result = partIni + (offset * pass);

		if ((result < 0) || (result > 255)) {
			result = 255;
		}

		return result;
	}

}
