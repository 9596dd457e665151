/*
 * Contract that PBX connectors implement for agent and call control: login and logout, queue
 * membership, pauses, call outcomes and feature codes, dialing, texting, hangup, transfer, call
 * monitoring and per-call variables. PlatformFactory creates an implementation, calls setTypeOf
 * and then setUp, and usually wraps it in PBXConsoleSyslogProxy. The proxy forwards each of these
 * methods to the wrapped console and then logs the action. The nested SpyMode carries, for each
 * monitoring mode, the parameter two different PBX back ends expect.
 */
package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

public interface PBXConsole {
    public void setUp(LUser _user, LProperties _cfg, Connection _conn) throws TechException;
    public void setTypeOf(Platform.Pbx p);
    public Platform.Pbx getTypeOf();

    /**
     * Platform.PbxFeature has one constant per action method here, e.g. PAUSE for pause and
     * SPY_INBOUND for inboundMonitor, so callers can ask before invoking an action.
     */
    public boolean isEnabled(Platform.PbxFeature feature);

    public void login(PExtension ext, PServer server, PAgentCode ag) throws UserException, TechException;    
    public void logout(PServer server, PAgentCode ag) throws UserException, TechException;
    public void addMember(PExtension ext, PServer server, PAgentCode ag, List<PQueue> q) throws UserException, TechException;
    public void removeMember(PExtension ext, PServer server, PAgentCode ag, List<PQueue> q) throws UserException, TechException;
    public void pause(PExtension ext, PServer server, PAgentCode ag, PPause c) throws UserException, TechException;
    public void unpause(PExtension ext, PServer server, PAgentCode ag) throws UserException, TechException;
    public void callOutcome(PServer server, PUnqId callId, POutcome o) throws UserException, TechException;

    public void addFeatureCode(PServer server, PUnqId callId, PCallFtr ftrCode) throws UserException, TechException;

    public void removeFeatureCode(PServer server, PUnqId callId, PCallFtr ftrCode) throws UserException, TechException;

    public void customDial(PExtension from, PServer server, PQueue q, PExtension to) throws UserException, TechException;
    public void sendText(PExtension from, PServer server, PExtension to, String msg) throws UserException, TechException;
    public void softHangup(PExtension ext, PServer server, PUnqId uniqueId, PAgentCode ag) throws UserException, TechException;    
    public void transfer(PExtension ext, PServer server, PUnqId uniqueId, PAgentCode ag, PExtension to) throws UserException, TechException;

    /**
     * The syslog proxy records supervisorUniqueId as the call id for these two methods, not
     * uniqueId; callerNum, calleeNum and spyDirection reach only the wrapped console.
     */
    public void inboundMonitor(SpyMode mode, PExtension superVisor, PServer server, PAgentCode ag, PExtension ext, PExtension callerNum, PUnqId uniqueId, PQueue q, String spyDirection, PUnqId supervisorUniqueId) throws UserException, TechException;
    public void outboundMonitor(SpyMode mode, PExtension superVisor, PServer server, PAgentCode ag, PExtension ext, PExtension calleeNum, PUnqId uniqueId, PQueue q, String spyDirection, PUnqId supervisorUniqueId) throws UserException, TechException;

    void writeInfoVar(
            PServer server,
            PUnqId uniqueId,
            PQueue q, PVarName varName,
            PVarValue varValue
    ) throws UserException, TechException;


    /**
     * Each mode carries the Asterisk ChanSpy option letter and the FreeSWITCH eavesdrop code for
     * that mode; an Asterisk letter maps back to a mode through getSpyModeFromString.
     */
    public static enum SpyMode {

        SPY("b","0"),
        WHISPER("w","1"),
        BARGE("B","3");

        public final String asteriskChanspyParameter;
        public final String freeswitchEavesdropCode;

        SpyMode(String aParam, String fsCode){
        	asteriskChanspyParameter = aParam;
        	freeswitchEavesdropCode = fsCode;
        }

        /**
         * Matching is case-sensitive, so "b" gives SPY and "B" gives BARGE. Any other string, such
         * as "W" or "", falls back to SPY. A null argument throws NullPointerException at the
         * first equals call.
         */
        public static SpyMode getSpyModeFromString(String aParam) {

        	if (aParam.equals("b")) return SPY;
        	if (aParam.equals("B")) return BARGE;
        	if (aParam.equals("w")) return WHISPER;

        	return SPY;
        }

    };


}
