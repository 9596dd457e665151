/*
 * Decorator around another PBXConsole that forwards each action to the wrapped console and then
 * writes one platform entry to the SysLog audit log. PlatformFactory builds it with create and
 * then calls setUp, which builds the SysLog for the user and keeps the JDBC connection the log
 * writes through. The proxy never sets up the wrapped console itself; getTypeOf and isEnabled
 * simply delegate to it. Because the wrapped call runs first, a UserException or TechException
 * from it propagates and no log entry is written. The Page given at creation picks the syslog code
 * through Action.asCode and is written into the platform column.
 */
package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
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
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

public class PBXConsoleSyslogProxy implements PBXConsole {

    /**
     * Receives every forwarded call; stays null until create assigns it.
     */
    PBXConsole cons = null;
    /**
     * Both syslog and conn stay null until setUp, so an action called before setUp fails with
     * NullPointerException inside log, after the wrapped console has already acted.
     */
    SysLog syslog = null;
    Connection conn = null;
    /**
     * GENERIC selects the generic syslog codes and writes "-" in place of a page name.
     */
    PlatformFactory.Page page = PlatformFactory.Page.GENERIC;

    /**
     * The returned proxy still needs setUp before any action is called.
     */
    public static PBXConsoleSyslogProxy create(PBXConsole console, PlatformFactory.Page aPage) {

        PBXConsoleSyslogProxy pxy =new PBXConsoleSyslogProxy();
        pxy.cons = console;
        pxy.page = aPage;
        return pxy;
    }

    public PBXConsole getWrappedConsoleForTesting() {
        return cons;
    }

    /**
     * cfg is not read; only the user and the connection matter for logging.
     */
    @Override
    public void setUp(LUser u, LProperties cfg, Connection conn) throws TechException {
        // We do the syslog setup here
        syslog = SysLog.build(u, null, null);
        this.conn = conn;
    }

    /**
     * The type always comes from the wrapped console, so the proxy refuses to set it;
     * PlatformFactory sets the type on the inner console before wrapping.
     */
    @Override
    public void setTypeOf(Platform.Pbx p) {
        throw new IllegalArgumentException("This action cannot be performed on a PBXConsoleSyslogProxy");
    }

    @Override
    public Platform.Pbx getTypeOf() {
        return cons.getTypeOf();
    }

    @Override
    public boolean isEnabled(Platform.PbxFeature feature) {
        return cons.isEnabled(feature);
    }

    @Override
    public void login(PExtension ext, PServer server, PAgentCode ag) throws UserException, TechException {
        cons.login(ext, server, ag);
        log(Action.LOGIN, server, ag, ext, "", "");
    }

    /**
     * No extension is passed to logout, so only the "Ag:" text is logged, or "" when the agent
     * code is missing.
     */
    @Override
    public void logout(PServer server, PAgentCode ag) throws UserException, TechException {
        cons.logout(server, ag);
        log(Action.LOGOFF, server, s(ag), "", "");
    }

