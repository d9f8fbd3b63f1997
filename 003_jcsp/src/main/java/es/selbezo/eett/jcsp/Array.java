package es.selbezo.eett.jcsp;

/**
 * 
 *  Utilidades de conversión de arrays...
 *
 */
public class Array {

	/** Tamaño de un boolean en bytes */
	public static final int SIZE_OF_BOOLEAN = 1;
	/** Tamaño de un int en bytes */
	public static final int SIZE_OF_INT = 4;
	/** Tamaño de una variable tipo long en bytes */
	public static final int SIZE_OF_LONG = 8;
	/** Tamaño de una variable tipo double en bytes */
	public static final int SIZE_OF_DOUBLE = 8;
	
	
	/**
	 * Convierte un array de Double a double. Los elementos a null se convierten en 0.
	 * 
	 * @param src array a convertir
	 * @return array convertido
	 */
	public static double[] toNative(Double[] src) {
		// Null elements become 0, so a null cell and a zero cell give the same result. A null src
		// throws NullPointerException on src.length.
		double[] _return = new double[src.length];
		for (int i = 0; i < _return.length; i++){
			if (src[i] != null)
				_return[i] = src[i].doubleValue();
			else
				_return[i] = 0;
		}
		return _return;
	}

	/**
	 * Convierte un array de double a Double
	 * 
	 * @param src array a convertir
	 * @return array convertido
	 */
	public static final Double[] toDouble(double src[]){
		Double[] _return = new Double[src.length];
		for (int i = 0; i < _return.length; i++){
			_return[i] = new Double(src[i]);
		}
		return _return;
	}

	/**
	 * 
	 * Suma los valores del array. Recorre el array a partir del segundo elemento.
	 * 
	 * @param xSolution array de valores
	 * @return suma de sus elementos
	 */
	public static final double suma(Double[] xSolution) {
		double sumSol = 0.0;
		// Starts at index 1, so slot 0 is never added. This matches the 1-based cell arrays used
		// in this package.
		for (int i = 1; i < xSolution.length; i ++)
			if (xSolution[i] != null) sumSol = sumSol + xSolution[i].doubleValue();
		return sumSol;
	}	
	
	/**
	 * 
	 * Suma los valores del array. Recorre el array a partir del segundo elemento.
	 * 
	 * @param xSolution array de valores
	 * @return suma de sus elementos
	 */
	public static final double suma(double[] xSolution) {
		double sumSol = 0.0;
		// Same rule as the Double[] version: index 0 is skipped.
		for (int i = 1; i < xSolution.length; i ++)
			sumSol = sumSol + xSolution[i];
		return sumSol;
	}
	
	/**
	 * Comprime un array con muchos valores a null o 0 y lo devuelve en formato {longitud, pos1, valor1, pos2, valor2,...}
	 * El rendimiento es O(n)
	 * 
	 * @param solucion array a comprimir
	 * @return array comprimido
	 */
	public static final double[] compress(double solucion[]){
		// A null input compresses to {0}, and expand turns {0} back into null.
		if (solucion == null){
			double[] _return = new double[1];
			_return[0] = 0;
			return _return;
		}

		int size = 0;

		// Sized for the worst case, where every element is nonzero and needs a position slot and a
		// value slot.
		double[] tmp = new double[solucion.length * 2];

    	// Example: {0, 5, 0, 7} gives tmp {1, 5, 3, 7} with size 2. The result is then {4, 1, 5,
    	// 3, 7}.
    	for (int i = 0, j = 0; i < solucion.length; i++){
    		if (solucion[i] != 0){
    			size ++;
    			tmp[j++] = i;
    			tmp[j++] = solucion[i];
    		}
    	}

		double[] _return = new double[size * 2 + 1];
		// The original length is kept in slot 0 so trailing zeros are restored by expand.
		_return[0] = solucion.length;

		// Copio desde 0
		System.arraycopy(tmp, 0, _return, 1, _return.length - 1);

		return _return;
	}

	/**
	 * Comprime un array con muchos valores a null o 0 y lo devuelve en formato {longitud, pos1, valor1, pos2, valor2,...}
	 * 
	 * @param solucion array a comprimir
	 * @return array comprimido
	 */
	public static final double[] compress(Double solucion[]){
		if (solucion == null){
			double[] _return = new double[1];
			_return[0] = 0;
			return _return;
		}

		int size = 0;

		double[] tmp = new double[solucion.length * 2];

    	for (int i = 0, j = 0; i < solucion.length; i++){
    		// Null and 0 are both dropped, so expand yields 0 for either.
    		if ((solucion[i] != null) && (solucion[i].doubleValue() != 0)){
    			size ++;
    			tmp[j++] = i;
    			tmp[j++] = solucion[i].doubleValue();
    		}
    	}

		double[] _return = new double[size * 2 + 1];
		
	    _return[0] = solucion.length;

		// Copio desde 0
		System.arraycopy(tmp, 0, _return, 1, _return.length - 1);
		
		return _return;
	}

	/**
	 * Expande un array comprimido
	 * 
	 * @param indexedArray array a expandir
	 * @return array expandido
	 */
	public static final double[] expand(double[] indexedArray){	
		double[] _return = null;

		// Si el array es null o representa un array vacío se devuelve null
		if (indexedArray != null && indexedArray[0] > 0){

			// The length comes from slot 0. A stored length of 0 returns null, not an empty array.
			_return = new double[(int) indexedArray[0]];

	    	// Reads (position, value) pairs from index 1. Positions were stored as doubles and are
	    	// cast back to int.
	    	for (int i = 1; i < indexedArray.length; i = i + 2){
	    		_return[(int)indexedArray[i]] = indexedArray[i + 1]; 
	    	}
		}

		return _return;
	}
	
	/**
	 * Compara arrays de double
	 * 
	 * @param d1 primer array
	 * @param d2 segundo array
	 * @return boolean si son iguales
	 */
	public static final boolean equals(double[] d1, double[] d2){	
	    // Uses exact != comparison, so arrays containing NaN never compare equal.
	    if (d1.length == d2.length){
	        for (int i = 0; i < d1.length; i++)
	            if (d1[i] != d2[i])
	                return false;
	    }else
	        return false;
	    return true;
	}
	
}
