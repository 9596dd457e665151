package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnore;

import it.garlevan.tpf.Rxp;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A report period, held either as two epoch-millisecond strings (DATETIME) or as two formulas
 * relative to a reference date (FORMULA).
 */
public class TimeRange implements Serializable {
    @JsonIgnore
    private static final Logger logger = LoggerFactory.getLogger(TimeRange.class);

    private String type; //FORMULA or DATETIME
    private String from; //Might be a DateTime or a DateExpression
    private String to;//Might be a DateTime or a DateExpression

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }


    // ---------- DateTime management

    /**
     * Performs the correct treatment of the date and returns the correct calculated date.
     * @param decoder Due to possible localisation, you need to have a decoder available.
     * @param refDate instant date to reference within the formula.
     * @param value the formula, or the date in milliseconds, to be processed.
     * @param isFrom true if it is from the date, false if it is a to date.
     * @return A new date based on the refDate and the data provided.
     */
    private Date processDate(LDecoder decoder, Date refDate, String value, boolean isFrom) {
        // Types are compared case-sensitively here but case-insensitively in asDebugValue and
        // inHumanReadableFormat. A null type throws.
        if ((this.type.equals(TimeRangeType.FORMULA.getTimeRangeType()))) {
            return this.processFormula(decoder, refDate, value, isFrom);
        }
        if (this.type.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
            return new Date(U.clng(value));
        }
        // Any other type falls back to the current time.
        return new Date();
    }

    /**
     * Returns a Date based on the from date.
     * If the type is "DATETIME", a date from the provided milliseconds is returned.
     * If the type is "FORMULA", the formula is evaluated against refDate.
     * @param decoder used for localisation
     * @param refDate the reference date standing for 'now'
     * @return the computed from date
     */
    public Date processFromDate(LDecoder decoder, Date refDate) {
        return this.processDate(decoder, refDate, this.from, true);
    }

    /**
     * Returns a Date based on the to date.
     * If the type is "DATETIME", a date from the provided milliseconds is returned.
     * If the type is "FORMULA", the formula is evaluated against refDate.
     * @param decoder used for localisation
     * @param refDate the reference date standing for 'now'
     * @return the computed to date
     */
    public Date processToDate(LDecoder decoder, Date refDate) {
        return this.processDate(decoder, refDate, this.to, false);
    }

    /**
     * Transforms the name of the time period filter to a valid TimeRange
     *
     * @param period the period name, e.g. "t0" or "d7"
     * @return correct TimeRange
     */
    public static TimeRange fromPeriodTimeRange(String period) {
        TimeRange timeRange;

        // Str.s is used before lowercasing so that a null period reaches the default branch.
        switch (Str.s(period).toLowerCase(Locale.ENGLISH)) {
            case "t0":
                timeRange = buildFormula("now/d","now");
                break;
            case "t1":
                // The same formula serves as both ends: as a from it rounds to the day's start,
                // and as a to it rounds to the day's end, giving the whole previous day.
                timeRange = buildFormula("now-1d/d","now-1d/d");
                break;
            case "t2":
                timeRange = buildFormula("now-2d/d","now-2d/d");
                break;
            case "d2":
                timeRange = buildFormula("now-2d/d","now");
                break;
            case "d7":
                timeRange = buildFormula("now-7d/d","now");
                break;
            case "d30":
                timeRange = buildFormula("now-30d/d","now");
                break;
            case "d90":
                timeRange = buildFormula("now-90d/d","now");
                break;
            default:
                logger.error("Unknown time range: '" + period + "' - making it like 'd0'");
                // Unknown names get today's range, the same as t0.
                timeRange = buildFormula("now/d","now");
                break;
        }
        return timeRange;
    }

    /**
     * Generates a TimeRange of type DATETIME with epoch milliseconds from the QM date times.
     * @param start In mysql time format only (e.g. '2020-06-28 12:12:12')
     * @param end In mysql time format only (e.g. '2020-06-28 12:12:12')
     * @return the new TimeRange
     */
    public static TimeRange fromQmStartEndDates(String start, String end) {
        //in milliseconds
        String startInMillis = convertQmDate(start);
        String endInMillis = convertQmDate(end);
        return buildDateTime(startInMillis,endInMillis);
    }

    /**
     * Converts the data given in mysql format in the millisecond equivalent as a string
     * @param date the date in mysql format
     * @return the date in epoch milliseconds, as a string
     */
    private static String convertQmDate(String date) {
        // The parsed timestamp is multiplied by 1000 into epoch milliseconds, as a 1000L long to
        // avoid int overflow. For example 1593346332 becomes "1593346332000".
        return Long.toString(1000L * U.toUnixTimestamp(TimeFormat.DATA_MYSQL, date));
    }


    /**
     * Like processFormula_, but when it fails it logs the error and returns the reference date unchanged.
     * @param decoder used to get the locale; may be null
     * @param refDate the reference date standing for 'now'
     * @param formula the formula to compute
     * @param isFrom whether this is a "from" date
     * @return the computed date, or refDate on error
     */
    public Date processFormula(LDecoder decoder, Date refDate, String formula, boolean isFrom) {
        try {
            return processFormula_(decoder, refDate, formula, isFrom);
        } catch (Throwable e) {
            logger.error("Cannot parse formula: '{}' - ignoring", formula, e);
            return refDate;
        }
    }

    /**
     * Computes the date described by a FORMULA, with the syntax:
     * now[-number unit][/unit]
     * where unit is one of [s, m, h, d, w, M, y] (Seconds, Minutes, Hours, Days, Weeks, Months and Years).
     * The optional subtraction moves the reference date back by the given amount; the optional
     * rounding moves it to the beginning (for a "from" date) or to the end (for a "to" date) of the period.
     * For example, now-1d/d as a "from" date is the start of the previous day.
     *
     * @param decoder      used to get the locale; when null, English is used
     * @param refDate      the reference date that is used as a reference anchor for the calculation of the from|to instant: 'now'
     * @param formula      the formula
     * @param isFrom this is a "from" date?
     * @return the computed date; refDate if the formula is empty
     */
    public Date processFormula_(LDecoder decoder, Date refDate, String formula, boolean isFrom) {

        // A null formula throws here, and processFormula then turns that into refDate.
        if (formula.trim().isEmpty()) {
            return refDate;
        }
        Date result = null;
        Locale locale = ((decoder == null)
                ? Locale.ENGLISH
                : decoder.getLocale());
        try {
            // All calendar arithmetic is done in the JVM's default time zone, so the results
            // depend on the server's zone.
            LocalDateTime ldt = LocalDateTime.ofInstant(refDate.toInstant(), ZoneId.systemDefault());
            // Only the first "/" splits, so "now-1d/d" gives "now-1d" and "d".
            List<String> formulaVars = Str.splitMax(formula, "/", 2);
            String roundPart = (formulaVars.size() == 2) ? formulaVars.get(1) : "";
            String fromVec = formulaVars.get(0);
            String sub = "";
            String timeUnitSub = "";
            int partSub = 0;

            // The lazy groups take a single-character unit after the number, and the last "-"
            // followed by digits. "now-14h" gives "now", 14 and "h". A multi-character unit does
            // not match, so the whole text must then be "now" and fails otherwise.
            Rxp rxp = Rxp.build(Pattern.compile("^(.+?)\\-(\\d+?)(\\D)$"));
            // 'now-1d'
            String fromPart;

            if (rxp.matches(fromVec)) {
                fromPart = rxp.getGroup(1);
                // Digits too long for an int are not guarded here and surface as the error caught
                // by processFormula.
                partSub = rxp.getGroupI(2);
                timeUnitSub = rxp.getGroup(3);
            } else {
                //now
                fromPart = fromVec;
            }
            // Comparison is case-insensitive, so "NOW" is also accepted.
            if (!fromPart.equalsIgnoreCase("now")) {
                throw new IllegalArgumentException("In formula: '" + formula + "' the from item must be 'now' but is '" + fromPart + "'");
            }
            //apply the subtraction part, as in 'now-5d', 'now-14h'
            if (timeUnitSub.length() > 0) {
                // Subtraction comes before rounding, so "now-1d/d" rounds within the previous day.
                ldt = this.applySubtractionParticle(ldt, timeUnitSub, partSub);
            }
            //apply the rounding part, as in '/d'
            if (roundPart.length() > 0) {
                if (isFrom) {
                    ldt = this.applyBeginningOfPeriodParticle(ldt, locale, roundPart);
                } else {
                    ldt = this.applyEndOfPeriodParticle(ldt, locale, roundPart);
                }
            }


            // A local time that falls in a daylight-saving gap or overlap is resolved by atZone,
            // which can shift it by the transition amount.
            result = Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
        } catch (Throwable err) {
            throw (err);
        }
        return result;
    }

    /**
     * Subtracts the given number of time units from the date.
     *
     * @param ldt       instant from which to subtract
     * @param timeUnit  symbol of the time unit
     * @param part      number of time units to be subtracted
     * @return The new calculated localDateTime
     */
    private LocalDateTime applySubtractionParticle(LocalDateTime ldt, String timeUnit, int part) {
        TimeUnit timeUnitObj = TimeUnit.get(timeUnit);
        if (timeUnitObj == null) {
            // Units are case-sensitive: "m" is minutes and "M" is months.
            throw new IllegalArgumentException("Unknown Time Unit: '" + timeUnit + "'");
        }
        switch (timeUnitObj) {
            case SECONDS:
                ldt = ldt.minusSeconds(part);
                break;
            case MINUTES:
                ldt = ldt.minusMinutes(part);
                break;
            case HOURS:
                ldt = ldt.minusHours(part);
                break;
            case DAYS:
                ldt = ldt.minusDays(part);
                break;
            case WEEKS:
                ldt = ldt.minusWeeks(part);
                break;
            case MONTHS:
                ldt = ldt.minusMonths(part);
                break;
            case YEARS:
                ldt = ldt.minusYears(part);
                break;
            default:
                logger.error("Ignoring " + part + " of unknown Time Unit: '" + timeUnit + "' ");
                break;
        }
        return ldt;
    }

    /**
     * Returns the first instant of the period that contains the given instant, so for a period of
     * 'd' (day) the result is the same day at '00:00:00.000'.
     *
     * @param ldt       instant to be shaped
     * @param locale    locale of the date to have the correct order of days of the week, for example
     * @param roundPart suffix of how to get the part of the date, day, week, month, year, hour, minute and second
     * @return The new calculated localDateTime
     */
    private LocalDateTime applyBeginningOfPeriodParticle(LocalDateTime ldt, Locale locale, String roundPart) {
        // An unknown unit gives null, and switching on null throws NullPointerException. The
        // default branch is only reached for constants added later.
        TimeUnit roundPartObj = TimeUnit.get(roundPart);

        switch (roundPartObj) {
            case SECONDS:
                return ldt.withNano(0);
            case MINUTES:
                return ldt.withSecond(0).withNano(0);
            case HOURS:
                return ldt.withMinute(0).withSecond(0).withNano(0);
            case DAYS:
                return ldt.withHour(0).withMinute(0).withSecond(0).withNano(0);
            case WEEKS:
                // The week starts on the locale's first day, so with Locale.ENGLISH a week runs
                // from Sunday, while many other locales start it on Monday.
                return ldt.with(WeekFields.of(locale).dayOfWeek(), 1)
                        .withHour(0).withMinute(0).withSecond(0).withNano(0);
            case MONTHS:
                return ldt.with(TemporalAdjusters.firstDayOfMonth())
                        .withHour(0).withMinute(0).withSecond(0).withNano(0);
            case YEARS:
                return ldt.with(TemporalAdjusters.firstDayOfYear())
                        .withHour(0).withMinute(0).withSecond(0).withNano(0);

            default:
                return ldt;
        }
    }

    /**
     * Returns the last second of the period that contains the given instant, so for a period of
     * 'd' (day) the result is the same day at '23:59:59'.
     * @param ldt       instant to be shaped
     * @param locale    locale of the date to have the correct order of days of the week, for example
     * @param roundPart suffix of how to get the part of the date, day, week, month, year, hour, minute and second
     * @return The new calculated localDateTime
     */
    private LocalDateTime applyEndOfPeriodParticle(LocalDateTime ldt, Locale locale, String roundPart) {
        // Nanoseconds are left unchanged, so an end computed from "now" keeps its sub-second part.
        // For the SECONDS unit the time is returned unchanged.
        TimeUnit roundPartObj = TimeUnit.get(roundPart);

        switch (roundPartObj) {
            case SECONDS:
                return ldt;
            case MINUTES:
                return ldt.withSecond(59);
            case HOURS:
                return ldt.withMinute(59).withSecond(59);
            case DAYS:
                return ldt.withHour(23).withMinute(59).withSecond(59);
            case WEEKS:
                // Day 7 is the last day of the locale's week, matching the start chosen by
                // applyBeginningOfPeriodParticle.
                return ldt.with(WeekFields.of(locale).dayOfWeek(), 7).withHour(23).withMinute(59).withSecond(59);
            case MONTHS:
                return ldt.with(TemporalAdjusters.lastDayOfMonth()).withHour(23).withMinute(59).withSecond(59);
            case YEARS:
                return ldt.with(TemporalAdjusters.lastDayOfYear()).withHour(23).withMinute(59).withSecond(59);

            default:
                return ldt;
        }
    }

    // -------------- Management of all TimeRange types

    /**
     * Creation of a TimeRange of type DATETIME
     * @param from time range start string
     * @param to time range end string
     */
    public static TimeRange buildDateTime(String from, String to) {
        TimeRange tr = new TimeRange();
        // toString of the enum constant is its name, which equals getTimeRangeType, so
        // processDate's comparison matches.
        tr.setType(TimeRangeType.DATETIME.toString());
        tr.setFrom(from);
        tr.setTo(to);
        return tr;
    }

    /**
     * Creation of a TimeRange of type FORMULA
     * @param from time range start string
     * @param to time range end string
     */
    public static TimeRange buildFormula(String from, String to) {
        TimeRange tr = new TimeRange();
        tr.setType(TimeRangeType.FORMULA.toString());
        tr.setFrom(from);
        tr.setTo(to);
        return tr;
    }


    @Override
    public String toString() {
        return "TimeRange{" +
                "type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                '}';
    }

    /**
     * A version for debugging only.
     *
     * @return a string representing the TimeRange based on the current type, for debugging only.
     */
    public String asDebugValue() {
        if (this.type.equalsIgnoreCase("DATETIME")) {
            return Str.str("D:", millisToAbsDate(this.from), ">", millisToAbsDate(this.to));
        } else {
            return Str.str("F:", this.from, ">", this.to);
        }
    }

    /**
     * Version for debugging only.
     *
     * @param ms time expressed in milliseconds from the epoch
     * @return A string containing the formatted date
     */
    public String millisToAbsDate(String ms) {
        long l = U.clng(ms);
        Date d = new Date(l);
        return U.gtData(TimeFormat.DATA_MYSQL, d);
    }

    /**
     * To be displayed in the grid of filtered values
     * @param decoder the current user's localizer
     * @return a new string representing the DateTime or Formula, ready to be displayed
     */
    public String inHumanReadableFormat(LDecoder decoder) {
        if (this.type.equalsIgnoreCase("FORMULA")) {
            return from + " → " + to;
        } else {
            DateTimeLocalizer dtl = new DateTimeLocalizer(decoder);
            return dtl.getDateCompleteShort(new Date(U.clng(this.from)))
                    + " → "
                    + dtl.getDateCompleteShort(new Date(U.clng(this.to)));
        }
    }

    /**
     * Checks that the range can be computed and that its end is not before its start.
     * @return true if the range is valid
     */
    @JsonIgnore
    public boolean isValid() {
        if (this.type.equals(TimeRangeType.FORMULA.getTimeRangeType())) {
            // Formulas are checked against the current time with English week rules, which can
            // differ from the user's locale at a week boundary.
            return this.isDateFormulaValid(new Date());
        }
        if (this.type.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
            return this.isDateTimeValid();
        }
        return false;
    }

    private boolean isDateTimeValid() {
        Long l1 = U.clng(this.from);
        Long l2 = U.clng(this.to);
        // A value of 0 means unset or unparseable, so the epoch itself is rejected as an endpoint.
        if (l1 != 0 && l2 != 0) {
            Date fromDate = new Date(l1);
            Date toDate = new Date(l2);

            return this.isDateAfterOrEqual(fromDate, toDate);
        }
        return false;

    }

    private boolean isDateFormulaValid(Date refDate) {
        try {
            // This calls processFormula_ directly, so unlike processDate a bad formula makes the
            // range invalid instead of falling back to refDate.
            Date fromDate = this.processFormula_(null, refDate, this.from, true);
            Date toDate = this.processFormula_(null, refDate, this.to, false);

            return this.isDateAfterOrEqual(fromDate, toDate);

        } catch (Throwable e) {
            logger.error("Cannot parse formula: 'from:{}' or 'to:{}' - ignoring", this.from, this.to, e);
            return false;
        }
    }

    private boolean isDateAfterOrEqual(Date fromDate, Date toDate) {
        // Equal endpoints are allowed, so a zero-length range is valid.
        return toDate.after(fromDate) || toDate.equals(fromDate);
    }

}
