package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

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
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/** A class representing the basic structure for a new PBX driver.<br>
 * Besides the "No PBX" driver, this is the driver you should use to base new platforms out of it.<br><br>
 */
public class BasicPbxConsole implements PBXConsole
{
    /**
     * Public fields filled by setUp; they are null until it runs.
     */
    public LProperties props;
    public LUser oU = null;

    public Connection conn = null;

    /** Type of Pbx used by this class */
    public Platform.Pbx typeofpbx = null;


    /**
     * Create the platform with the necessary details and the reference to the user
     * who is using this console.<br><br>
     * <b>This must be immediately called after the constructor and before
     * any call is made to the driver.</b>
     * @param oU user using this console
     * @param props properties
     * @param conn an opened connection to perform thes SQL queries needed
     */
    @Override
    public void setUp(final LUser oU,
                           LProperties props,
                           final Connection conn) throws TechException {
        this.oU = oU;
        this.props = props;
        this.conn = conn;
    }

    /** This enum specifies the PBX this driver supports */
    @Override
    public void setTypeOf(final Platform.Pbx typeofpbx) {
        this.typeofpbx = typeofpbx;
    }


    /** Called by QueueMetrics to identify the type of PBX this class is talking to */
    @Override
    public Platform.Pbx getTypeOf() {
        return this.typeofpbx;
    }

    /**
     * Throws NullPointerException if setUp has not supplied a user.
     */
    public String getUserLogin() {
        return oU.getLogin();
    }

    /** Tells if the current pbx plugin supports the given feature. It is possible to override
     * isEnabledForThisDriver() to explicitly enable one of the supplied features.<br>
     * The feature itself is then checked against the application properties.<br>
     */
    @Override
    public boolean isEnabled(final Platform.PbxFeature feature) {
        // A feature must pass both the driver's own whitelist and the application properties; the
        // properties alone cannot enable it.
        if(isEnabledForThisDriver(feature)) {
            return feature.isEnabled(this.props);
        } else {
            return false;
        }
    }

    /**
     * Subclasses override this to opt in to features; the base enables none.
     */
    public boolean isEnabledForThisDriver(final Platform.PbxFeature feature) {
        // This object does not support anything
        return false;
    }


    /** This should be overridden by most of the classes implementing this */
    public String defaultPropertiesTree() {
        // getPropS calls this, so subclasses that read properties through it must override it.
        throw new IllegalArgumentException("No defaultPropertiesTree() defined");
    }

    /** Actions not implemented by a driver throw a TechException */
    @Override
    public void login(PExtension ext, PServer server, PAgentCode agent) throws UserException, TechException {
        // Unimplemented actions throw the checked TechException; the monitor and writeInfoVar
        // methods below throw unchecked UnsupportedOperationException instead.
        throw new TechException("Feature not implemented");
    }

    @Override
    public void logout(PServer server, PAgentCode agent) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void addMember(PExtension ext, PServer server, PAgentCode agent, List<PQueue> queuelist) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode agent, List<PQueue> queuelist) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void pause(PExtension ext, PServer server, PAgentCode agent, PPause reason) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode agent) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void callOutcome(PServer server, PUnqId pbx_callid, POutcome outcome) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId pbx_callid, PCallFtr ftr) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId pbx_callid, PCallFtr ftr) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void customDial(PExtension ext, PServer server, PQueue queueMask, PExtension number_to_dial) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void sendText(PExtension ext, PServer server, PExtension number_to_dialt, String text) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId pbx_callid, PAgentCode agentCode) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void transfer(PExtension ext, PServer server, PUnqId pbxu_id, PAgentCode agentCode, PExtension number_to_dial) throws UserException, TechException {
        throw new TechException("Feature not implemented");
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode spyMode, PExtension extFrom, PServer server, PAgentCode agent, PExtension extTrunk, PExtension extExten, PUnqId qCallid, PQueue queue, String qName, PUnqId qUniqueId) throws UserException, TechException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void outboundMonitor(PBXConsole.SpyMode spyMode, PExtension extFrom, PServer server, PAgentCode agent, PExtension extTrunk, PExtension extExten, PUnqId qCallid, PQueue queue, String qName, PUnqId qUniqueId) throws UserException, TechException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeInfoVar(PServer pserver, PUnqId pbxu_id, PQueue queue, PVarName varname, PVarValue varvar) throws UserException, TechException {
        throw new UnsupportedOperationException("Not supported yet.");
    }



    // Utility functions

    public String getPropS(PServer pserver, String key, String defValue) {
        // Lookup order: cluster.SERVER.PREFIX.KEY, then PREFIX.KEY, then defValue. E.g. prefix
        // "pbx", server "s1", key "host" checks "cluster.s1.pbx.host" first and falls back to
        // "pbx.host".
        final String prefix = defaultPropertiesTree();
        final String abkey = Str.str(prefix, ".", key);
        String value =  props.getS( abkey, defValue);

        // A null server is handled like an empty server id, giving the non-cluster value.
        if(pserver==null) {
            pserver = new PServer("");
        }
        final String suffix = pserver.getServerId();
        if(suffix.length()>0) {
            return props.getS("cluster."+suffix+"."+prefix+"."+key, value);
        } else {
            return value;
        }
    }

    public int getPropI(PServer pserver, String key, int defValue) {
        // Passes the default through as text so one resolution path serves all types.
        return U.cint( getPropS(pserver, key, Integer.toString(defValue)) );
    }

    public boolean getPropB(PServer pserver, String key, boolean defValue) {
        final String tmp = getPropS(pserver, key, Boolean.toString(defValue));
        // "true" in any case or a positive integer counts as true; e.g. "1" gives true, "0" or
        // "yes" give false.
        return tmp.equalsIgnoreCase("true") || U.cint(tmp)>0;
    }


    /**
     * Try to get an uri from the properties.<br>
     * With a server id it is read from <b>cluster.</b>SERVERNAME.<b>manager</b>;
     * without one the callfile.dir property is used.<br>
     */
    public String getAmiUri(PServer server) {
        // Unlike getPropS, a null server is not accepted here.
        if (server.getServerId().isEmpty()) {
            return props.getS("callfile.dir", "");
        } else {
            return props.getS("cluster." + server.getServerId() + ".manager", "");
        }
    }

    public boolean isHotdeskingEnabled() {
        return Props.isHotdesking(props);
    }

    public PAgentCode getCurrentAgentCode() {
        String uname = oU.getLogin();
        final int ipos = uname.indexOf("/");
        // Keeps only the text after the first slash, e.g. "agent/101" gives "101"; a slash in
        // position 0 is not stripped.
        if (ipos>0) {
            return new PAgentCode( uname.substring(ipos+1) );
        } else {
            return new PAgentCode( uname );
        }
    }

    public PQueue queueNone() {
        return new PQueue("NONE");
    }

    public PUnqId uniqueIdManager() {
        return new PUnqId("MANAGER");
    }

    public PUnqId uniqueIdQm() {
        return new PUnqId("QM");
    }

}
