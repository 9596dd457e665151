package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.tpf.U;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Maintains the sliding window for datasets. Separates sliding window from data cache */

public class QlogMinimumDate {

    int realtime_max_bytes_agent = 0;
    String realtime_startHour = "";
    int hotdesking_secs = 0;

    public int getDateToKeep() {
        return getDateToKeep( new Date());
    }

    /**
     * Returns epoch seconds of the earlier start, so the kept data covers both windows. Example at
     * 12:00: "s2" gives 10:00, and realtime_max_bytes_agent 3600 gives 11:00, so 10:00 is kept.
     */
    protected int getDateToKeep(Date dt) {

        // Returns the earlier of the realtime start and the sliding window start
        Date minimumStart = getDataInizialeRealtime(realtime_startHour, dt);
        // realtime_max_bytes_agent is used here as a number of seconds.
        Date dataSlidingWindows = new Date( dt.getTime() - (realtime_max_bytes_agent * 1000) );

        if (minimumStart.before(dataSlidingWindows)) {
            return (int) (minimumStart.getTime()/1000);
        } else {
            return (int) (dataSlidingWindows.getTime() / 1000);
        }

    }


    GregorianCalendar gcNow = new GregorianCalendar();

    /** This method translates the relative format such as s02, s23, 20 to actual date-time in the
     * near past*/
    private Date getDataInizialeRealtime( String in_realtime_startHour, Date now) {
        // "sN" means N hours before now. A plain number sets that hour of today with minutes and
        // seconds at 0. "20" at 12:00 gives 20:00 today, later than now, so the sliding window is
        // chosen instead.
        String realtime_startHour = in_realtime_startHour.toLowerCase();
        Date resultDate = null;
        // New format, user specifies the number of hours back to go
        if (realtime_startHour.startsWith("s")) {
            int ore = U.cint( realtime_startHour.substring(1) );
            long millisTot = now.getTime() - ((long)ore) * 3600 * 1000L;
            resultDate = new Date(millisTot);
        } else {
            // Old format, user specifies the hour of the day
            int ora = U.cint( realtime_startHour );
            gcNow.setTime(now);
            gcNow.set(Calendar.HOUR_OF_DAY, ora);
            gcNow.set(Calendar.MINUTE, 0);
            gcNow.set(Calendar.SECOND, 0);
            resultDate = gcNow.getTime();
        }
        return resultDate;
    }

    /** Self-configure using an instance of QlogParserSettings */
    public void loadPresets(QlogParserSettings p) {

        realtime_max_bytes_agent = p.realtime_max_bytes_agent;
        hotdesking_secs = p.lookbackHotdesking;
        realtime_startHour = p.realtime_startHour;
    }

    public int getHotDeskingDuration() { return hotdesking_secs; }

    public boolean usesHotdesking() {
        return (getHotDeskingDuration() > 0);
    }

    /**
     * Hotdesking looks further back: a keep date of 1000 with 300 seconds of hotdesking gives 700.
     */
    public int getDateToKeepHotdesking() {
        return getDateToKeep() - getHotDeskingDuration();
    }

}
