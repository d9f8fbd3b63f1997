/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.olap.model;

import java.util.ArrayList;
import java.util.List;

import com.tonbeller.jpivot.core.ModelChangeEvent;
import com.tonbeller.jpivot.core.ModelChangeListener;

/** An OLAP query's model: its current result, and the listeners told when it changes. */
public class OlapModel {

	private Result result;
	private final List<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

	public Result getResult() {
		return result;
	}

	/** Shows another view and tells the listeners. */
	public void setResult(Result result) {
		this.result = result;
		for (ModelChangeListener listener : listeners) {
			listener.modelChanged(new ModelChangeEvent(this));
		}
	}

	public void addModelChangeListener(ModelChangeListener listener) {
		listeners.add(listener);
	}
}
