package es.selbezo.eett.rubik.map;

/**
 * Called from fireMapChanged, including when auto update is switched off.
 */
public interface MapSupportListener {
	/**
	 * Puede crear el mapa: MapSupport : ma.getSvg();
	 */
	public void mapChanged();

}
