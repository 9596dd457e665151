/*
 * Builds PBX and dialer consoles from configuration. getComputedPbxPlatform reads platform.pbx
 * (default "classic") and, when default.webloaderpbx is true, swaps CLASSIC, DIRECTAMI and
 * FREESWITCH for their live variants. getPbxConsole then creates the matching class, sets its
 * type, sets it up and, unless the bare console is asked for, wraps it in a PBXConsoleSyslogProxy
 * tied to the requesting Page. The dialer path picks NONE or WOMBATDIALER from platform.dialer or
 * from a legacy flag. Unrecognised configured names fall back to defaults through
 * getEnumFromString, which logs an error.
 */
package ch.garlevan.app.queuemetrics.platform;

import ch.garlevan.app.queuemetrics.platform.dialers.NoDialer;
import ch.garlevan.app.queuemetrics.platform.dialers.WbActionsJSON;
import ch.garlevan.app.queuemetrics.platform.pbxs.DirectAMIConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.DirectAMIConsole_WebFeed;
import ch.garlevan.app.queuemetrics.platform.pbxs.EnswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.FreeswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.FreeswitchConsole_WebFeed;
import ch.garlevan.app.queuemetrics.platform.pbxs.JsonConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.MirtaConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.PBXConsole_Classic;
import ch.garlevan.app.queuemetrics.platform.pbxs.PBXConsole_WebFeed;
import ch.garlevan.app.queuemetrics.platform.pbxs.StoredActionsConsole;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformFactory {

    private static final Logger logger = LoggerFactory.getLogger(PlatformFactory.class);


    /**
     * There are 4 "pages" that can use the console.
     * According to the page, the actions are logged with different syslog codes
     */
    public enum Page{

        GENERIC,
        AGENT,
        API,
        /**
         * Only REALTIME changes the syslog codes; the other pages differ only in the name written
         * to the log's platform column, and GENERIC writes "-" there.
         */
        REALTIME,
        ;
    }

    /**
     * Always returns the syslog-wrapped console.
     */
    public static PBXConsole getPbxConsole(LUser u, LProperties cfg, Connection conn, PlatformFactory.Page page) throws TechException {
        return getPbxConsole(u, cfg, conn, false, page);
    }

    /**
     * Get the console for the given platform
     *
     * @param unwrapped - If true, the obj will be a console itself, otherwise it's wrapped within a syslogproxy agent
     * @param page - Which "controller" is requesting the PBX Console
     * @throws TechException
     */
    public static PBXConsole getPbxConsole(LUser u, LProperties cfg, Connection conn, boolean unwrapped, Page page) throws  TechException {


        // Never null, because getEnumFromString falls back to CLASSIC; the switch default runs
        // only for a Pbx constant not listed below.
        Platform.Pbx plat = getComputedPbxPlatform(cfg);

        PBXConsole con = null;

        switch (plat) {
            case CLASSIC:
                con = new PBXConsole_Classic();
                break;

            case CLASSIC_LIVE:
                // WebFeed Classic
                con = unwrapped ? new PBXConsole_Classic() : new PBXConsole_WebFeed();
                break;

            case DIRECTAMI:
                con = new DirectAMIConsole();
                break;

            case DIRECTAMI_LIVE:
                // WebFeed DirectAMI
                con = unwrapped ? new DirectAMIConsole() : new DirectAMIConsole_WebFeed();
                break;

            case FREESWITCH:
                con = new FreeswitchConsole();
                break;

            case FREESWITCH_LIVE:
                // WebFeed Freeswitch
                con = unwrapped ? new FreeswitchConsole() : new FreeswitchConsole_WebFeed();
                break;

            case ENSWITCH:
                con = new EnswitchConsole();
                break;

            case MIRTAPBX:
                con = new MirtaConsole();
                break;

            case JSONAPI:
                con = new JsonConsole();
                break;

            default:
                throw new IllegalArgumentException("Unknown platform:" + plat);
        }

        // The type must be set on the inner console before wrapping, because the proxy throws on
        // setTypeOf; setUp then runs with the type already set.
        con.setTypeOf(plat);
        con.setUp(u, cfg, conn);

		if (unwrapped){
			return con;
		}

        // We decorate the console with extra stuff, like syslog
        PBXConsole pro = PBXConsoleSyslogProxy.create(con, page);
        // This builds only the proxy's own syslog and stores the connection; the inner console was
        // set up above.
        pro.setUp(u, cfg, conn);

        return pro;
    }

    /**
     * This method returns a PBX console specifically designed to work for Stored Actions, i.e.
     * user-defined sequences of simple actions to perform.
     */
    public static StoredActionsConsole getStoredActionsConsole(LUser u, LProperties cfg, Connection conn) throws TechException {

        // Asks for the unwrapped console so the instanceof check sees the real class, not the
        // proxy; live platforms therefore yield their non-WebFeed class here.
        PBXConsole cons = getPbxConsole(u, cfg, conn, true, PlatformFactory.Page.GENERIC);

        if (! (cons instanceof StoredActionsConsole)) {
            throw new TechException("Console "+cons.getTypeOf()+" cannot be used for stored (web) actions. ");
        }

        return (StoredActionsConsole) cons;
    }


	public static final DialerConsole getDialerConsole(LUser user, LProperties cfg, Connection conn) throws TechException {

        // When this legacy flag is true, it overrides platform.dialer and WOMBATDIALER is used
        // regardless.
        boolean legacyAgentRecallCfg = cfg.getB("default.wombat.agent_recall_enabled", false);
        String platformDialerProp = cfg.getS("platform.dialer", "none");

        // The default "none" becomes NONE after upper-casing; any unrecognised name logs an error
        // and also becomes NONE.
        Platform.Dialer dialerForRecallPlatforms = PlatformFactory.getEnumFromString(Platform.Dialer.class, platformDialerProp, Platform.Dialer.NONE);

        if(legacyAgentRecallCfg){
            dialerForRecallPlatforms = Platform.Dialer.WOMBATDIALER;
        }

        DialerConsole con = null;

        switch(dialerForRecallPlatforms){

            case NONE:
                con = new NoDialer();
                break;

            case WOMBATDIALER:
                con = new WbActionsJSON();
                break;

            default:
                throw new IllegalArgumentException("Unknown platform:" + dialerForRecallPlatforms);
        }

        con.setTypeOf(dialerForRecallPlatforms);
        con.setUp(user, cfg, conn);

        return con;
	}

    /**
     * Parses an enum value by name, falling back to the given default.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> type, String s, T fb) {

        // A null type or a null string logs an error and returns the fallback without any lookup.
        if(type == null || s == null){
            logger.error("Unknown value '" + s + "' for " + type + " -> using '" + fb + "' instead.");
            return fb;
        }

        try {
            // Trimming and upper-casing let " freeswitch_live " match FREESWITCH_LIVE; any other
            // difference from a constant name raises IllegalArgumentException, which is caught
            // below.
            return Enum.valueOf(type, s.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            logger.error("Unknown value '" + s + "' for " + type + " -> using '" + fb + "' instead.");
            return fb;
        }


    }
    /**
     * Uses the computed platform, so it is true for FREESWITCH whether or not default.webloaderpbx
     * has turned it into FREESWITCH_LIVE.
     */
    public static boolean isFreeswitch(LProperties cfg) {

        Platform.Pbx s = getComputedPbxPlatform(cfg);
        return s == Platform.Pbx.FREESWITCH || s == Platform.Pbx.FREESWITCH_LIVE;
    }

    /**
     * Raw configured value, before any live substitution; getComputedPbxPlatform is the only
     * caller.
     */
    private static Platform.Pbx getCurrentPlatformPbx(LProperties cfg) {
        String s = cfg.getS("platform.pbx", "classic");
        return PlatformFactory.getEnumFromString(Platform.Pbx.class, s, Platform.Pbx.CLASSIC);
    }

    /**
     * This "computes" also if we are using the *live versions of the PBXConsole "connectors"
     * @return enum Platform.PBX
     */
    public static Platform.Pbx getComputedPbxPlatform(LProperties cfg) {
        boolean hasWebloaderPbxEnabled = cfg.getB("default.webloaderpbx", false);
        Platform.Pbx s = getCurrentPlatformPbx(cfg);
        if(hasWebloaderPbxEnabled){
            // Other values pass through unchanged, including live values written directly in
            // platform.pbx. For example, platform.pbx=directami with default.webloaderpbx=true
            // gives DIRECTAMI_LIVE, while enswitch stays ENSWITCH.
            switch(s){
                case CLASSIC:     s = Platform.Pbx.CLASSIC_LIVE;     break;
                case DIRECTAMI:   s = Platform.Pbx.DIRECTAMI_LIVE;   break;
                case FREESWITCH:  s = Platform.Pbx.FREESWITCH_LIVE;  break;
            }
        }

        return s;
    }

}
