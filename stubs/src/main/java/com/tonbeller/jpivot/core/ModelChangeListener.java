/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.core;

public interface ModelChangeListener {

	void modelChanged(ModelChangeEvent event);

	void structureChanged(ModelChangeEvent event);
}
