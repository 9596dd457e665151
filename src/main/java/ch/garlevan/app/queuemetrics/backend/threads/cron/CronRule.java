package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.U;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single time goverend event in the cron data structure.
 */
public class CronRule {

    private static final Logger logger = LoggerFactory.getLogger(CronRule.class);
    /**
     * Hour must be exactly six digits HHMMSS, e.g. "143000"; ranges are checked after matching.
     */
    private static Pattern pHr = Pattern.compile("^(\\d\\d)(\\d\\d)(\\d\\d)$");
    /**
     * Each digit is a weekday with 0 as Sunday; the empty string is allowed and means any day.
     */
    private static Pattern pDow = Pattern.compile("^[0123456]*$");

    public int      cronId;
    public CronJobTypes jobType;
    public int      asUser;
    public int      jobId;
    public boolean  isRecurring;
    public int      secsSinceMidnight;
    public Set<Integer> dow;
    public Set<Integer> dom;
    /**
     * The epoch (new Date(0)) when no last run could be parsed.
     */
    public java.util.Date       endLastRun; //last_run_end;

    @Override
    public String toString() {
        return "CronEntry{" +
                "cronId=" + cronId +
                ", jobType=" + jobType +
                ", jobId=" + jobId +
                ", isRecurring=" + isRecurring +
                ", secsSinceMidnight=" + secsSinceMidnight + "(" +asHMS(secsSinceMidnight)+ ")" +
                ", dow=" + dow +
                ", dom=" + dom +
                ", endLastRun=" + endLastRun +
                ", asUser=" + asUser +
                '}';
    }

    public static CronRule build(
            int     cronId,
            String  jobType,
            int     jobId,
            int     _isRecurring,
            String  _hour,
            String  _dow,
            String  _dom,
            String  _endLastRun,
            int     _asUser
    ) {
        try {
            return build_exc( cronId, jobType, jobId, _isRecurring, _hour, _dow, _dom, _endLastRun, _asUser );
        } catch ( IllegalArgumentException e ) {
            logger.error("CronEntry build failed for id #"+cronId+" - "+e.getMessage());
            return null;
        }
    }


    /**
     * Builds the structure out of the raw data in the database.
     * This method throws exceptions.
     */
    public static CronRule build_exc(
            int     cronId,
            String  jobType,
            int     jobId,
            int     _isRecurring,
            String  _hour,
            String  _dow,
            String  _dom,
            String  _endLastRun,
            int     _asUser
    ) {
        CronRule cr = new CronRule();

        // ID sanity check
        if ( cronId < 1 ) {
            throw new IllegalArgumentException("ID must be > 0");
        } else {
            cr.cronId = cronId;
        }

        // Job type sanity check
        try {
            // valueOf also throws NullPointerException on a null type, which build does not catch.
            cr.jobType = CronJobTypes.valueOf(jobType);
        } catch ( IllegalArgumentException e) {
            throw new IllegalArgumentException("Job type: '"+jobType+"' is unknown.");
        }

        // Job ID
        cr.jobId = jobId;

        // Recurring flag
        cr.isRecurring = (_isRecurring > 0);

        // Now do time of day. This needs to detect non-ints and out-of-range values
        Matcher m = pHr.matcher(_hour);
        if (! m.matches() ) {
            throw new IllegalArgumentException("Hour '"+_hour+"' does not match");
        }
        int hr = U.cint(m.group(1));
        int mm = U.cint(m.group(2));
        int ss = U.cint(m.group(3));
        if ( hr > 23 ) {
            throw new IllegalArgumentException("Hour '" + _hour + "' does not match (hr)");
        }
        if ( mm > 59 ) {
            throw new IllegalArgumentException("Hour '" + _hour + "' does not match (mm)");
        }
        if ( ss > 59 ) {
            throw new IllegalArgumentException("Hour '" + _hour + "' does not match (ss)");
        }
        // E.g. "143000" gives 14*3600+30*60+0 = 52200.
        cr.secsSinceMidnight = hr*3600+mm*60+ss;

        // Now do a sanity check of dow & dom. We simply convert it to ints
        Matcher m2 = pDow.matcher(_dow);
        if (! m2.matches() ) {
            throw new IllegalArgumentException("DOW check does not pass '"+_dow+"'");
        }
        Set<Integer>    _dows = new HashSet<>();
        // Repeated digits collapse in the set, so "113" is days {1,3}.
        for ( int n=0; n < _dow.length(); n++ ) {
            _dows.add( U.cint(_dow.substring(n,n+1)) );
        }
        cr.dow = _dows;

        // Now do DOM. It is pipe-separated, and they are numbers

        List<String>    _dom_parts = U.split(_dom, "|");
        Set<Integer>    _doms = new HashSet<>();
        for ( String sdom : _dom_parts ) {
            // Any part outside 1..31, including one that cU.cint yields 0 for, is rejected.
            int val = U.cint(sdom);
            if ( val < 1 || val > 31 ) {
                throw new IllegalArgumentException("Day of nonth n. "+val+" not allowed in '"+_dom+"'");
            }
            _doms.add(val);
        }
        cr.dom = _doms;

        // Now check last run
        Date lastRun = U.stringToDate(_endLastRun, "yyyy-MM-dd HH:mm:ss");
        // An unparseable or missing last run becomes the epoch, so a recurring rule is due at
        // once.
        if ( lastRun == null ) {
            lastRun = new Date(0);
        }
        cr.endLastRun = lastRun;

        // Check ASUSER: it must be set
        if (_asUser == 0 ) {
            throw new IllegalArgumentException("User check does not pass '" + _asUser + "'");
        } else {
            cr.asUser = _asUser;
        }

        return cr;
    }


