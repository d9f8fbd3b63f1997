/*
 * Keeps a sparse matrix as a map from row index to a map from column index to value, so absent
 * cells take no space. setValue with null deletes the cell and drops a row once it empties;
 * getValue, getRowLength and getRowValues fall back to null, zero or an empty list for missing
 * rows. Rows can be added, copied, deduplicated and transposed, and any key order seen by callers
 * follows HashMap iteration rather than numeric order.
 */
package es.selbezo.eett.jcsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Matriz de mapas. Esta implementacion se usa cuando en las matrices hay muchas posiciones sin valor
 *  
 * 
 *
 * @param <T>
 */
public class MapMatrix<T> implements Matrix<T> {
	
	private static Logger logger = LogManager.getLogger("MapMatrix"); //$NON-NLS-1$
	
	private Map<Integer, Map<Integer, T>> matrix = new HashMap<Integer, Map<Integer,T>>();
	
	public MapMatrix(){
		
	}
	
	public MapMatrix(int size){
		
	}

	@Override
	public void setValue(int row, int col, T value) {
		Map<Integer, T> mRow = matrix.get(Integer.valueOf(row));
		if(value==null) { // Si se pone a vacío hay que quitar la columna de los valores
			if(mRow!=null) {
				mRow.remove(Integer.valueOf(col));
				// Dropping the emptied row makes containsRow report false for it and getRow return
				// null afterwards.
				if(mRow.isEmpty()) {
					matrix.remove(Integer.valueOf(row));
				}
			}
			return;
		}
		if(mRow==null) {
			mRow = new HashMap<Integer, T>();
			matrix.put(Integer.valueOf(row), mRow);
		}
		mRow.put(Integer.valueOf(col), value);	
	}

	@Override
	public T getValue(int row, int col) {
		Map<Integer, T> mRow = matrix.get(Integer.valueOf(row));
		if(mRow!=null) {
			return mRow.get(Integer.valueOf(col));
		}
		return null;
	}

	@Override
	public int getRowLength(int row) {
		Map<Integer, T> mRow = matrix.get(Integer.valueOf(row));
		if(mRow!=null) {
			return mRow.size();
		}
		return 0;
	}

	@Override
	public void addRow(int row, int size) {
		// Any existing row, even an empty one, makes this throw; size only sets the inner map's
		// initial capacity.
		if(!matrix.containsKey(Integer.valueOf(row))) {
			matrix.put(Integer.valueOf(row), new HashMap<Integer, T>(size));
		}else {
			throw new IllegalArgumentException(Messages.getString("MapMatrix.rowRepeated")); //$NON-NLS-1$
		}
	}

	@Override
	public void copyRow(int origen, int destino) {
		if(matrix.containsKey(Integer.valueOf(origen))) {
			// The destination gets its own copy of the inner map, so a later setValue on either
			// row leaves the other unchanged.
			matrix.put(Integer.valueOf(destino), new HashMap<Integer, T>(matrix.get(Integer.valueOf(origen))));
		}
	}

	@Override
	public int getKeyOfPosition(int row, int position) {
		// Position is 1-based over the row's HashMap key order: for a row holding two cells,
		// position 1 and 2 return its two column keys and position 3 throws positionOutOfRange,
		// while a missing row throws rowOutOfRange.
		int count=1;
		boolean exitRow=false;
		Map<Integer, T> mRow = matrix.get(Integer.valueOf(row));
		if(mRow!=null) {
			exitRow=true;
			for(Integer i: mRow.keySet()) {
				if(count==position) {
					return i;
				}
				count++;
			}
		}
		String msg= exitRow?Messages.getString("MapMatrix.positionOutOfRange", row, position) //$NON-NLS-1$
				:Messages.getString("MapMatrix.rowOutOfRange", row); //$NON-NLS-1$
		throw new IllegalArgumentException(msg);
	}

	@Override
	public int deleteDuplicatedRows() {
		// Removals are gathered first and applied after both loops, since removing from the map
		// while iterating its entrySet would fail. Rows with fewer than two cells are dropped, and
		// for each other row every higher-keyed row with equal cells is dropped; e.g. rows
		// 1={a,b}, 2={a,b}, 3={c} lose 2 and 3, returning 1.
		List<Integer> toRemove = new ArrayList<Integer>();
		for(Map.Entry<Integer, Map<Integer,T>> entry: matrix.entrySet()) {
			Map<Integer, T> row = entry.getValue();
			if(row.size()<2) {
				toRemove.add(entry.getKey());
			}else {
				for(Map.Entry<Integer, Map<Integer,T>> entry2: matrix.entrySet()) {
					if(entry2.getKey().intValue()>entry.getKey().intValue() && equals(row, entry2.getValue())) {
						toRemove.add(entry2.getKey());
					}
				}
			}
		}
		for(Integer  rowIndex: toRemove) {
			matrix.remove(rowIndex);
		}
		return matrix.size();
	}
	private boolean equals(Map<Integer, T> row1, Map<Integer, T> row2) {
		// Equal means the same size and every key of row1 mapped to an equal value in row2;
		// setValue never stores null, so entry.getValue() is non-null here.
		if(row1.size() == row2.size()) {
			for(Map.Entry<Integer, T> entry: row1.entrySet()) {
				if(!row2.containsKey(entry.getKey())) {
					return false;
				}else if(!entry.getValue().equals(row2.get(entry.getKey()))){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public List<T> getRowValues(int row) {
		Map<Integer, T> mRow = matrix.get(Integer.valueOf(row));
		if(mRow!=null) {
			return new ArrayList<T>(mRow.values());
		}
		return Collections.emptyList();
	}

	@Override
	public Map<Integer, T> getRow(int row) {
		// Returns the live inner map, so changes made through it alter the matrix; null for a
		// missing row.
		return matrix.get(Integer.valueOf(row));
	}

	@Override
	public boolean containsRow(int row) {
		// True also for an empty row created by addRow.
		return matrix.containsKey(row);
	}

	public void print() {
		logger.info(Messages.getString("Matrix.rowMatrix"));  //$NON-NLS-1$
		for(Map.Entry<Integer, Map<Integer, T>> entry: matrix.entrySet()) {
			Map<Integer, T> row = entry.getValue();
			logger.info(Messages.getString("Matrix.rowMatrix", entry.getKey(), row)); //$NON-NLS-1$
		}
	}
	
		@Override
		public Matrix<T> getTranspose() {
			// Each cell (r,c) is written to (c,r); rows with no cells leave no trace in the
			// transpose.
			Matrix<T> transpose = new MapMatrix<>();
			for(Map.Entry<Integer, Map<Integer, T>> entryRow: matrix.entrySet()) {
				int rowIdex = entryRow.getKey();
				for(Map.Entry<Integer, T> entryCol: entryRow.getValue().entrySet()) {
					transpose.setValue(entryCol.getKey(), rowIdex, entryCol.getValue());
				}
			}
			return transpose;
		}
}
