/*
 * Port setting whose port is always the constant 11017, whatever key or bootstrap it was built
 * with.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.config.PortSetting;

class BootstrapPortSetting extends PortSetting {
	final SMCServerBootStrap bootstrap;

	BootstrapPortSetting(final SMCServerBootStrap bootstrap, final String key) {
		super(key);
		this.bootstrap = bootstrap;
	}

	@Override
	public final String getPort() {
		return "11017";
	}

}
