package es.selbezo.eett.jcsp;

import java.util.List;
import java.util.Map;

/**
 * Interface para la matriz utilizada (diccionario).
 * @param <T> Tipo de dato de la matriz
 *
 */
public interface Matrix<T> {
	/**
	 * Metodo que asigna valor a celda (un valor nulo la borra).
	 * @param row Fila
	 * @param column Columna
	 * @param value Valor de la celda
	 */
	void setValue(int row, int column, T value);
	/**
	 * Metodo que obtiene valor de celda.
	 * @param row Fila
	 * @param column Columna
	 * @return Valor de la celda
	 */
	T getValue(int row, int column);
	/**
	 * Metodo que añade fila.
	 * @param row Fila
	 * @param size Tamaño de la fila
	 */
	void addRow(int row, int size);
	/**
	 * Obtiene tamaño de la fila
	 * @param row Fila
	 * @return Tamaño de la fila
	 */
	int getRowLength(int row);
	/**
	 * Copia fila.
	 * @param row Fila
	 */
	void copyRow(int row, int rowSource);
	/**
	 * Obtiene clave de posición
	 * @param row Fila
	 * @param position Posicion
	 * @return Clave
	 */
	int getKeyOfPosition(int row, int position);
	/**
	 * Borra filas duplicadas
	 * @return Numero de filas
	 */
	int deleteDuplicatedRows();
	/**
	 * Devuelve valores de la fila
	 * @param row Fila
	 * @return Valores de la fila
	 */
	List<T> getRowValues(int row);
	/**
	 * Comprueba si fila existe
	 * @param row Fila
	 * @return Si existe la fila
	 */
	boolean containsRow(int row);
	/**
	 * Obtiene transpuesta de la matriz
	 * @return Nueva matriz
	 */
	Matrix<T> getTranspose();
	/**
	 * Devuelve fila representada con un diccionario
	 * @param row Fila
	 * @return Valores de la fila
	 */
	Map<Integer, T> getRow(int row);
	
}
