/*
 * Carries the values of the queue search form and turns them into two outputs. build reads each
 * field from a CODA_ key of an LContext. toParams turns the set fields into a map of named
 * parameters, and asFilter turns them into a TokenizedFilter tree joined with "and". Both outputs
 * read nonContigTime's fields, so build (or some other assignment of nonContigTime) must come
 * first. reset removes the same context keys plus a few SLA and hourly-slot keys. Empty strings
 * and non-positive numbers count as unset. The hour ranges are checked in timeRange and merged in
 * timeRanges.
 */
package it.garlevan.app.queuemetrics.DO;

import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.caricamento.caricaCodaFast;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a public class with all the fields of the queue
 * searchForm.
 *
 */
public class SearchQuery implements DataObject<SearchQuery> {
    public String nameOfQuery="";
    public int queueId =0;
    public String queuesIn="";
    public int reportId=0;
    public Date dtFrom;
    public Date dtTo;
    public String file="";
    /**
     * build does not fill this list; toParams joins it with "|" into the agents parameter.
     */
    public List<String> agents = new ArrayList<>();
    public String agent = "";
    public int locationId=0;
    public int agentGroupId=0;
    public String outcome = "";
    public String asteriskCallId = "";
    public String callerId  = "";
    public int waitDurMin=0;
    public int waitDurMax=0;
    public int callDurMin=0;
    public int callDurMax=0;
    public String disconnectionCause = "";
    public int enterPosMin=0;
    public int enterPosMax=0;
    public int minAttempts=0;
    public int maxAttempts=0;
    public String dnis = "";
    public String ivrChoice = "";
    public String server = "";
    public boolean mySupervision=false;
    public int supervisorId=0;
    public String shortWait="";
    public String shortTalk="";
    public String shortAtt="";
    public String calltag="";
    public String callfeature="";
    public String callskillentries="";
    public String variables="";
    public String popup_atomicQ="";
    public String popup_normalizedNo="";
    public int timeZoneOffset = 0;
    public boolean joinMultiStintCalls = false;
    /**
     * Null until build assigns it; toParams and asFilter read its fields directly.
     */
    public SearchQuery.NonContig nonContigTime = null;
    public String calcCodaComposizione = "";
    public String calcAgentiCorrenti = "";


