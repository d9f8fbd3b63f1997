package es.selbezo.eett.rubik.map;

/**
 * A map region. Its id comes from the SVG path id, its name from the path's "nombre" attribute,
 * and series values are attached afterwards.
 */
public interface Zone {

	/**
	 * Obtiene el Id de la zona
	 * @return
	 */
	public String getId();
	public String[] getNameSeries();
	public void setNameSeries(String[] nameSeries);
	public String[] getValues();
	public void setValues(String[] values);
	public Number[] getNumberValues();
	/**
	 * Overload of setValues for numeric values, read back with getNumberValues.
	 */
	public void setValues(Number[] numberValues);
	
	/**
	 * Nombre de la Zona
	 * @return
	 */
	public String getName();
	/**
	 * Obtiene el caption para la zona
	 * @return
	 */
	String getCaption();

	/**
	 * Caption para la zona
	 * @param caption
	 */
	public void setCaption(String caption);
	/**
	 * limpia en Zona para que no tenga valores
	 */
	public void clear();
	/**
	 * 
	 * @return true si ya tiene los valores
	 */
	public boolean isLoaded();
	
	
}
