/*
 * Builds case and client distribution tables from taken calls. Each builder calls initMe, which
 * runs initBasicDO and loads a VariableDecoder once. computeItems maps each taken call to its case
 * or client through that decoder, drops calls with none, groups the calls per item and sums each
 * group into CallStats. turnIntoLtable writes one row per item in sorted order, and each display
 * method maps those row columns to decorated, sortable table columns.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis.callsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.Tuple2;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaseDO extends BasicDO {
    private static final Logger logger = LoggerFactory.getLogger( CaseDO.class );
    public static final String THIS_DO = "CaseDO";
    public static final String CA01_CASE_DISTRIBUTION = "CaseDistribution";
    public static final String CA02_CLIENT_DISTRIBUTION = "ClientDistribution";


    /**
     * Dispatcher
     */
    @Override
    public SmartTable dispatch(String methodName, String param) throws TechException {
        // Names that match neither constant reach the TechException; param is not read.
        if (methodName.equals(CA01_CASE_DISTRIBUTION))
            return displayCaseDistribution();
        if (methodName.equals(CA02_CLIENT_DISTRIBUTION))
            return displayClientDistribution();
        throw new TechException( "Class " + THIS_DO +": unknown graph '" + methodName + "'" );
    }
    boolean boInit = false;
    /**
     * Holds an empty decoder until initMe replaces it with the one that ReportEngine reads from
     * configuration.
     */
    VariableDecoder vd = new VariableDecoder();
    public void initMe() {
        if ( ! boInit ) {
            initBasicDO();
            vd = ReportEngine.readVariableDecoder(oC);
        }
        boInit = true;
    }
    private SmartTable displayCaseDistribution() {
        LTable ltRes = computeCaseDistribution();
        T = new SmartTable( THIS_DO + CA01_CASE_DISTRIBUTION, ltRes);
        T.setDecoder( oDec );
        // The row layout comes from turnIntoLtable: the xref in column 1 is shown before the name
        // in column 0, then columns 2 to 5 hold count, total talk, average talk and average wait.
        // The grouping column is keyed on column 1.
        T.addSortableColumn( oDec.k("ccase_case_xref"), 1, "150",
                new PlainDecor(), "T" );
        T.addSortableColumn( oDec.k("ccase_case_name"), 0, "150",
                new PlainDecor(), "T" );
        T.addSortableColumn( oDec.k("carea_taken_calls"), 2, "120",
                new callsDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_total_calling_time"), 3, "120",
                new secondDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_average_time_per_call"), 4, "150",
                new secondDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_average_wait_time_per_call"), 5, "160",
                new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70",
                new GroupingDecor( THIS_DO + "." + CA01_CASE_DISTRIBUTION, 1), "");
        return T;
    }

    protected LTable computeCaseDistribution() {
        initMe();
        // The extractor reads vd, so initMe must run before computeItems.
        return turnIntoLtable(
                computeItems( ltOK, c -> vd.getCase( c ) )
        );
    }
    private SmartTable displayClientDistribution() {
        LTable ltRes = computeClientDistribution();
        T = new SmartTable( THIS_DO + CA02_CLIENT_DISTRIBUTION, ltRes);
        T.setDecoder( oDec );
        T.addSortableColumn( oDec.k("ccase_client_xref"), 1, "150",
                new PlainDecor(), "T" );
        T.addSortableColumn( oDec.k("ccase_client_name"), 0, "150",
                new PlainDecor(), "T" );
        T.addSortableColumn( oDec.k("carea_taken_calls"), 2, "120",
                new callsDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_total_calling_time"), 3, "120",
                new secondDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_average_time_per_call"), 4, "150",
                new secondDecor(), "!i");
        T.addSortableColumn( oDec.k("carea_average_wait_time_per_call"), 5, "160",
                new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70",
                new GroupingDecor( THIS_DO + "." + CA02_CLIENT_DISTRIBUTION, 1), "");
        return T;
    }
    protected LTable computeClientDistribution() {
        initMe();
        return turnIntoLtable(
                computeItems( ltOK, c -> vd.getClient( c ) )
        );
    }
    /**
     * Given a call table and a fn that extracts a VarItem (Case or Client) from each BasicCall
     * provides a list of tuples "(VarItem item) - (CallStats)" sorted by call count, then by name.
     */
    private List<Tuple2<? extends VarItem,CallStats>> computeItems(
            LTable lt, FnBuildItemFromCall extractor) {
        // Pick only calls tagged with something
        List<Tuple2<? extends VarItem,CallStats>> stats = FA.takenAsList( lt ).stream()
                // Extract Case or Client from the call
                .map( call -> new Tuple2<VarItem,BasicCall>( extractor.op(call), call) )
                .filter( t -> t.first != null )
                // Merge case/client together and group them
                .collect(Collectors.groupingBy( t -> t.first ) )
                .entrySet().stream()
                // Extrac list of calls for each item
                .map( t -> {
                    // groupingBy keys on the VarItem itself, so items merge by its equals and
                    // hashCode. Each group's calls are taken back out of the tuples and summed by
                    // CallStats.trackAll.
                    var grouping = t.getValue();
                    var listOfCalls = grouping.stream()
                            .map( ii -> ii.last)
                            .collect(Collectors.toList() );
                    return new Tuple2<VarItem,CallStats>( t.getKey(), CallStats.trackAll( listOfCalls  ) );
                })
                .sorted( BY_N_CALLS_DESC_NAME_ASC )
                .collect( Collectors.toList() );
        return stats ;
    }

    private LTable turnIntoLtable( List<Tuple2<? extends VarItem, CallStats>> stats ) {
        LTable lSpool = new LTable();
        // Row i follows the list order, so the table keeps the sorted order. The averages are
        // computed from CallStats as each row is written.
        for ( int i=0; i < stats.size(); i++ ) {
            Tuple2<? extends VarItem,CallStats> tuple = stats.get(i);
            VarItem item = tuple.first;
            CallStats cs = tuple.last;
            lSpool.putS(i,0, item.getName() );
            lSpool.putS(i,1, item.getXref() );
            lSpool.putI(i,2, cs.nCalls);
            lSpool.putI(i,3, cs.totTalkS);
            lSpool.putI(i,4, cs.avgTalk());
            lSpool.putI(i,5, cs.avgWait() );
        }
        return lSpool;
    }


    public static final Comparator<Tuple2<? extends VarItem,CallStats>> BY_N_CALLS_DESC = Comparator.comparing(
            tuple -> tuple.last.nCalls, Comparator.reverseOrder()
    );
    public static final Comparator<Tuple2<? extends VarItem,CallStats>> BY_NAME_CI_ASC= Comparator.comparing(
            tuple -> tuple.first.getName(), String.CASE_INSENSITIVE_ORDER
    );
    /**
     * Sorts by call count descending, then by name ignoring case; for example, C with 7 calls and
     * A and b with 5 each come out as C, A, b.
     */
    public static final Comparator<Tuple2<? extends VarItem,CallStats>> BY_N_CALLS_DESC_NAME_ASC = BY_N_CALLS_DESC.thenComparing( BY_NAME_CI_ASC );

    /**
     * Running totals for one item: each tracked call adds one to nCalls and its wait and talk
     * lengths to the int sums.
     */
    private static class CallStats {
        int nCalls = 0;
        int totWaitS = 0;
        int totTalkS = 0;
        public void track(int waitS, int talkS ) {
            nCalls++;
            totWaitS += waitS;
            totTalkS += talkS;
        }
        /**
         * Turns a list of BasicCall into a CallStats bean
         */
        public static CallStats trackAll( List<? extends BasicCall> l ) {
            var cs = new CallStats();
            // Example: two calls with waits of 10 and 20 and talk times of 60 and 90 give nCalls
            // 2, totWaitS 30 and totTalkS 150.
            l.forEach( c -> cs.track( c.getWaitLen(), c.getCallLen() ) );
            return cs;
        }
        public int avgWait() { return U.safeDiv( totWaitS, nCalls ); } ;
        public int avgTalk() {
            return U.safeDiv( totTalkS, nCalls ); } ;
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("CallStats{");
            sb.append("nCalls=").append(nCalls);
            sb.append(", totWaitS=").append(totWaitS);
            sb.append(", totTalkS=").append(totTalkS);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The extractor used by computeItems; a null result drops the call from both distributions.
     */
    public interface FnBuildItemFromCall {
        VarItem op(BasicCall c );
    }
 }
