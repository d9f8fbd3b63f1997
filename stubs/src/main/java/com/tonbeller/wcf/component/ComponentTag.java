/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.wcf.component;

import javax.servlet.jsp.tagext.TagSupport;

import com.tonbeller.wcf.controller.RequestContext;

/** A JSP tag that builds its component from the request. */
public abstract class ComponentTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	public abstract Component createComponent(RequestContext context) throws Exception;
}
