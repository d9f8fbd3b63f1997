/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.core;

import java.util.EventObject;

public class ModelChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ModelChangeEvent(Object source) {
		super(source);
	}
}
