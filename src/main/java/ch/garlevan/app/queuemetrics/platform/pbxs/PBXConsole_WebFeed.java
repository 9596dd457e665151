/*
 * Web-feed console that also builds a PBXConsole_Classic from the same user, properties and
 * connection, and answers isEnabled through that inner console. setUp must run first, because
 * inner is null until then.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class PBXConsole_WebFeed extends WebFeedConsole {

    PBXConsole_Classic inner = null;

    @Override
    public void setUp(LUser oU, LProperties aProps, Connection conn) throws TechException {
        inner = new PBXConsole_Classic();
        inner.setUp(oU, aProps, conn);
        
        super.setUp(oU, aProps, conn);
    }

    @Override
    public boolean isEnabled(Platform.PbxFeature feature) {
        return inner.isEnabled(feature);
    }

    
}
