/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.mondrian;

import com.tonbeller.jpivot.olap.model.Level;
import com.tonbeller.jpivot.olap.model.Member;

/** A member with a unique name such as [Geo].[Madrid]. */
public class MondrianMember extends Member {

	private final String uniqueName;

	public MondrianMember(String uniqueName, String label, Level level, Member parent) {
		super(label, level, parent);
		this.uniqueName = uniqueName;
	}

	public String getUniqueName() {
		return uniqueName;
	}
}
