/*
 * Turns the textual filter syntax into a tree of ComposableFilter objects. fromString has a
 * FilterParser tokenize the text. build then maps each token name to a logical node (and, or,
 * nor), a fixed pass-all or pass-none node, or a physical filter made by a static factory, and
 * finally calls build on the new node so that logical nodes recurse into their sub-tokens. One
 * Calendar is passed down through the whole recursion to the day-of-week and hour filters. The
 * overloads that take no calendar create a GregorianCalendar, localized when a decoder supplies a
 * locale.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.tpf.common.containers.LDecoder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A class to recreate filters by their string representation
 * 
 */
public class Flt {
    
    //--- Composable filters
    /** Boolean operator */
    public static final String AND = "and";
    /** Boolean operator */
    public static final String OR = "or";
    /** Boolean operator */
    public static final String NOR = "nor";
    /** Always true */
    public static final String TRUE = "=t=";
    /** Always false */
    public static final String FALSE = "=f=";
    /** Invalid filter */
    public static final String INVALID = "=invalid=";

    /**
     * Rewire a tokenized filter into its full version
     */
    public static ComposableFilter build(TokenizedFilter tf) {
        // Uses a new calendar with the default time zone and default locale on every call.
        return build(tf, cal(null));
    }
    
    /**
     * Rewire a filter to its complex version with a particular data decoder
     */
    public static ComposableFilter build(TokenizedFilter tf, LDecoder ldec) {
        // The decoder contributes only its locale; a null decoder or a null locale gives the same
        // default calendar as the overload above.
        return build(tf, cal(ldec));
    }    
    
