/*
 * Maps Unix timestamps in seconds to string slot labels and lists the labels a report should show.
 * Day labels dates across a given range, Hour labels time-of-day bands and DOW labels weekdays 0
 * to 6, all using the JVM default time zone.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr;

import it.garlevan.tpf.U;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class TimeSlot {
    abstract public String asSlot(int tst);
    abstract public List<String> allSlots();


    /**
     * Returns the day only, with format "yyyy-MM-dd"
     */
    public static class Day extends TimeSlot {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Range bounds in seconds; the constructor rejects a min above the max.
         */
        final int tstMin, tstMax;

        public Day(int tstMin, int tstMax) {
            if (tstMin > tstMax) {
                throw new IllegalArgumentException("Min:" + tstMin + " max:" + tstMax);
            }

            this.tstMin = tstMin;
            this.tstMax = tstMax;
        }

        @Override
        public String asSlot(int tst) {
            // Multiplying by 1000L widens to long before the millisecond conversion, so large
            // second values do not overflow int.
            return sdf.format(new Date(tst * 1000L));
        }

        @Override
        public List<String> allSlots() {
            List<String> rv = new ArrayList<>();
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(tstMin * 1000L);
            // Steps one calendar day while below tstMax, so equal bounds give an empty list and
            // bounds two days apart from midnight give two labels.
            while (c.getTimeInMillis() < tstMax * 1000L) {
                rv.add(sdf.format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            return rv;
        }
    }


    /**
     * Splits in time timeBand. For example 30*60 is hh:00 or hh:30
     */
    public static class Hour extends TimeSlot {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final int timeBand;

        public Hour(int timeBand) {
            this.timeBand = timeBand;
        }

        @Override
        public String asSlot(int tst) {
            // Return the time band the tst falls to
            int startBand = (tst / timeBand) * timeBand;
            // With timeBand 1800, tst 3700 floors to 3600 and shows as an hh:00 label; timeBand
            // must be nonzero or the division throws.
            return sdf.format(new Date(startBand * 1000L));
        }

        @Override
        public List<String> allSlots() {
            List<String> rv = new ArrayList<>();
            // Walks one day from midnight of a fixed reference date in band steps, so a band of
            // 1800 yields 48 labels from 00:00 to 23:30.
            int tstStart = (int) (U.stringToDate("2017-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss").getTime() / 1000L);
            int tst = tstStart;
            while (tst < tstStart + (60 * 60 * 24)) {
                rv.add(asSlot(tst));
                tst += timeBand;
            }
            return rv;
        }
    }


    /**
     * Has to return 0 -> 6, week starts on Monday
     */
    public static class DOW extends TimeSlot {
        /**
         * A single calendar instance that asSlot resets on every call.
         */
        Calendar c = new GregorianCalendar();

        @Override
        public String asSlot(int tst) {
            c.setTimeInMillis(tst * 1000L);

            // Sunday reaches the default branch and maps to 6.
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return "0";
                case Calendar.TUESDAY:
                    return "1";
                case Calendar.WEDNESDAY:
                    return "2";
                case Calendar.THURSDAY:
                    return "3";
                case Calendar.FRIDAY:
                    return "4";
                case Calendar.SATURDAY:
                    return "5";
                default:
                    return "6";
            }
        }

        @Override
        public List<String> allSlots() {
            return Arrays.asList("0", "1", "2", "3", "4", "5", "6");
        }
    }

}
