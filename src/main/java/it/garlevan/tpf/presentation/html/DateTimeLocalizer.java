package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats numbers, dates, durations and day/month names in the language of a decoder.
 * Date patterns come from the decoder keys dateformat_*; integer dates are UNIX timestamps.
 * Without a decoder, English number formats and ISO dates are used.
 */
public class DateTimeLocalizer {

    /**
     * The order follows getDOW's numbering: the index is the day minus 1, with Monday first.
     */
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final String[] MONTHS = {"january", "february", "march", "april", "may", "june", "july",
            "august", "september", "october", "november", "december"};

    private final LDecoder dec;

    public DateTimeLocalizer(LDecoder dec) {
        this.dec = dec;
    }

    public LDecoder getLDecoder() {
        return dec;
    }

    private Locale locale() {
        return dec == null ? Locale.ENGLISH : dec.getLocale();
    }

    private String k(String key) {
        return dec == null ? key : dec.k(key);
    }

    /** An integer with the locale's grouping, e.g. 1,234. */
    public String getNumber(long n) {
        return NumberFormat.getIntegerInstance(locale()).format(n);
    }

    /** A decimal with the decoder's default number of digits (1 without a decoder), e.g. 12.5. */
    public String getNumber(double n) {
        NumberFormat nf = NumberFormat.getNumberInstance(locale());
        // The same count is both the minimum and the maximum, so 12.5 with 2 digits shows as
        // 12.50.
        int digits = dec == null ? 1 : dec.getDefaultDigits();
        nf.setMinimumFractionDigits(digits);
        nf.setMaximumFractionDigits(digits);
        return nf.format(n);
    }

    /** Seconds as h:mm:ss, hours not wrapping at 24; e.g. 3725 gives 1:02:05, -65 gives -0:01:05. */
    public String getHMSduration(int seconds) {
        // Widened to long first, because Math.abs(Integer.MIN_VALUE) on an int stays negative.
        long abs = Math.abs((long) seconds);
        String s = String.format("%d:%02d:%02d", abs / 3600, (abs % 3600) / 60, abs % 60);
        return seconds < 0 ? "-" + s : s;
    }

    /** Day name, 1 = Monday to 7 = Sunday. */
    public String getDOW(int day) {
        // An out-of-range day shows as "?" followed by the number, e.g. 0 gives "?0", instead of
        // throwing.
        return day >= 1 && day <= 7 ? k("td_dm_" + DAYS[day - 1]) : "?" + day;
    }

    /** Month name, 1 = January to 12 = December. */
    public String getMonth(int month) {
        return month >= 1 && month <= 12 ? k("td_dm_" + MONTHS[month - 1]) : "?" + month;
    }

    private String format(String key, Date d) {
        // Without a decoder all five formats use the same pattern, so the date variants look
        // alike.
        return U.gtData(dec == null ? "yyyy-MM-dd HH:mm:ss" : dec.k(key), d, locale());
    }

    public String getDateComplete(Date d)      { return format(LDecoder.DATEFORMAT_COMPLETE, d); }
    public String getDateCompleteShort(Date d) { return format(LDecoder.DATEFORMAT_COMPLETESHORT, d); }
    public String getDateNormal(Date d)        { return format(LDecoder.DATEFORMAT_DATE, d); }
    public String getDateTime(Date d)          { return format(LDecoder.DATEFORMAT_TIME, d); }
    public String getDateTimeShort(Date d)     { return format(LDecoder.DATEFORMAT_TIMESHORT, d); }

    public String getDateComplete(int ts)      { return getDateComplete(U.fromUnixTimestamp(ts)); }
    public String getDateCompleteShort(int ts) { return getDateCompleteShort(U.fromUnixTimestamp(ts)); }
    public String getDateNormal(int ts)        { return getDateNormal(U.fromUnixTimestamp(ts)); }
    public String getDateTime(int ts)          { return getDateTime(U.fromUnixTimestamp(ts)); }
    public String getDateTimeShort(int ts)     { return getDateTimeShort(U.fromUnixTimestamp(ts)); }
}
