package es.selbezo.eett.rubik.map.setting;

/**
 * Enumerado para el tipo de gráfico que se imprimirá.
 * <p>
 * Debe verse como un filtro o selector de la clase fabrica para el tipo de
 * representación.
 * 
 */
public enum Type {
	COLOR,

	CHART_BAR,

	CHART_BAR_3D,

	CHART_PIE,

	CHART_PIE_3D,

	CHART_OVAL;

	/**
	 * Charts use a bar chart when no type is chosen.
	 */
	public static final Type DEFAULT_CHART_TYPE = CHART_BAR;

	/**
	 * The caption key is built from the constant name, so renaming a constant changes its key.
	 */
	public String getCaption() {
		return Messages.getString("Type." + this.name()); //$NON-NLS-1$
	}
}
