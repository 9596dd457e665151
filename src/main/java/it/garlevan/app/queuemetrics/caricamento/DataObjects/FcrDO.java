/*
 * Builds first-call-resolution report tables. init creates the FcrReports calculator with a
 * grouping margin taken from properties. dispatch maps each block name to one of five builders,
 * passing flags that choose taken calls, lost calls or both. Each builder gets the call list from
 * unifiedCallList and computes an LTable with FcrReports or RetryRateCalc. It then wraps the table
 * in a SmartTable with localized, sortable columns and stores it in the inherited field T. init
 * must run before dispatch, because fcrReps stays null until then, and every builder reassigns T,
 * so only the last table built remains there.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.FcrReports;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.RetryRateCalc;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FcrAttemptsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.LocalizedStringDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis.takenPercentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.deltaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.List;

/**
 * FCR Analysis & Reports
 */
public class FcrDO extends BasicDO {


    public static final String THIS_DO = "FcrDO";
    public static final String RECALLS_OK = "RecallsOk";
    public static final String RECALLS_KO = "RecallsKo";
    public static final String RECALLS_ALL = "RecallsAll";

    public static final String CLIDS_OK = "ClidsOk";
    public static final String CLIDS_KO = "ClidsKo";
    public static final String CLIDS_ALL = "ClidsAll";

    public static final String CLUSTERS_OK = "ClustersOk";
    public static final String CLUSTERS_KO = "ClustersKo";
    public static final String CLUSTERS_ALL = "ClustersAll";

    public static final String RETRY_RATE = "RetryRate";

    public static final String MOST_FREQUENT_NUMBER = "MostFrequentNumber";
    
    /**
     * Stays null until init; every builder except computeRetryRate depends on it.
     */
    FcrReports fcrReps = null;

    public void init(LContext oC, LDecoder oDec, LUser oU, LProperties lProps, String currentMethodFullName, SearchQuery searchQuery, Connection c)
    {
        super.init(oC, oDec, oU, lProps, currentMethodFullName, searchQuery, c);
        super.initBasicDO();

        // The margin is configured in hours and converted to seconds; the default "168" gives 168
        // * 3600 = 604800 seconds.
        int marginHours = U.cint(lProps.getS("default.groupingMargin", "168"));
        fcrReps = new  FcrReports(3600*marginHours);
    }

    public SmartTable dispatch(String dispatchName, String parms) throws TechException {

        // The current method info is recorded before any builder runs, and the grouping column
        // reads currentMethodFullName.
        setCurrentMethodInfo(this.THIS_DO, dispatchName, parms);
        BlockParms.build(parms);

        // The suffix decides the call selection: Ok passes (taken=true, lost=false), Ko (false,
        // true) and All (true, true).
        if (dispatchName.equals(this.RECALLS_OK)) return computeRecalls(this.RECALLS_OK, true, false);
        if (dispatchName.equals(this.RECALLS_KO)) return computeRecalls(this.RECALLS_KO, false, true);
        if (dispatchName.equals(this.RECALLS_ALL)) return computeRecalls(this.RECALLS_ALL, true, true);

        if (dispatchName.equals(this.CLIDS_OK)) return computeClidsVsCalls(this.CLIDS_OK, true, false);
        if (dispatchName.equals(this.CLIDS_KO)) return computeClidsVsCalls(this.CLIDS_KO, false, true);
        if (dispatchName.equals(this.CLIDS_ALL)) return computeClidsVsCalls(this.CLIDS_ALL, true, true);

        if (dispatchName.equals(this.CLUSTERS_OK)) return computeClusterDetails(this.CLUSTERS_OK, true, false);
        if (dispatchName.equals(this.CLUSTERS_KO)) return computeClusterDetails(this.CLUSTERS_KO, false, true);
        if (dispatchName.equals(this.CLUSTERS_ALL)) return computeClusterDetails(this.CLUSTERS_ALL, true, true);


        // These two reports take no suffix and always use both taken and lost calls.
        if (dispatchName.equals(this.RETRY_RATE)) return computeRetryRate(this.RETRY_RATE);
        if (dispatchName.equals(this.MOST_FREQUENT_NUMBER)) return computeMostFrequentNumber(this.MOST_FREQUENT_NUMBER);


        // An unrecognized name throws instead of returning an empty table.
        throw new TechException("Class " + this.THIS_DO + ": unknown graph '" + dispatchName + "'");
    }