    /**
     * Creates a fresh SearchQuery where each field comes from one CODA_ key of lc, except the
     * dates, which CODA_dtPeriod overrides when it is defined. reportId is always 0, and agents
     * and nameOfQuery keep their defaults.
     */
    public static SearchQuery build(LContext lc){

        SearchQuery dto = new SearchQuery();

        //detect queues
        dto.queueId = lc.getI("CODA_input");
        dto.queuesIn = lc.getS("CODA_queuesIn");
        dto.reportId=0;

        //get file
        dto.file = lc.getS("CODA_file");

        //dates
        if (lc.defined("CODA_dtPeriod")){
            //then use this and override anything else
            caricaCodaFast.TimePeriod tp= caricaCodaFast.solveTimePeriod(lc.getS("CODA_dtPeriod"));
            dto.dtFrom= tp.dtInizio;
            dto.dtTo= tp.dtFine;
            // Writes the resolved bounds back into lc in the same pattern the else branch parses,
            // so later readers of CODA_dtInizio and CODA_dtFine see the period's dates and not
            // earlier values.
            lc.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dto.dtFrom));
            lc.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dto.dtTo));
        } else {
            dto.dtFrom = U.stringToDate(lc.getS("CODA_dtInizio"), "yyyy-MM-dd HH:mm:ss");
            dto.dtTo = U.stringToDate(lc.getS("CODA_dtFine"), "yyyy-MM-dd HH:mm:ss");
        }

        dto.timeZoneOffset = U.cint(lc.getS("CODA_offset_orario"));

        //filters now
        dto.mySupervision = (lc.getI("CODA_F_supervision") == 1);
        dto.locationId =lc.getI("CODA_F_idLocation");
        dto.agentGroupId =lc.getI("CODA_F_idAgentGroup");
        dto.supervisorId  = lc.getI("CODA_F_supervisionID");
        dto.agent  = lc.getS("CODA_F_agenteFiltro");
        // Flags arrive as ints and only exactly 1 turns one on, so 0, 2 or any other value leaves
        // it false; mySupervision above follows the same rule.
        dto.joinMultiStintCalls = (lc.getI("CODA_multistint") == 1);
        dto.outcome  = lc.getS("CODA_F_outcome");
        dto.server = lc.getS("CODA_F_server");
        dto.disconnectionCause = lc.getS("CODA_F_disconnection");
        dto.asteriskCallId = lc.getS("CODA_F_asteriskid");
        dto.callerId = lc.getS("CODA_F_caller");
        dto.dnis  = lc.getS("CODA_F_dnis");
        dto.ivrChoice  = lc.getS("CODA_F_ivr");
        dto.waitDurMin = lc.getI("CODA_F_wait_min");
        dto.waitDurMax = lc.getI("CODA_F_wait_max");
        dto.callDurMin = lc.getI("CODA_F_calldur_min");
        dto.callDurMax = lc.getI("CODA_F_calldur_max");
        dto.enterPosMin = lc.getI("CODA_F_enterpos_min");
        dto.enterPosMax = lc.getI("CODA_F_enterpos_max");
        dto.minAttempts = lc.getI("CODA_F_attempts_min");
        dto.maxAttempts = lc.getI("CODA_F_attempts_max");

        //various
        dto.shortWait = lc.getS("CODA_F_shortcall_wait");
        dto.shortTalk = lc.getS("CODA_F_shortcall_talk");
        dto.shortAtt = lc.getS("CODA_F_shortcall_attempt");

        //noncont
        dto.nonContigTime = SearchQuery.NonContig.build(
                lc.getS("CODA_F_noncont_days"),
                lc.getS("CODA_F_noncont_r1_from"),
                lc.getS("CODA_F_noncont_r1_to"),
                lc.getS("CODA_F_noncont_r2_from"),
                lc.getS("CODA_F_noncont_r2_to")
        );

        dto.calcAgentiCorrenti = lc.getS("CODA_agentSet");
        dto.calcCodaComposizione = lc.getS("CODA_composizione");

        //custom filters
        dto.calltag = lc.getS("CODA_F_calltags");
        dto.callfeature = lc.getS("CODA_F_features");
        dto.callskillentries = lc.getS("CODA_F_callskills");

                //popups
        dto.popup_atomicQ = lc.getS("CODA_F_atomicQueueFilter");
        dto.popup_normalizedNo = lc.getS("CODA_F_nrm_caller");

        dto.variables = lc.getS("CODA_F_variables");

        return dto;
    }

    /**
     * Calls eliminaPrefisso for every key that build reads, and also for CODA_qmreport, the four
     * CODA_sla_ keys and CODA_hourly_slot, which build does not read. A key added to build needs a
     * matching line here, or a reset form will keep its old value.
     */
    public static void reset(LContext lc){
        lc.eliminaPrefisso("CODA_input");
        lc.eliminaPrefisso("CODA_queuesIn");
        lc.eliminaPrefisso("CODA_qmreport");
        lc.eliminaPrefisso("CODA_file");
        lc.eliminaPrefisso("CODA_dtInizio");
        lc.eliminaPrefisso("CODA_dtFine");
        lc.eliminaPrefisso("CODA_dtPeriod");
        lc.eliminaPrefisso("CODA_offset_orario");
        lc.eliminaPrefisso("CODA_F_supervision");
        lc.eliminaPrefisso("CODA_F_idLocation");
        lc.eliminaPrefisso("CODA_F_idAgentGroup");
        lc.eliminaPrefisso("CODA_F_supervisionID");
        lc.eliminaPrefisso("CODA_F_agenteFiltro");
        lc.eliminaPrefisso("CODA_multistint");
        lc.eliminaPrefisso("CODA_F_outcome");
        lc.eliminaPrefisso("CODA_F_server");
        lc.eliminaPrefisso("CODA_F_disconnection");
        lc.eliminaPrefisso("CODA_F_asteriskid");
        lc.eliminaPrefisso("CODA_F_caller");
        lc.eliminaPrefisso("CODA_F_dnis");
        lc.eliminaPrefisso("CODA_F_ivr");
        lc.eliminaPrefisso("CODA_F_wait_min");
        lc.eliminaPrefisso("CODA_F_wait_max");
        lc.eliminaPrefisso("CODA_F_calldur_min");
        lc.eliminaPrefisso("CODA_F_calldur_max");
        lc.eliminaPrefisso("CODA_F_enterpos_min");
        lc.eliminaPrefisso("CODA_F_enterpos_max");
        lc.eliminaPrefisso("CODA_F_attempts_min");
        lc.eliminaPrefisso("CODA_F_attempts_max");
        lc.eliminaPrefisso("CODA_F_callskills");
        lc.eliminaPrefisso("CODA_F_calltags");
        lc.eliminaPrefisso("CODA_F_features");
        lc.eliminaPrefisso("CODA_F_noncont_days");
        lc.eliminaPrefisso("CODA_F_noncont_r1_from");
        lc.eliminaPrefisso("CODA_F_noncont_r1_to");
        lc.eliminaPrefisso("CODA_F_noncont_r2_from");
        lc.eliminaPrefisso("CODA_F_noncont_r2_to");
        lc.eliminaPrefisso("CODA_F_shortcall_wait");
        lc.eliminaPrefisso("CODA_F_shortcall_talk");
        lc.eliminaPrefisso("CODA_F_shortcall_attempt");
        lc.eliminaPrefisso("CODA_agentSet");
        lc.eliminaPrefisso("CODA_composizione");
        lc.eliminaPrefisso("CODA_F_atomicQueueFilter");
        lc.eliminaPrefisso("CODA_F_nrm_caller");
        lc.eliminaPrefisso("CODA_F_variables");
        lc.eliminaPrefisso("CODA_sla_initial_max");
        lc.eliminaPrefisso("CODA_sla_initial_int");
        lc.eliminaPrefisso("CODA_sla_max");
        lc.eliminaPrefisso("CODA_sla_int");
        lc.eliminaPrefisso("CODA_hourly_slot");
    }

    /**
     * Converts the non-empty search fields to a map of named parameters.
     * @return the parameters
     */
    public Map<String, String> toParams(){
        // Only fields with content are added. Empty strings and zero or negative ints are left
        // out (a zero time zone offset too), so a default query gives an empty map. Needs
        // nonContigTime to be set.
        HashMap parms = new HashMap();
        addParm(parms, "queues", queuesIn);
        // Dates are formatted with the same pattern build parses, so the strings match the
        // CODA_dtInizio and CODA_dtFine layout.
        addParm(parms, "dtFrom", U.gtData("yyyy-MM-dd HH:mm:ss", dtFrom));
        addParm(parms, "dtTo",  U.gtData("yyyy-MM-dd HH:mm:ss", dtTo));
        // ["101", "102"] becomes "101|102"; an empty list gives "", so the agents key is left out.
        addParm(parms, "agents", joinList(agents,"|"));
        addParm(parms, "agent", agent);
        addParm(parms, "locationId", locationId);
        addParm(parms, "agentGroupId", agentGroupId);
        addParm(parms, "outcome",outcome);
        addParm(parms, "callId", asteriskCallId);
        addParm(parms, "callerId", callerId);
        // With waitDurMin 0 and waitDurMax 30 the sum is 30, so the interval is taken. addParm
        // then drops the zero bound, so only waitDurMax=30 is set.
        addInterval(parms, "waitDur", waitDurMin, waitDurMax);
        addInterval(parms, "callDur", callDurMin, callDurMax);
        addParm(parms, "disconnection", disconnectionCause);
        addInterval(parms, "enterPos",enterPosMin, enterPosMax);
        addInterval(parms, "attempts", minAttempts, maxAttempts);
        addParm(parms, "dnis", dnis);
        addParm(parms, "ivr",ivrChoice);
        addParm(parms, "server", server);
        // Booleans become "1" or "", so a false flag is absent from the map rather than sent as 0.
        addParm(parms, "supervisionOnly", mySupervision ? "1" : "");
        addParm(parms, "supervisorId", supervisorId);
        // The offset may be negative, so only zero leaves it out.
        addParm(parms, "tzOffset", timeZoneOffset == 0 ? "" : Integer.toString(timeZoneOffset));
        addParm(parms, "joinMultiStint", joinMultiStintCalls ? "1" : "");
        addParm(parms, "nonContig_dow", nonContigTime.dows);
        // The hour ranges use the String overload of addInterval: "08:00:00" with "" gives only
        // nonContig_range1Min.
        addInterval(parms, "nonContig_range1", nonContigTime.minHour1, nonContigTime.maxHour1);
        addInterval(parms, "nonContig_range2", nonContigTime.minHour2, nonContigTime.maxHour2);
        addParm(parms, "shortwait", shortWait);
        addParm(parms, "shorttalk", shortTalk);
        addParm(parms, "shortatt", shortAtt);
        addParm(parms, "calltag", calltag);
        addParm(parms, "callftr", callfeature);
        addParm(parms, "skills", callskillentries);
        addParm(parms, "queueSet", calcCodaComposizione);
        addParm(parms, "agentSet",calcAgentiCorrenti);
        return parms;
    }

    /**
     * value must not be null, because value.length() would throw NullPointerException;
     * NonContig.build copies its arguments unchecked, so this applies to those strings too.
     */
    private void addParm(Map<String, String> parms, String name, String value){
        if (value.length() > 0) {
            parms.put(name, value);
        }
    }

    /**
     * Zero and negative numbers both count as unset, so for example a supervisorId of 0 is not
     * sent.
     */
    private void addParm(Map<String, String> parms, String name, int value){
        if (value > 0) {
            parms.put(name, Integer.toString(value));
        }
    }

    /**
     * The sum is only a quick test for whether any bound is set; each bound is still checked on
     * its own. So min 5 with max 0 gives waitDurMin=5 alone.
     */
    private void addInterval(Map<String, String> parms, String name, int min, int max){
        if (min + max > 0){
            addParm(parms, name+"Min", min);
            addParm(parms, name+"Max", max);
        }
    }

    /**
     * Only when both strings are empty is nothing added; otherwise each non-empty end becomes its
     * own Min or Max entry.
     */
    private void addInterval(Map<String, String> parms, String name, String min, String max){
        if (min.length() + max.length() > 0){
            addParm(parms, name+"Min", min);
            addParm(parms, name+"Max", max);
        }
    }

    /**
     * The delimiter goes only between elements, so a single element is returned as is and an empty
     * list gives "".
     */
    private String joinList(List<String> elems, String delimiter){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < elems.size(); i++){
            if (i > 0){
                builder.append(delimiter);
            }
            builder.append(elems.get(i));
        }
        return builder.toString();
    }

    /**
     * Days of week and two time ranges for the non-contiguous
     * time filter.
     */
    public static class NonContig {
        /**
         * Raw strings as read from the form, with nothing checked here; timeRange checks the
         * ranges when the filter is built. They are package-private so SearchQuery can read them
         * directly.
         */
        String dows="";
        String minHour1="";
        String maxHour1="";
        String minHour2="";
        String maxHour2="";

        /**
         * Stores the arguments as given, with no trimming or validation.
         */
        public static NonContig build(String dows, String minHour1, String maxHour1, String minHour2, String maxHour2){
            NonContig lst = new NonContig();
                    lst.dows = dows;
                    lst.minHour1 = minHour1;
                    lst.maxHour1 = maxHour1;
                    lst.minHour2 = minHour2;
                    lst.maxHour2 = maxHour2;
            return lst;
        }
    }


    /**
     *
     * Builds a filter from the search parameters, combined with the base filter.
     */
    public TokenizedFilter asFilter(TokenizedFilter baseFilter) {
        // The root is an And, so every term added below must hold together with baseFilter for a
        // record to match.
        TokenizedFilter filter = TokenizedFilter.And();

        //base
        filter.add(baseFilter);

        //remaining
        filter.add(TokenizedFilter.build("CODA_F_outcome", outcome));

        filter.add(TokenizedFilter.build("CODA_F_asteriskid", asteriskCallId));

        filter.add(TokenizedFilter.build("CODA_F_caller", callerId));

        filter.add(range("CODA_F_wait_min", waitDurMin, "CODA_F_wait_max", waitDurMax));

        filter.add(range("CODA_F_calldur_min", callDurMin, "CODA_F_calldur_max", callDurMax));

        filter.add(TokenizedFilter.build("CODA_F_disconnection", disconnectionCause));

        filter.add(range("CODA_F_enterpos_min", enterPosMin, "CODA_F_enterpos_max", enterPosMax));

        filter.add(range("CODA_F_attempts_min", minAttempts, "CODA_F_attempts_max", maxAttempts));

        filter.add(TokenizedFilter.build("CODA_F_dnis", dnis));

        filter.add(TokenizedFilter.build("CODA_F_ivr", ivrChoice));

        filter.add(TokenizedFilter.build("CODA_F_server",server));

        filter.add( TokenizedFilter.build("CODA_F_calltags", calltag));

        filter.add( TokenizedFilter.build("CODA_F_features", callfeature));

        filter.add( PF_InfoRecord.toSkill(callskillentries));

        filter.add( TokenizedFilter.build("CODA_F_atomicQueueFilter", popup_atomicQ));

        filter.add( TokenizedFilter.build("CODA_F_nrm_caller", popup_normalizedNo));

        filter.add( TokenizedFilter.build("CODA_F_noncont_days", nonContigTime.dows));

        // Adds the non-contiguous hour ranges as one sub-filter; timeRanges decides whether it is
        // empty, a single range or an Or of two.
        filter.add( timeRanges(nonContigTime));

        filter.add( TokenizedFilter.build("CODA_F_shortcall_wait", shortWait));

        filter.add( TokenizedFilter.build("CODA_F_shortcall_talk", shortTalk));

        filter.add( multipleVariables(variables));

        return filter;
    }
    /**
     * The "and" token comes first, and each bound is added only when it is positive. So waitDurMin
     * 10 with waitDurMax 0 gives a single CODA_F_wait_min term, and both zero gives an "and" with
     * no terms.
     */
    protected TokenizedFilter range(String label1, int val1, String label2, int val2) {
        TokenizedFilter void_tf = new TokenizedFilter();
        void_tf.add("and");

        if (val1>0 ) {
            void_tf.add(TokenizedFilter.build(label1, val1));
        }

        if (val2>0 ) {
            void_tf.add(TokenizedFilter.build(label2, val2));
        }
        return void_tf;
    }

    /* One CODA_F_variables filter per variable, sorted by name,
     * all combined with "and".
     */
    protected TokenizedFilter multipleVariables( String txMultipleVariablesValues){
        // The TreeMap copy sorts the variables by name, so input "b" then "a" yields the "a"
        // filter first, and the order of the output does not depend on the input order.
        Map<String, String> tvaFeature= new TreeMap<> (Str.splitAttributes(txMultipleVariablesValues));
        TokenizedFilter fmvTkFi=new TokenizedFilter();
        fmvTkFi.add("and");
        for( String feature: tvaFeature.keySet()){

            fmvTkFi.add( TokenizedFilter.build("CODA_F_variables", feature, tvaFeature.get(feature) ));

        }
        return fmvTkFi;
    }




    /**
     * Builds the filter for a single time range: "=t=" when both ends are
     * empty, "=invalid=" when only one is set or the range is not increasing.
     */
    protected TokenizedFilter timeRange(String sTzFrom, String sTzTo){

        // The names "=t=" and "=invalid=" are markers: timeRanges reads them back with getName()
        // and never passes them on as filters.
        boolean isFromFilled = !sTzFrom.isEmpty();
        boolean isToFilled= !sTzTo.isEmpty();

        //if both empty => all records included
        if (!isFromFilled && !isToFilled) return TokenizedFilter.build("=t=", "");
        //if only on is empty => invalid filter
        if( (isFromFilled && !isToFilled) || (!isFromFilled && isToFilled)) return  TokenizedFilter.build("=invalid=", "");

        // now we have both filled, but 00:00:00 < 00:00:05 < 00:00:10 < ...
        if ( isFromFilled && isToFilled && (sTzTo.compareTo(sTzFrom) <= 0)) return TokenizedFilter.build("=invalid=", "");

        // The ends are compared as strings, so they must share one zero-padded layout. "08:00:00"
        // to "17:30:00" passes, but "9:00" to "10:00" compares as decreasing and is rejected, as
        // are equal ends.
        TokenizedFilter expr = TokenizedFilter.And();

        if (!sTzFrom.isEmpty()) {
            // The r1 labels are used whichever range is passed in, so terms from range 1 and range
            // 2 differ only in their values.
            expr.add(TokenizedFilter.build("CODA_F_noncont_r1_from", sTzFrom));
        }
        if (!sTzTo.isEmpty()) {
            expr.add(TokenizedFilter.build("CODA_F_noncont_r1_to", sTzTo));
        }

        return expr;
    }

    /**
     * One invalid range discards both. "08:00:00"–"12:00:00" together with "14:00:00"–"" returns
     * an empty And, not the first range alone.
     */
    protected TokenizedFilter timeRanges(NonContig nonContiguousTimes){

        TokenizedFilter void_tf1=timeRange(nonContiguousTimes.minHour1,nonContiguousTimes.maxHour1);
        TokenizedFilter void_tf2=timeRange(nonContiguousTimes.minHour2,nonContiguousTimes.maxHour2);

        boolean bNoTFilter1= (void_tf1.getName().equals("=t=")); //no filter
        boolean bNoTFilter2= (void_tf2.getName().equals("=t=")); //no filter
        boolean bInvalidFilter1= (void_tf1.getName().equals("=invalid=")); //invalid filter
        boolean bInvalidFilter2= (void_tf2.getName().equals("=invalid=")); //invalid filter

        if( bInvalidFilter1 || bInvalidFilter2) return TokenizedFilter.And(); //invalid ranges are ignored

        if( bNoTFilter1 && bNoTFilter2) return TokenizedFilter.And();    //will produce no tokenized filter

        if( bNoTFilter1 && !bNoTFilter2) return void_tf2;    //will produce only tf2 filter
        if( !bNoTFilter1 && bNoTFilter2) return void_tf1;    //will produce only tf1 filter

        //so we have 2 tf => or
        TokenizedFilter tf_or= TokenizedFilter.Or();
        // Two valid ranges are joined with Or, so a record matches when its time falls in either
        // range.
        tf_or.add(void_tf1);
        tf_or.add(void_tf2);
        return tf_or;
    }

    @Override
    public String toString() {
        // nonContigTime is printed with Object's default toString, because NonContig does not
        // override it, so its day and hour values do not show up here.
        return "SearchQuery{" +
                "nameOfQuery='" + nameOfQuery + '\'' +
                ", queueId=" + queueId +
                ", queuesIn='" + queuesIn + '\'' +
                ", reportId=" + reportId +
                ", dtFrom=" + dtFrom +
                ", dtTo=" + dtTo +
                ", file='" + file + '\'' +
                ", agents=" + agents +
                ", agent='" + agent + '\'' +
                ", locationId=" + locationId +
                ", agentGroupId=" + agentGroupId +
                ", outcome='" + outcome + '\'' +
                ", asteriskCallId='" + asteriskCallId + '\'' +
                ", callerId='" + callerId + '\'' +
                ", waitDurMin=" + waitDurMin +
                ", waitDurMax=" + waitDurMax +
                ", callDurMin=" + callDurMin +
                ", callDurMax=" + callDurMax +
                ", disconnectionCause='" + disconnectionCause + '\'' +
                ", enterPosMin=" + enterPosMin +
                ", enterPosMax=" + enterPosMax +
                ", minAttempts=" + minAttempts +
                ", maxAttempts=" + maxAttempts +
                ", dnis='" + dnis + '\'' +
                ", ivrChoice='" + ivrChoice + '\'' +
                ", server='" + server + '\'' +
                ", mySupervision=" + mySupervision +
                ", supervisorId=" + supervisorId +
                ", shortWait='" + shortWait + '\'' +
                ", shortTalk='" + shortTalk + '\'' +
                ", shortAtt='" + shortAtt + '\'' +
                ", calltag='" + calltag + '\'' +
                ", callfeature='" + callfeature + '\'' +
                ", callskillentries='" + callskillentries + '\'' +
                ", variables='" + variables + '\'' +
                ", popup_atomicQ='" + popup_atomicQ + '\'' +
                ", popup_normalizedNo='" + popup_normalizedNo + '\'' +
                ", timeZoneOffset=" + timeZoneOffset +
                ", joinMultiStintCalls=" + joinMultiStintCalls +
                ", nonContigTime=" + nonContigTime +
                ", calcCodaComposizione='" + calcCodaComposizione + '\'' +
                ", calcAgentiCorrenti='" + calcAgentiCorrenti + '\'' +
                '}';
    }
}
