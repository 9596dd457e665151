/*
 * Stands in for a dialer when none is configured, so callers can hold a DialerConsole without a
 * dialer server behind it. It keeps only the dialer type given to setTypeOf, reports every feature
 * as disabled and refuses addCall.
 */
package ch.garlevan.app.queuemetrics.platform.dialers;

import ch.garlevan.app.queuemetrics.platform.DialerConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCampaign;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PTimestamp;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/** This workhorse class allows to NOT configure a Dialer */
public class NoDialer implements DialerConsole
{

    /**
     * Null until setTypeOf runs; getTypeOf returns whatever was last set.
     */
    private Platform.Dialer platform = null;

    @Override
    public void setUp(LUser user, LProperties ps, Connection conn) throws TechException {}

    @Override
    public void setTypeOf(Platform.Dialer typeofdialer) {
        this.platform = typeofdialer;
    }

    @Override public Platform.Dialer getTypeOf()  { return this.platform; }
    /**
     * Always false, so callers that check a feature before using it never reach addCall.
     */
    @Override public boolean isEnabled(Platform.DialerFeature cmd) { return false; }

    @Override
    public void addCall(PAgentCode agentCode, PServer server, PExtension from_ext, PExtension target_ext, PCampaign campaign, PTimestamp timestamp, List<PChanVar> vars) throws UserException, TechException {
        // Unchecked exception, unlike the TechException the real dialer throws on bad input, so
        // callers catching only the declared exceptions will not catch it.
        throw new UnsupportedOperationException("This is a fake dialer!");
    }
}
