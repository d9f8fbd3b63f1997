/*
 * Holds one map region's id and name, read from an SVG path, plus series names, display values,
 * numeric values and a caption that are filled in later and reset by clear.
 */
package es.selbezo.eett.rubik.map;

public class ZoneImp implements Zone{

	private String id;
	private String name;
	private String caption;
	private String[] nameSeries = null;
	private String[] values = null;
	private Number[] numberValues = null;

	/**
	 * 
	 * @param name name que representa la ComAutonoma o Provincia
	 * @param id Id que representa la ComAutonoma o Provincia 
	 */
	ZoneImp(String id,String name){
		this.id = id;
		this.name = name;
		
	}

	public String getId() {
		return id;
	}
	public String[] getNameSeries() {
		return nameSeries;
	}

	public void setNameSeries(String[] nameSeries) {
		this.nameSeries = nameSeries;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
	public Number[] getNumberValues() {
		return numberValues;
	}

	/**
	 * This overload stores the numeric values, kept apart from the string values set by the other
	 * overload.
	 */
	public void setValues(Number[] numberValues) {
		this.numberValues = numberValues;
	}
	public String getName() {
		return name;
	}

	/**
	 * Falls back to the zone name while no caption is set, including after clear.
	 */
	public String getCaption() {
		if(caption!= null)
			return caption;
		return name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void clear() {
		nameSeries = null;
		values = null;
		numberValues = null;
		caption = null;
	}
	/**
	 * Counts as loaded only when all three arrays are set; the caption plays no part.
	 */
	public boolean isLoaded() {
		if(nameSeries != null && values != null && numberValues != null){
			return true;
		}
		return false;
	}
}
