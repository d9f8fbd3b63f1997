/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.olap.model;

/** A level of a dimension's hierarchy. */
public class Level {

	private final String label;
	private final String dimension;

	public Level(String label, String dimension) {
		this.label = label;
		this.dimension = dimension;
	}

	public String getLabel() {
		return label;
	}

	/** The name of the level's dimension. */
	public String getDimension() {
		return dimension;
	}
}
