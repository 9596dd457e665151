/*
 * Schedules a call on a remote dialer server over HTTP. setUp reads the server URL, credentials
 * and optional token from properties and normalizes the URL; it must run before addCall, since the
 * URL field stays empty until then. addCall validates its arguments, builds a parameter map with
 * the campaign, number, schedule and an attrs string, sends it to the server URL plus api/calls/,
 * and turns an error-looking reply into a TechException. The remaining methods report the stored
 * dialer type and which features are supported.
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
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class implements a wrapper for a Wombat server */
public class WbActionsJSON implements DialerConsole
{
    private final static Logger logger = LoggerFactory.getLogger(WbActionsJSON.class);

    // URL of the wombat server
    private String serverUrl = "";

    private String username = "";
    private String password = "";
    /**
     * Empty by default; addCall sends it only when a value was configured.
     */
    private String securityToken= "";

    private final static String URLPART_ADDCALL_API= "api/calls/";


    /**
     * Null until setTypeOf is called.
     */
    private Platform.Dialer platform = null;

    /** Initialize the Dialer console */
    @Override
    public void setUp(LUser user, LProperties props, Connection conn) throws TechException {
        // The local variable hides the field, and the field is assigned only after normalizing, at
        // the end of setUp.
        String serverUrl = props.getS("wombat.url", "http://localhost");
        this.username = props.getS("wombat.username", "username");
        this.password = props.getS("wombat.password", "password");
        this.securityToken = props.getS("wombat.token", "");

        // Normalize the URL of the server

        if (!serverUrl.endsWith("/")) {
            serverUrl += "/";
        }
        if (!serverUrl.toLowerCase().startsWith("http://") && !serverUrl.toLowerCase().startsWith("https://")) {
            serverUrl = "http://" + serverUrl;
        }

        this.serverUrl = serverUrl;
    }


    /** Calls Wombat to add the call in the current campaign. */
    @Override
    public void addCall(PAgentCode agentCode, PServer server, PExtension from_ext, PExtension target_ext, PCampaign campaign, PTimestamp timestamp, List<PChanVar> vars) throws UserException, TechException {

        // Any missing argument, empty id or zero timestamp fails here, before a request is sent;
        // server is checked for null but is not used afterwards.
        if (agentCode==null || agentCode.getId().isEmpty() ||
            server==null ||
            from_ext==null ||
            from_ext.getId().isEmpty() ||
            target_ext==null ||
            target_ext.getId().isEmpty() ||
            campaign==null || campaign.getId().isEmpty() ||
            timestamp==null || timestamp.getTimeStamp()==0) {

            logger.debug("Wombat addCall service with invalid parameters");
            throw new TechException("Wombat addCall service with invalid parameters");
        }

        // The same schedule string goes into both the schedule parameter and the SCHEDULED entry
        // of attrs.
        String schedule = normalizeTimeStamp(timestamp);

        HashMap<String,String> pars = new HashMap<String,String>();
        pars.put("op", "addcall");
        pars.put("campaign", campaign.getId());
        pars.put("number", target_ext.getId());
        pars.put("schedule", schedule);
        if(!securityToken.isEmpty()) {
            pars.put("auth_token_id", securityToken);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // For agent 101, extension 200 and a variable lang=en, attrs reads
        // "FROM_AGENT:Agent/101,AGENT_EXT:200,SCHEDULED:<schedule>,LANG:en,", with each entry
        // followed by a comma, including the last.
        stringBuilder.append("FROM_AGENT:Agent/").append(agentCode.getId()).append(",");
        stringBuilder.append("AGENT_EXT:").append(from_ext.getId()).append(",");
        stringBuilder.append("SCHEDULED:").append(schedule).append(",");
        // attrs is always sent with the three fixed entries; the variables follow when vars is
        // non-null.
        if(vars!=null) {
            for (PChanVar chanVar : vars) {
                // Variable names are upper-cased; values are appended unchanged.
                stringBuilder.append(chanVar.getName().toUpperCase()).append(":").append(chanVar.getValue()).append(",");
            }
        }
        pars.put("attrs", stringBuilder.toString());

        String url= this.serverUrl+URLPART_ADDCALL_API;
        logger.debug("addCall: "+url+":"+campaign.getId()+":"+ target_ext.getId() +":" + schedule+":"+ stringBuilder.toString());
        String wbservice_result = U.httpGet(url, pars);
        // The check is case-insensitive, so a reply containing "ko" or "Error" anywhere is treated
        // as a failure, and the whole reply becomes the exception message.
        if(wbservice_result.toUpperCase().contains("KO") || wbservice_result.toUpperCase().contains("ERROR")) {
            logger.debug("Wombat returned error: " + wbservice_result);
            throw new TechException(wbservice_result);
        }
    }

    private String normalizeTimeStamp(PTimestamp timestamp) {
        long ts = timestamp.getTimeStamp();
        // The timestamp is passed to Date(long), so it is read as milliseconds since the epoch.
        return U.gtData("yyyy-MM-dd.HH:mm:ss", new Date(ts));
    }

    /** Specifies the type of this dialing platform */
    @Override
    public void setTypeOf(Platform.Dialer type) {
        this.platform = type;
    }


    /** Retrieve the type of this dialer from the previous setter. */
    @Override
    public Platform.Dialer getTypeOf() {
        return this.platform;
    }

    /** Specify the capabilities of this dialer */
    @Override
    public boolean isEnabled(Platform.DialerFeature p) {
        // Only SCHEDULE_RECALLS is supported; every other feature falls through to false.
        switch( p ) {
            case SCHEDULE_RECALLS : return true;
        }

        return false;
    }

}
