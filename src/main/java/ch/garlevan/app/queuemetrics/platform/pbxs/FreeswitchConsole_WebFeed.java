/*
 * Wraps a FreeswitchConsole so that this web-feed console answers feature checks exactly as the
 * Freeswitch driver would. setUp configures the inner console before the parent, and isEnabled
 * delegates to it.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * This implements a console compatible with the feeder interface
 * that is used herein
 */
public class FreeswitchConsole_WebFeed extends WebFeedConsole {
	
	FreeswitchConsole inner = null;
	
	@Override
	public void setUp(LUser user, LProperties props, Connection conn) throws TechException {
		inner = new FreeswitchConsole();
		inner.setUp(user, props, conn);
		super.setUp(user, props, conn);
	}

	@Override
	public boolean isEnabled(Platform.PbxFeature f) {
		// inner stays null until setUp runs, so calling this first throws a NullPointerException.
		return inner.isEnabled(f);
	}
}
