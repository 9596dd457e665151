package ch.garlevan.app.queuemetrics.reports.filters;

import it.garlevan.tpf.U;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that reuses a single calendar for day-of-week and time-of-day conversions
 */
public class CachingDateConverter {
    
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK (1 to 7); slot 0 and the slots above 7 are never
     * set, so only days listed in setAllowedDOW pass.
     */
    private boolean[] daysEnabled = { false, false, false, false, 
        false, false, false, false, false, false };

    /**
     * Returns the day of week for a given timestamp
     * 
     */
    public int convertDow(int ts) {
        // Widened to long before multiplying so timestamps past about 2.1 million seconds do not
        // overflow int.
        long ms = (long) ts * 1000;
        Date d = new Date(ms);
        // The shared calendar is overwritten on every call, so one converter must not be used from
        // several threads at once.
        cal.setTime(d);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * A cached calendar object to speed up the process
     */
    Calendar cal = null;
    
    public static CachingDateConverter create(Calendar cal) {
        CachingDateConverter c = new CachingDateConverter();
        c.cal = cal;
        return c;
    }
    
    /**
     * Each digit 1 to 7 found anywhere in the string enables that day, e.g. "2,3,4" enables days
     * 2, 3 and 4; separators are ignored.
     */
    public CachingDateConverter setAllowedDOW(String days) {
        for (int i=1; i<=7; i++)
            daysEnabled[i] = days.contains(Integer.toString(i));
        return this;
    }
    
    public boolean isAllowedDOW(int timestamp) {
        int day = convertDow(timestamp);
        return daysEnabled[day];
    }
    
    /**
     * Example: 14:05:09 local time gives 140509, which can be compared numerically against
     * HHMMSS_to_int values.
     */
    public int timestampToHHMMSS(int timestamp) {
        long ms = (long) timestamp * 1000;
        Date d = new Date(ms);
        cal.setTime(d);
        return toHHMMSS(cal.get(Calendar.HOUR_OF_DAY), 
                cal.get(Calendar.MINUTE), 
                cal.get(Calendar.SECOND));
    }
    
    
    /**
     * Regular expressions for the conversion
     */
    static Pattern pat_short = Pattern.compile("^\\s*(\\d+):(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);
    static Pattern pat_long = Pattern.compile("^\\s*(\\d+):(\\d+):(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);    

    /**
     * Converts an hour/minute/second definition into an int representation
     */
    public static int toHHMMSS(int hr, int min, int sec) {
        // Example: 9, 30, 0 gives 93000; fields are not range-checked, so 0, 75, 0 gives 7500.
        return hr * 10000 + min * 100 + sec;
    }
    
    /**
     * Converts a string HH:MM:SS into an int representation
     */
    public static int HHMMSS_to_int(String s) {
        // The three-part pattern is tried first; the two-part one could never match "HH:MM:SS"
        // anyway, as both patterns are anchored.
        Matcher mLong = pat_long.matcher(s);
        if (mLong.find()) {
            return toHHMMSS(U.cint(mLong.group(1)), U.cint(mLong.group(2)), U.cint(mLong.group(3)));
        } else {
            Matcher mShort = pat_short.matcher(s);
            if (mShort.find()) {
                // The HH:MM form sets seconds to zero, so "8:15" becomes 81500.
                return toHHMMSS(U.cint(mShort.group(1)), U.cint(mShort.group(2)), 0);
            } else
                throw new IllegalArgumentException("Value is not HH:MM:SS or HH:MM '"+s+"'");
        }
    }
}