    /**
     * The second argument of each column is the source column in the computed LTable, and it can
     * repeat: source 0 feeds the attempts, percentage and total-percentage columns, and source 1
     * feeds both the clusters and delta columns, each formatted by its own decorator.
     */
    private SmartTable computeRecalls(String blockName, boolean takenCalls, boolean lostCalls) {

        List calls = unifiedCallList(takenCalls, lostCalls);
        LTable tT = fcrReps.rep_breakDownRecalls(calls);
        T = new SmartTable(THIS_DO + blockName, tT);
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("aout_fcr_n_calls"), 0, "200", new FcrAttemptsDecor(), "T");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_clusters"), 1, "200", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_delta"), 1, "80", new deltaDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_percentage"), 0, "200", new rapportoDecor(1, 6, 1), "!i");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_tot_calls"), 3, "200", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_tot_prc"), 0, "200", new rapportoDecor(3, 5, 1), "!i");

        return T;
    }


    /**
     * Three columns read source columns 0, 1 and 2 in order, with a localized label first and
     * numeric sorting on the two counts.
     */
    private SmartTable computeClidsVsCalls(String blockName, boolean takenCalls, boolean lostCalls) {

        List calls = unifiedCallList(takenCalls, lostCalls);
        LTable tT = fcrReps.rep_calleridVsCalls(calls);
        T = new SmartTable(THIS_DO+blockName, tT);
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("aout_fcr_recalls_type"), 0, "200", new LocalizedStringDecor(), "T");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_tot_calls"), 1, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_recalls_tot_prc"), 2, "80", new rapportoDecor(1, 2, 1), "N");

        return T;
    }


    /**
     * Source column 2 is never displayed here: the four fixed columns read sources 0, 1, 3 and 4.
     */
    private SmartTable computeClusterDetails(String blockName, boolean takenCalls, boolean lostCalls) {

        List calls = unifiedCallList(takenCalls, lostCalls);
        LTable tT = fcrReps.rep_clusterDetails(calls);
        T = new SmartTable(THIS_DO+blockName, tT);
        T.setDecoder(oDec);

        T.addColumn(oDec.k("aout_fcr_detail_n_attempts"), 0, "200", new rightAlignNumberDecor());
        T.addColumn(oDec.k("aout_fcr_detail_number"), 1, "200", new DangerouslySetHTMLDecor());
        T.addColumn(oDec.k("aout_fcr_detail_first"), 3, "200", new timestampUnixDecor());
        T.addColumn(oDec.k("aout_fcr_detail_last"), 4, "200", new timestampUnixDecor());

        // Gives the four fixed columns added above the sort codes N, T, !i and !i in display
        // order.
        T.makeSortableColumn(0, "N");
        T.makeSortableColumn(1, "T");
        T.makeSortableColumn(2, "!i");
        T.makeSortableColumn(3, "!i");


        // The taken and lost columns follow the selection flags, so Ok shows only taken (source
        // 5), Ko only lost (source 6), and All shows both.
        if (takenCalls) {
            T.addSortableColumn(oDec.k("aout_fcr_detail_taken"), 5, "200", new rightAlignNumberDecor(), "N");
        }

        if (lostCalls) {
            T.addSortableColumn(oDec.k("aout_fcr_detail_lost"), 6, "200", new rightAlignNumberDecor(), "N");
        }

        // The grouping column is always added last and is built from currentMethodFullName, so it
        // depends on setCurrentMethodInfo having run in dispatch.
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 1), "");

        return T;
    }


    /**
     * Uses RetryRateCalc instead of fcrReps, so this report needs no grouping margin.
     */
    private SmartTable computeRetryRate(String blockName) {

        List calls = unifiedCallList(true, true);
        RetryRateCalc rrc = new RetryRateCalc();
        // The short-call limit comes from properties with a default of "30" and is converted to an
        // int before setup.
        rrc.setup(calls, U.cint(lProps.getS("default.shortCallsLimit", "30")) );
        LTable tT = rrc.calcReport();

        T = new SmartTable(THIS_DO+blockName, tT);
        T.setDecoder(oDec);

        // The six columns show source columns 0 to 5 in order and all sort numerically.
        T.addSortableColumn(oDec.k("aout_fcr_customer_attempts"), 0, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_total_attempts"), 1, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_long_calls"), 2, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_short_calls"), 3, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_taken_calls"), 4, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_lost_calls"), 5, "200", new rightAlignNumberDecor(), "N");

        return T;
    }

    /**
     * The table shows the number from source column 1 before its call count from source 0, skips
     * sources 2 to 4, and ends with the grouping column.
     */
    private SmartTable computeMostFrequentNumber(String blockName) {

        List calls = unifiedCallList(true, true);
        LTable tT = fcrReps.rep_mostFrequentNumber(calls);
        T = new SmartTable(THIS_DO+blockName, tT);
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("aout_fcr_number"), 1, "200", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_calls"), 0, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_taken_calls"), 5, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_n_lost_calls"), 6, "200", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("aout_fcr_perc_taken"), 7, "200", new takenPercentDecor(), "N");
        // Both duration columns show "-" instead of zero; the average column uses the "Nt" sort
        // code rather than plain "N".
        T.addSortableColumn(oDec.k("aout_fcr_tot_duration"), 8, "200", new secondDecor().markZeroValuesWith("-"), "N");
        T.addSortableColumn(oDec.k("aout_fcr_avg_duration"), 9, "200", new secondDecor().markZeroValuesWith("-"), "Nt");
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 1), "");

        return T;
    }

}
