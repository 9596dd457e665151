/*
 * Static helpers for classic-platform configuration: nameInCfgProps maps a platform name to its
 * property-name fragment, taking the hot-desking variant when asked, and isEnabled uses that
 * fragment to read the boolean "callfile.<fragment>.enabled", which defaults to false.
 */
package ch.garlevan.app.queuemetrics.platform;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.pbxs.PClassic_CfgPropsNames;

import it.garlevan.tpf.common.containers.LProperties;

public class PBXConsoleTools {

    /**
     * Returns true whatever configuration and feature are passed.
     */
    public static boolean checkFeatureForClassicPlatform(LProperties cfg, Platform.PbxFeature feature) {
        return true;
    }


    public static String nameInCfgProps(String platformName, boolean isHotDesking) {


        PClassic_CfgPropsNames propsNames = PClassic_CfgPropsNames.getFn(platformName);
       return isHotDesking
                    ? propsNames.getHotDeskingName()
                    : propsNames.getName();
    }

    /**
     * Check if a particular console is enabled through its "callfile.*.enabled" property
     * @param innerName
     * @param cfg
     */
    public static boolean isEnabled(String innerName, LProperties cfg) {

        // Props.isHotdesking(cfg) decides which of the two fragments forms the property name.
        String subst = nameInCfgProps(innerName, Props.isHotdesking(cfg));

        return cfg.getB("callfile."+subst+".enabled", false);
    }



}