    public static String asHMS(int secsSinceMidnight) {
        // No zero padding, e.g. 3725 gives "1:2:5".
        return (secsSinceMidnight/3600)+":"+((secsSinceMidnight%3600)/60)+":"+(secsSinceMidnight%60);
    }


    public boolean matches( Date rangeStart, Date rangeEnd ) {
        CronDateDetail s    = CronDateDetail.of(rangeStart);
        CronDateDetail e    = CronDateDetail.of(rangeEnd);

        // First, check if hour matches depending on rule attributes
        boolean _hr = false;
        if ( isRecurring ) {
            // Recurring rules ignore rangeStart; they are due whenever endLastRun plus the
            // interval is before rangeEnd.
            _hr = this.matches_recurring( rangeEnd );
        } else {
            // Does secsSinceMidnight fall between the bounds ?
            // OTHERWISE - we make sure this runs only once per day
            _hr = this.matches_nonrecurring(s, e);
        }

        // Now check day of week and day of month against the end of the range
        // Do it only if not empty
        boolean _dow = ( dow.isEmpty() ? true : dow.contains( e.dow ) );
        boolean _dom = ( dom.isEmpty() ? true : dom.contains( e.dom ) );

        boolean r = _hr && _dow && _dom;

        return r;
    }


    private boolean matches_recurring(Date rangeEnd ) {
        // The next run is due secsSinceMidnight seconds after the end of
        // the last run; if that is before the end of the range, we do
        // execute the job
        boolean ret = false;
        // E.g. last run ending 10:00:00 with 3600 gives a next run at 11:00:00.
        Date nextRun = U.addUnits(endLastRun, Calendar.SECOND, secsSinceMidnight);
        if ( nextRun.before(rangeEnd) ) {
            ret = true;
        }
        return ret;
    }

    private boolean matches_nonrecurring(CronDateDetail s, CronDateDetail e) {
        // Start is inclusive and end exclusive, so back-to-back ranges fire a time once. A range
        // that crosses midnight has e below s and never matches.
        return ( secsSinceMidnight >= s.secsSinceMidnight ) && ( secsSinceMidnight < e.secsSinceMidnight );
    }

}
