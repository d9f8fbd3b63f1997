/*
 * Stand-in for the web-component and OLAP framework that hosts 001_selbezo, which can't be had here:
 * only the members that 001 calls, written from its callers.
 */
package com.tonbeller.jpivot.olap.model;

/** A member of a level, with its parent (null at the top). */
public class Member {

	private final String label;
	private final Level level;
	private final Member parent;

	public Member(String label, Level level, Member parent) {
		this.label = label;
		this.level = level;
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	public Level getLevel() {
		return level;
	}

	public Member getParentMember() {
		return parent;
	}

	/** The member that this one decorates; here always itself. */
	public Member getRootDecoree() {
		return this;
	}
}
