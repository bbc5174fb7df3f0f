/*
 * Pairs a fixed name with a changeable flag, which may be null.
 */
package com.garlatec.bootstrap;

class NamedFlag {

	final String name;
	Boolean flag;

	public NamedFlag(final String name, final Boolean flag) {
		this.name = name;
		this.flag = flag;
	}
}
