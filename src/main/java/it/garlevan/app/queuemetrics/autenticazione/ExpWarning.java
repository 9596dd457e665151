package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;

import java.util.Date;

/** Generate a warning for expiration date, according to the specifications. 
 * <br> 
 * The warning is shown when the key expires in 30 days, or 7 if for demo.
 * The warning is shown when the key has expired.
 * The warning is never shown if DATI.noLicenseWarning is set to a non-zero value.
 **/
public class ExpWarning {

    public static final int DAYS_FULL_WARNING = 30;
    public static final int DAYS_DEMO_WARNING = 7;
    
    static public enum Warning {NO_WARNING,ABOUT_TO_EXPIRE,EXPIRED};
    
    /**
     * An empty expiry string means no warning; a null one throws, as does a null user on a dated
     * key.
     */
    static public StateDays computeWarning(String user, String scad) 
    {
        if (scad.isEmpty()) return StateDays.build(Warning.NO_WARNING,0);
        
        Date dScad = U.stringToDate(scad, "yyyy-MM-dd");
        Date oggi = new Date();
        // Integer division truncates toward zero, so 36 hours left gives 1 and 12 hours past
        // expiry gives 0, which still counts as about to expire rather than expired.
        long delta = dScad.getTime() - oggi.getTime();
        // milliseconds in a day
        delta = delta / 86400000L;
        
        // Brevi come mosche se e' una demo...
        if (isDemoKey(user))
        {
            if (delta < 0) return StateDays.build(Warning.EXPIRED,(int)delta);
            // Demo keys warn only in the last 7 days (0 to 6), full keys in the last 30.
            if (delta < DAYS_DEMO_WARNING) return StateDays.build(Warning.ABOUT_TO_EXPIRE,(int)delta);
        }
        else
        {
            if (delta < 0) return StateDays.build(Warning.EXPIRED,(int)delta);
            if (delta < DAYS_FULL_WARNING) return StateDays.build(Warning.ABOUT_TO_EXPIRE,(int)delta);
        }
        return StateDays.build(Warning.NO_WARNING,0);
    }
    
    /**
     * A key is a demo if it contains "demo-" or "-temp" anywhere, in any case.
     */
    private static boolean isDemoKey(String key)
    {
        String compare = key.toLowerCase();
        
        if (compare.indexOf("demo-") > -1) return true;
        if (compare.indexOf("-temp") > -1) return true;
        return false;
    }
    
    /**
     * Returns an empty string when no warning applies, so callers can test for emptiness.
     */
    public static String showWarning(String user, String scad)
    {
        StateDays sd = computeWarning(user,scad);
        
        String ret = "";
        if (sd.state == Warning.ABOUT_TO_EXPIRE)
            ret = "Your current QueueMetrics license will expire in "+sd.daysLeft+" days. Please consider renewing it before it expires to avoid service interruption.";
        
        if (sd.state == Warning.EXPIRED)
            ret = "Your QueueMetrics license has expired. This system may stop working at any time now. Please consider renewing it to avoid any service interruption.";
    
        return ret;

    }
    
    public static String showWarningWithKeys(LUser luser, LContext ctx)
    {
        // Only users holding QUEUE_AN or REALTIME see the warning, and any non-zero
        // DATI_noLicenseWarning suppresses it.
        if (!luser.hasKey("QUEUE_AN") && !luser.hasKey("REALTIME")) return "";
        if (ctx.getI("DATI_noLicenseWarning")!=0) return "";
        
        return showWarning(ctx.getS("SYS_LIC_user"), ctx.getS("SYS_LIC_scad"));
    }

    
    public static class StateDays
    {
        /**
         * Defaults match the no-warning result, with daysLeft set to 0.
         */
        public Warning state = Warning.NO_WARNING;
        public int daysLeft = 0;
        
        public static StateDays build(Warning w, int d)
        {
            StateDays sd = new StateDays();
            sd.state = w;
            sd.daysLeft = d;
            return sd;
        }
    }
}
