/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.wcf.component;

/** A component of the web page, built by a ComponentTag. */
public interface Component {
}
