/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.wcf.controller;

/** What the host knows of the request: the models that the page's queries name. */
public interface RequestContext {

	/** The model registered under that name, or null. */
	Object getModelReference(String name);
}
