/*
 * Splits a Date into seconds since midnight, day of week and day of month, using a
 * GregorianCalendar in the default time zone. CronRule.matches compares these values against its
 * schedule.
 */
package ch.garlevan.app.queuemetrics.backend.threads.cron;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class denormalizes time against different settings.
 *
 */
public class CronDateDetail {

    int     secsSinceMidnight;
    int     dow;
    int     dom;

    public static CronDateDetail of( Date d ) {
        CronDateDetail cd = new CronDateDetail();
        Calendar c = new GregorianCalendar();
        c.setTime( d );

        // For 14:30:15 this gives 14*3600 + 30*60 + 15 = 52,215. The range is 0 to 86,399.
        cd.secsSinceMidnight =
                c.get(Calendar.HOUR_OF_DAY)*3600 +
                c.get(Calendar.MINUTE)*60+
                c.get(Calendar.SECOND)
                ;

        cd.dom = c.get(Calendar.DAY_OF_MONTH);
        // Calendar numbers the days of the week from 1 (Sunday) to 7 (Saturday). Subtracting 1
        // gives 0 to 6 with Sunday as 0, the same digits CronRule accepts in its day-of-week
        // string.
        cd.dow = c.get(Calendar.DAY_OF_WEEK)-1;

        return cd;
    }

    @Override
    public String toString() {
        return "DateDetail{" +
                "secsSinceMidnight=" + secsSinceMidnight +
                ", dow=" + dow +
                ", dom=" + dom +
                '}';
    }
}
