/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.olap.model;

import java.util.List;

/**
 * The current view of a model: two axes, columns and rows, each a list of positions (the members of
 * one column or row), and the cells' values, one row of values a row position.
 */
public class Result {

	private final List<Member[]> columns;
	private final List<Member[]> rows;
	private final Number[][] values;

	public Result(List<Member[]> columns, List<Member[]> rows, Number[][] values) {
		this.columns = columns;
		this.rows = rows;
		this.values = values;
	}

	/** Index 0 the columns, 1 the rows. */
	public List<Member[]> getPositions(int axis) {
		return axis == 0 ? columns : rows;
	}

	public Number getValue(int column, int row) {
		return values[row][column];
	}
}