    /**
     * Rewire a tokenized filter to its complex version with a specific calendar
     */
    public static ComposableFilter build(TokenizedFilter tf, Calendar cal) {
        // The token name alone selects the node type; a switch on a String compares with equals,
        // so names must match exactly, including case.
        String id = tf.getName();
        
        ComposableFilter out = null;
        switch (id) {
            
            // Logical nodes start with no children; out.build below fills them by calling back
            // into this method once for each sub-token.
            case Flt.AND: out = new LF_And();break;
            case Flt.OR : out = new LF_Or(); break;
            case Flt.NOR: out = new LF_Nor(); break;
            // Constant nodes are created with an empty description.
            case Flt.TRUE: out = ComposableFilter.Fixed.passAll(""); break;
            case Flt.FALSE: out = ComposableFilter.Fixed.passNone(""); break;
            
            // Each physical filter is made by a static factory from the token's arguments, read
            // with the accessor that matches their count and type.
            case "CODA_F_outcome": out = PF_BasicCall.outcome(tf.getS_1of1()); break;
            case "CODA_F_calltags": out = PF_InfoRecord.tag(tf.getS_1of1()); break;
            case "CODA_F_features": out = PF_InfoRecord.feature(tf.getS_1of1()); break;
            case "CODA_F_callskills": out = PF_InfoRecord.skill(tf.getS_1of2(), tf.getI_2of2()); break;
            case "CODA_F_atomicQueueFilter": out = PF_CallSessionFilter.queue(tf.getS_1of1()); break;
            case "CODA_F_nrm_caller": out = PF_InfoRecord.byNormalizedCaller(tf.getS_1of1()); break;
            case "CODA_F_server": out = PF_CallSessionFilter.server(tf.getS_1of1()); break;
            case "CODA_F_disconnection": out = PF_TakenLost.disconnection(tf.getS_1of1()); break;
            case "CODA_F_lostAttemptFor": out = PF_TakenLost.havingLostAttemptTo(tf.getS_1of1()); break;
            case "CODA_F_asteriskid": out = PF_InfoRecord.asteriskId(tf.getS_1of1()); break;
            case "CODA_F_caller": out = PF_InfoRecord.caller(tf.getS_1of1()); break;
            case "CODA_F_dnis": out = PF_InfoRecord.dnis(tf.getS_1of1()); break;
            case "CODA_F_ivr": out = PF_InfoRecord.ivr(tf.getS_1of1()); break;
            case "CODA_F_wait_max": out = PF_BasicCall.wait_max(tf.getI_1of1()); break;
            case "CODA_F_wait_min": out = PF_BasicCall.wait_min(tf.getI_1of1()); break;
            case "CODA_F_calldur_max": out = PF_BasicCall.duration_max(tf.getI_1of1()); break;
            case "CODA_F_calldur_min": out = PF_BasicCall.duration_min(tf.getI_1of1()); break;
            case "CODA_F_enterpos_max": out = PF_BasicCall.enter_max(tf.getI_1of1()); break;
            case "CODA_F_enterpos_min": out = PF_BasicCall.enter_min(tf.getI_1of1()); break;
            case "CODA_F_attempts_max": out = PF_BasicCall.attempts_max(tf.getI_1of1()); break;
            case "CODA_F_attempts_min": out = PF_BasicCall.attempts_min(tf.getI_1of1()); break;
            // These three time-based cases are the only ones in the switch that take the calendar,
            // so the locale chosen by the caller reaches these filters and no others.
            case "CODA_F_noncont_days": out = PF_InfoRecord.dow(tf.getS_1of1(), cal); break;
            case "CODA_F_noncont_r1_from": out = PF_InfoRecord.afterHr(tf.getS_1of1(), cal); break;
            case "CODA_F_noncont_r1_to": out = PF_InfoRecord.beforeHr(tf.getS_1of1(), cal); break;
            case "CODA_F_shortcall_wait": out = PF_TakenLost.shortWait(tf.getI_1of1()); break;
            case "CODA_F_shortcall_talk": out = PF_TakenLost.shortTalk(tf.getI_1of1()); break;
            case "CODA_F_agenteFiltro": out = PF_CallSessionFilter.agent(tf.getS_1of1()); break;
            case "CODA_F_variables": out = PF_InfoRecord.variable(tf.getS_1of2(), tf.getS_2of2()); break;
            case "CODA_F_session_dur_min": out = PF_Session.minSessionDuration(tf.getI_1of1()); break;
            case "CODA_F_session_dur_max": out = PF_Session.maxSessionDuration(tf.getI_1of1()); break;
            
            case "CODA_F_pause_dur_min": out = PF_Session.minPauseDuration(tf.getI_1of1()); break;
            case "CODA_F_pause_dur_max": out = PF_Session.maxPauseDuration(tf.getI_1of1()); break;
            
            case "CODA_F_pause_n_min": out = PF_Session.minNPauses(tf.getI_1of1()); break;
            case "CODA_F_pause_n_max": out = PF_Session.maxNPauses(tf.getI_1of1()); break;

            case "CODA_F_session_ext": out = PF_Session.onExtension(tf.getS_1of1()); break;
            case "CODA_F_idAgentGroup": out = PF_Expandable.groupId(tf.getS_1of1()); break;
            case "CODA_F_idLocation": out = PF_Expandable.locationId(tf.getS_1of1()); break;
            case "CODA_F_supervision": out = PF_Expandable.supervisionId(tf.getS_1of1()); break;
            case "CODA_F_client": out = PF_Expandable.clientXref(tf.getS_1of1()); break;
            case "CODA_F_case": out = PF_Expandable.caseXref(tf.getS_1of1()); break;
           
            // An unrecognised name throws IllegalArgumentException here, so a mistyped name in a
            // stored filter string fails with its name in the message instead of leaving out null.
            default:
                throw new IllegalArgumentException("Unknown filter: '"+id+"'");
        }
        
        // Runs for every node created above; for logical nodes this is LogicalFilter.build, which
        // appends one child per sub-token, and other node types receive the same token and
        // calendar.
        out.build(tf, cal);
        return out;
    }
    
    /**
     * Parse a filter and re-construct the object
     */
    public static ComposableFilter fromString(String s, Calendar cal) {
        // A new parser is created on each call.
        FilterParser fp = new FilterParser();
        TokenizedFilter tf = fp.fromString(s);
        return build(tf, cal);
    }    
    
    /**
     * Parse a filter and re-construct the object
     */    
    public static ComposableFilter fromString(String s) {
        return fromString(s, cal(null));
    }
    
    /**
     * Returns a calendar object from a decoder
     */
    public static Calendar cal(LDecoder l) {
        // A GregorianCalendar built this way uses the default time zone; the locale changes
        // settings such as the first day of the week, but not the numbering of DAY_OF_WEEK values.
        Calendar cal;
        if (l == null)
            cal = new GregorianCalendar();
        else {
            Locale loc = l.getLocale();
            if (loc != null)
                cal = new GregorianCalendar(loc);
            else
                cal = new GregorianCalendar();
        }
        return cal;
    }    
}
