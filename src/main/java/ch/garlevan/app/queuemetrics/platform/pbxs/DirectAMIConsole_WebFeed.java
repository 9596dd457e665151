package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Web feed console that delegates the feature lookup to an inner
 * DirectAMIConsole set up with the same user, properties and connection.
 * 
 */

public class DirectAMIConsole_WebFeed extends WebFeedConsole {

	DirectAMIConsole inner=null;

	/**
	 * The inner console is set up before the parent so that feature lookups work once setup
	 * finishes.
	 */
	@Override
	public void setUp(LUser vu, LProperties drProps, Connection c)
			throws TechException {

		inner = new DirectAMIConsole();
		inner.setUp(vu, drProps, c);

		super.setUp(vu, drProps, c);
	}


	@Override
	public boolean isEnabled(Platform.PbxFeature feat) {
		// Fails if called before setUp, since inner is assigned there.
		return inner.isEnabled(feat);
	}
	

}
