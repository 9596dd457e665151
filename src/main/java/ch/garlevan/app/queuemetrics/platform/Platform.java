/*
 * Enums naming the supported storage, PBX and dialer platforms and the features a console can
 * report. PlatformFactory uses Pbx and Dialer to choose a console class. Each PbxFeature also
 * carries a popup code and an fbAction name, and maps to a configuration property that can switch
 * it off.
 */
package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;

public class Platform {

    /**
     * List of storage platforms
     */
    public static enum Storage {
        CLASSIC
    };

    /**
     * List of PBX platforms
     */
    public static enum Pbx {

        /**
         * isLive is true for the three variants that PlatformFactory.getComputedPbxPlatform swaps
         * in when default.webloaderpbx is set. The trailing numbers match each constant's ordinal.
         */
        CLASSIC             (false), //0
        CLASSIC_LIVE        (true),  //1
        ENSWITCH            (false), //2
        MIRTAPBX            (false), //3
        DIRECTAMI           (false), //4
        DIRECTAMI_LIVE      (true),  //5
        FREESWITCH          (false), //6
        FREESWITCH_LIVE     (true),  //7
        JSONAPI             (false), //8
        ;

        final boolean isLive;

        Pbx(boolean isLive){
            this.isLive = isLive;
        }

    };


    /**
     * List of supported dialers
     */
    public static enum Dialer {
        NONE,
        WOMBATDIALER,
		;
    };


    /**
     * This enum lists all the common features available via some fbAction
     */
    public enum PbxFeature {
        AGENTLOGIN          ("L", "login"),        //0
        AGENTLOGOUT         ("X", "logout"),       //1
        ADDMEMBER           ("A", "join"),         //2
        REMOVEMEMBER        ("R", "remove"),       //3
        PAUSE               ("P", "pause"),        //4
        UNPAUSE             ("U", "unpause"),      //5
        CALLOUTCOME         ("E", "calloutcome"),  //6
        ADDFEATURECODE      ("F", "addfeature"),   //7
        REMOVEFEATURECODE   ("D", "remfeature"),   //8
        CUSTOMDIAL          ("C", "customdial"),   //9
        SENDTEXT            ("T", "sendtext"),     //10
        SOFTHANGUP          ("H", "softhangup"),   //11
        TRANSFER            ("N", "transfer"),     //12
        SPY_INBOUND         ("M", "inboundmonitor"),  //13
        SPY_OUTBOUND        ("O", "outboundmonitor"), //14
        WRITE_INFO_VAR      ("V", "writevar"),
        ;

        public final String popupCodeAsInKA;
        public final String onFbAction;

        PbxFeature(String popCode, String fbAction){
            this.popupCodeAsInKA = popCode;
            this.onFbAction = fbAction;
        }

        /**
         * Linear, case-insensitive scan, so "Pause" and "PAUSE" both give PAUSE. An unknown name,
         * or null, matches nothing and throws IllegalArgumentException.
         */
        public static PbxFeature fromFbAction(String fbAction) {
            for (PbxFeature e : values()) {
                if (e.onFbAction.equalsIgnoreCase(fbAction)) {
                    return e;
                }
            }
            throw new IllegalArgumentException("Unknown fbAction: '" + fbAction + "'");
        }

        /**
         * A feature is allowed unless its property is explicitly false; a missing property counts
         * as true.
         */
        public boolean isEnabled(LProperties cfg) {
            return cfg.getB(asConfigurationProperty(), true);
        }

        /**
         * For example, SPY_INBOUND maps to "platform.allows.spy_inbound", since the constant name
         * is lower-cased after the prefix.
         */
        public String asConfigurationProperty() {
            return "platform.allows."+ Str.lc(name());
        }
    }

    public enum StorageFeature {
        EDITABLE_QUEUE_LOG,
    }

    public enum DialerFeature {
        SCHEDULE_RECALLS
    }

}
