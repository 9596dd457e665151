/*
 * Contract for a dialer back end, built by PlatformFactory.getDialerConsole, which calls setTypeOf
 * and then setUp before returning it. isEnabled reports whether a dialer feature is supported, and
 * addCall hands one call to the dialer with its agent, server, caller and callee extensions,
 * campaign, time and channel variables.
 */
package ch.garlevan.app.queuemetrics.platform;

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

public interface DialerConsole {
    public void setUp(LUser _user, LProperties _cfg, Connection _conn) throws TechException;
    public void setTypeOf(Platform.Dialer p);
    public Platform.Dialer getTypeOf();

    /**
     * The feature comes from Platform.DialerFeature, whose only value is SCHEDULE_RECALLS.
     */
    public boolean isEnabled(Platform.DialerFeature feature);

    void addCall(
            PAgentCode agent,
            PServer server,
            PExtension extenToIdentifyCaller,
            PExtension extenToIdentifyCallee,
            PCampaign campaign,
            PTimestamp time,
            List<PChanVar> vars) throws UserException, TechException;
}