    @Override
    public void addMember(PExtension ext, PServer server, PAgentCode ag, List<PQueue> q) throws UserException, TechException {
        cons.addMember(ext, server, ag, q);
        // qs turns the queue list into the party column.
        log(Action.ADDMEMBER, server, ag, ext, qs(q), "");
    }

    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode ag, List<PQueue> q) throws UserException, TechException {
        cons.removeMember(ext, server, ag, q);
        log(Action.REMOVEMEMBER, server, ag, ext, qs(q), "");
    }

    @Override
    public void pause(PExtension ext, PServer server, PAgentCode ag, PPause c) throws UserException, TechException {
        cons.pause(ext, server, ag, c);
        // The pause code is logged through its toString in the note column.
        log(Action.PAUSE, server, ag, ext, "", "Code: "+c);
    }

    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode ag) throws UserException, TechException {
        cons.unpause(ext, server, ag);
        log(Action.UNPAUSE, server, ag, ext, "", "");
    }

    @Override
    public void callOutcome(PServer server, PUnqId callId, POutcome o) throws UserException, TechException {
        cons.callOutcome(server, callId, o);
        // The call-id overload writes "Call:" plus the id in the agent column, and the outcome
        // goes in the note column.
        log(Action.OUTCOME, server, callId, "", ""+o);
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId callId, PCallFtr ftrCode) throws UserException, TechException {
        cons.addFeatureCode(server, callId, ftrCode);
        log(Action.ADD_FTR, server, callId, "", ""+ftrCode);
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId callId, PCallFtr ftrCode) throws UserException, TechException {
        cons.removeFeatureCode(server, callId, ftrCode);
        log(Action.REM_FTR, server, callId, "", ""+ftrCode);
    }

    @Override
    public void customDial(PExtension from, PServer server, PQueue q, PExtension to) throws UserException, TechException {
        cons.customDial(from, server, q, to);
        // The from extension is logged through its plain toString, without the "Ext:" prefix that
        // s() adds; the queue goes in the note column.
        log(Action.DIALOUT, server, ""+from, "To:"+to, ""+q);
    }

    @Override
    public void sendText(PExtension from, PServer server, PExtension to, String msg) throws UserException, TechException {
        cons.sendText(from, server, to, msg);
        // The message text is logged as the note, unchanged.
        log(Action.SEND_SMS, server, ""+from, "To:"+to, msg);
    }

    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId uniqueId, PAgentCode ag) throws UserException, TechException {
        cons.softHangup(ext, server, uniqueId, ag);
        log(Action.CALL_HANGUP, server, uniqueId, s(ag), "");
    }

    @Override
    public void transfer(PExtension ext, PServer server, PUnqId uniqueId, PAgentCode ag, PExtension to) throws UserException, TechException {
        cons.transfer(ext, server, uniqueId, ag, to);
        // The destination goes in the party column and the agent label goes in the note column.
        log(Action.CALL_TRANSFER, server, uniqueId, "To:"+to, s(ag));
    }

    @Override
    public void inboundMonitor(SpyMode mode, PExtension superVisor, PServer server, PAgentCode ag, PExtension ext, PExtension callerNum, PUnqId uniqueId, PQueue q, String spyDirection, PUnqId supervisorUniqueId) throws UserException, TechException {
        cons.inboundMonitor(mode, superVisor, server, ag, ext, callerNum, uniqueId, q, spyDirection, supervisorUniqueId);
        // Logs the supervisor's call id, the monitored extension as the party, and the spy mode
        // and queue in the note; ag, uniqueId and spyDirection are not logged.
        log(Action.MON_CALL_INBOUND, server, supervisorUniqueId, "On:"+s(ext), "Mode:"+mode+" Q:"+q);
    }

    @Override
    public void outboundMonitor(SpyMode mode, PExtension superVisor, PServer server, PAgentCode ag, PExtension ext, PExtension calleeNum, PUnqId uniqueId, PQueue q, String spyDirection, PUnqId supervisorUniqueId) throws UserException, TechException {
        cons.outboundMonitor(mode, superVisor, server, ag, ext, calleeNum, uniqueId, q, spyDirection, supervisorUniqueId);
        log(Action.MON_CALL_OUTBOUND, server, supervisorUniqueId, "On:"+s(ext), "Mode:"+mode+" Q:"+q);
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue q, PVarName n, PVarValue v) throws UserException, TechException {
        cons.writeInfoVar(server, uniqueId, q, n, v);
        // The party column holds the variable id, "=", and the value id. n and v must be non-null
        // because getId is called on both.
        log(Action.SET_VAR, server, uniqueId, Str.str(n.getId(),"=",v.getId()),  "");
    }

    /**
     * Core writer. The platform column joins the PBX type, the server ("-" when its id is empty)
     * and the page ("-" for GENERIC). For example, DIRECTAMI with an empty server id from the
     * REALTIME page gives "DIRECTAMI - REALTIME". code.asCode(page) chooses between the realtime
     * and the generic syslog code.
     */
    private void log(Action code, PServer server, String agentExt, String party, String note) {
        String platf = Str.str(cons.getTypeOf().name(), " ", server.getServerId().isEmpty() ? "-" : server.toString(), " ", page == PlatformFactory.Page.GENERIC ? "-" : page.name());
        syslog.logPlatform(conn, code.asCode(page), agentExt, party, note, platf.trim());
    }

    /**
     * Merges the agent code and the extension into one agent column through ae.
     */
    private void log(Action logCode, PServer server, PAgentCode agentCode, PExtension agentExt, String party, String note) {
        log(logCode, server, ae(agentCode, agentExt), party, note);
    }
    private void log(Action logCode, PServer server, PUnqId callId, String party, String note) {
        log(logCode, server, "Call:" + callId, party, note);
    }

    /**
     * Agent "101" with extension "200" gives "Ag:101 Ext:200". A null extension leaves "Ag:101 ",
     * which trim reduces to "Ag:101", and if both are missing the result is "".
     */
    protected static String ae(PAgentCode agentCode, PExtension agentExt) {
        return Str.str(s(agentCode), " ", s(agentExt)).trim();
    }

    /**
     * A null code or an empty id yields "", so an absent agent adds no label.
     */
    private static String s(PAgentCode code) {
        return code != null && !Str.isEmpty(code.getId()) ? "Ag:"+ code.getId() : "";
    }

    private static String s(PExtension x) {
        return x != null && !Str.isEmpty(x.getId()) ? "Ext:"+ x.getId() : "";
    }

    /**
     * Relies on List.toString, so the result has list brackets and each element appears in its
     * PQueue.toString form with every "/UNKNOWN" substring removed. A null list throws
     * NullPointerException.
     */
    protected static String qs(List<PQueue> qq) {
        return qq.toString().replace("/UNKNOWN", "");
    }


    /**
     * Each action has a code for the REALTIME page and one for every other page. Some realtime
     * codes are shared, e.g. LOGIN and ADDMEMBER both use REALTIME_AGENT_LOGON.
     */
    public enum Action {

        LOGIN(SysLog.PLATFORM_LOGIN, SysLog.REALTIME_AGENT_LOGON),
        LOGOFF(SysLog.PLATFORM_LOGOFF, SysLog.REALTIME_AGENT_LOGOFF),
        ADDMEMBER(SysLog.PLATFORM_ADDMEMBER, SysLog.REALTIME_AGENT_LOGON),
        REMOVEMEMBER(SysLog.PLATFORM_REMOVEMEMBER, SysLog.REALTIME_AGENT_LOGOFF),
        PAUSE(SysLog.PLATFORM_PAUSE, SysLog.REALTIME_AGENT_PAUSE),
        UNPAUSE(SysLog.PLATFORM_UNPAUSE, SysLog.REALTIME_AGENT_UNPAUSE),
        /**
         * OUTCOME, ADD_FTR, REM_FTR, DIALOUT, the two monitor actions and SET_VAR use the same
         * code for both pages, so the page does not change what they log.
         */
        OUTCOME(SysLog.PLATFORM_OUTCOME, SysLog.PLATFORM_OUTCOME),
        ADD_FTR(SysLog.PLATFORM_ADD_FTR, SysLog.PLATFORM_ADD_FTR),
        REM_FTR(SysLog.PLATFORM_REM_FTR, SysLog.PLATFORM_REM_FTR),
        DIALOUT(SysLog.PLATFORM_DIAL, SysLog.PLATFORM_DIAL),
        SEND_SMS(SysLog.PLATFORM_SEND_SMS, SysLog.REALTIME_AGENT_SMS),
        CALL_HANGUP(SysLog.PLATFORM_HANGUP, SysLog.REALTIME_CALL_SOFTHANGUP),
        CALL_TRANSFER(SysLog.PLATFORM_TRANSFER, SysLog.REALTIME_CALL_TRANSFER),
        MON_CALL_INBOUND(SysLog.PLATFORM_MONITOR_INBOUND, SysLog.PLATFORM_MONITOR_INBOUND),
        MON_CALL_OUTBOUND(SysLog.PLATFORM_MONITOR_OUTBOUND, SysLog.PLATFORM_MONITOR_OUTBOUND),
        SET_VAR(SysLog.PLATFORM_SET_VAR, SysLog.PLATFORM_SET_VAR);


        final int genericSyslogCode;
        final int realtimeSyslogCode;

        Action(int genericSyslogCode, int realtimeSyslogCODE){
            this.genericSyslogCode = genericSyslogCode;
            this.realtimeSyslogCode = realtimeSyslogCODE;
        }

        /**
         * Only REALTIME returns the realtime code; GENERIC, AGENT and API all get the generic
         * code.
         */
        public int asCode(PlatformFactory.Page page) {

            switch(page){
                case REALTIME:
                    return realtimeSyslogCode;
                default:
                    return genericSyslogCode;
            }

        }

    }

}
