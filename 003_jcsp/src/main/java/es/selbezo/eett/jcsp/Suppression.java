package es.selbezo.eett.jcsp;

/**
 * Contiene todo lo relacionado con operaciones sobre la supresion (x).
 */
public class Suppression {
	private CspData cspData;	

	public Suppression(CspData cspData) {
		this.cspData = cspData;
	}
	
	/**
	 * Rellena el vector sup de supresiones iniciales a partir del vector
	 * de primarias.
	 * @param sup a rellenar
	 */
	public void populatePrimarySup(Double[] sup) {
		// Cells are numbered from 1 to ncell, so sup needs length ncell + 1 and position 0 is
		// never written.
		for (int i = 1; i <= cspData.ncell; i++) {
			// Only primary cells ('u') with no equivalence start suppressed; every other cell,
			// including cells mapped to an equivalent one, starts at 0.0.
			if (cspData.equivalences[i] == 0 && cspData.status[i] == 'u') {
				sup[i] = 1.0;
				// Ojo no hay que repetir para las equivalentes porque ya este
				// mismo bucle se encarga.
			} else {
				sup[i] = 0.0;
			}
		}
	}
	
	/**
	 * La funcion objetivo tiene que considerar todas las celdas
	 * suprimidas, las que suprimimos de forma explicita y las que se suprimen
	 * de cara al publico por la suspcion de las celdas publicas que son
	 * equivalentes a ellas.<br>
	 * Esta funcion me devuelve el total de supresion comprobando todas
	 * las celdas,
	 *<br>
	 *Propiedades especiales:
	 * <br> Esta funcion puede devolver el valor 0.0 si no hay ninguna celda que
	 * se suprima.
	 * @param sup a evaluar
	 */
	public double getSuppressionTotal(final Double[] sup) {
		double total = 0.0;
		for (int i = 1; i <= cspData.ncell; i++) {

			// Values at or below 1e-05 are treated as not suppressed.
			if (sup[i] > 1e-05) {
				total += cspData.wOriginal[i] * sup[i];
			}
			if (cspData.equivalences[i] > 0
					&& sup[cspData.equivalences[i]] > 1e-05) {
				total += cspData.wOriginal[i] * sup[cspData.equivalences[i]];
			}
		}
		return total;
	}

}
