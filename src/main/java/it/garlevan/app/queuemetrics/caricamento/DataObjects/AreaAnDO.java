/*
 * Builds the area-code analysis tables for a report: taken calls, lost calls and frequent area
 * codes, plus a setup form with two selectors and a search button. dispatch picks the table by
 * menu name. Each builder first calls initAreaAn, which runs once per instance: it does the base
 * setup and two pre-calculation steps against the inherited context oC, then loads the
 * selectPrefisso list into the decoder oDec. The builders then read a result table from oC or
 * compute one, wrap it in a SmartTable stored in the inherited field T, and add decorated columns
 * whose titles come from oDec.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.FrequentAreaCodeCalc;
import it.garlevan.app.queuemetrics.caricamento.areaAnalysisPre;
import it.garlevan.app.queuemetrics.caricamento.areaAnalysisPreKo;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis.avgDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis.callsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis.positionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * QueueMetrics
 * AreaAnDO.java
 * <p/>
 * Area code of callers data object
 */
public class AreaAnDO extends BasicDO {

    /**
     * dispatch matches these menu names exactly; THIS_DO also prefixes each SmartTable id, giving
     * for example AreaAnDOCallsOK.
     */
    public static final String THIS_DO = "AreaAnDO";
    public static final String CALLS_OK = "CallsOK";            // Area codes of taken calls
    public static final String CALLS_KO = "CallsKO";            // Area codes of lost calls
    public static final String FREQUENT_AREA_CODES = "FrequentAreaCodes";
    public static final String MENU_SETUP = "Setup";

    /**
     * Matching is case-sensitive; Setup yields null, and any other unknown name throws
     * TechException naming the menu.
     */
    @Override
    public SmartTable dispatch(String menu, String op) throws TechException {
        if (menu.equals(CALLS_OK)) {
            return computeCallsOk();

        } else if (menu.equals(CALLS_KO)) {
            return computeCallsKo();

        } else if (menu.equals(MENU_SETUP)) {
            return null;

        } else if (menu.equals(FREQUENT_AREA_CODES)) {
            return computeFrequentAreaCodes();

        } else {
            throw new TechException("Class " + THIS_DO + ": unknown graph '" + menu + "'");

        }
    }


    /**
     * Per-instance guard so initAreaAn's setup runs at most once. It is set only after that work
     * returns, so an exception leaves it false and the next call retries.
     */
    boolean boInitAreaAn = false;

    /**
     * Call this function when you need the setup of the area analysis
     */
    public void initAreaAn() {
        if (!boInitAreaAn) {

            // Order is base setup, then the taken and lost pre-calculations on oC, then loading
            // the selectPrefisso list used by the combos in computeMenuSetup.
            initBasicDO();

            // Make sure the pre-calculations run
            (new areaAnalysisPre()).doRunExternal(oC);
            (new areaAnalysisPreKo()).doRunExternal(oC);

            oDec.load("selectPrefisso", "analisi_prefisso.txt", 0, 1);

        }
        boInitAreaAn = true;
    }

    /**
     * Generate OK Calls table
     */
    private SmartTable computeCallsOk() {

        initAreaAn();
        // Reads the CODA_prefisso_ok table from oC; initAreaAn has already run the taken-calls
        // pre-calculation step.
        LTable lt = oC.getLt("CODA_prefisso_ok");
        T = new SmartTable(THIS_DO + CALLS_OK, lt);
        T.setDecoder(oDec);
        // Each column gets a decoded title, a source column index in lt, a width, a decorator and
        // a sort flag.
        T.addSortableColumn(oDec.k("carea_area_code_caller_id"), 0, "150", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("carea_taken_calls"), 1, "120", new callsDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_total_calling_time"), 2, "120", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_average_time_per_call"), 2, "150", new avgDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_average_wait_time_per_call"), 3, "160", new avgDecor(), "!i");
        return T;

    }

    /**
     * Generate KO Calls table
     */
    private SmartTable computeCallsKo() {

        initAreaAn();
        // Same flow as computeCallsOk, but reads CODA_prefisso_ko after the lost-calls
        // pre-calculation step.
        LTable lt = oC.getLt("CODA_prefisso_ko");
        T = new SmartTable(THIS_DO + CALLS_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("carea_area_code_caller_id"), 0, "150", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("carea_lost_calls"), 1, "120", new callsDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_average_wait_time_per_call"), 2, "150", new avgDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_average_position"), 3, "130", new positionDecor(), "!i");
        return T;

    }

    /**
     * Generate frequent Area codes table
     */
    private SmartTable computeFrequentAreaCodes() {

        initAreaAn();

        LTable lt = new LTable();

        String prefixSelect = oC.getS("PCODA_select_prefisso");
        // Converts the user's 1-based position to 0-based: the setup combo's default of 1 gives 0,
        // and 3 gives 2.
        int startPoint = oC.getI("PCODA_select_startpoint") - 1;

        FrequentAreaCodeCalc facc = new FrequentAreaCodeCalc();
        // FA turns the inherited ltOK and ltKO tables into lists. calcReport returns the result
        // table, which replaces the empty LTable created above.
        facc.setup(FA.takenAsList(ltOK), FA.lostAsList(ltKO), prefixSelect, startPoint);
        lt = facc.calcReport();

        T = new SmartTable(THIS_DO + FREQUENT_AREA_CODES, lt);
        T.setDecoder(oDec);

        // These eight columns read indices 0 to 7 of the calculated table.
        T.addSortableColumn(oDec.k("carea_prefix"), 0, "150", new callsDecor(), "Nt");
        T.addSortableColumn(oDec.k("carea_n_of_callers"), 1, "120", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_tot_calls"), 2, "150", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_taken_calls"), 3, "130", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_perc_taken"), 4, "130", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("carea_lost_calls"), 5, "130", new rightAlignNumberDecor(), "!i");

        T.addSortableColumn(oDec.k("carea_tot_duration"), 6, "130", new secondDecor().markZeroValuesWith(" "), "!i");
        T.addSortableColumn(oDec.k("carea_avg_duration"), 7, "130", new secondDecor().markZeroValuesWith(" "), "!i");


        return T;

    }


    /**
     * Builds the search form as three rows, each with a label in column 0 and generated HTML in
     * column 1; n counts the rows. Both combos draw their options from the selectPrefisso list,
     * with defaults of 3 for the digit count and 1 for the starting position.
     */
    private SmartTable computeMenuSetup() {

        initAreaAn();
        LTable lt = new LTable();
        int n = 0;
        String szOK = "OK";
        String szStyle = "width: 100px;";
        oDec.load("selectPrefisso", "analisi_prefisso.txt", 0, 1);
        HtmlGenerator gm = new HtmlGenerator(oC, oDec);

        lt.putS(n, 0, oDec.k("carea_select_number_of_clid_digits_to_search"));
        lt.putS(n, 1, gm.combo("PCODA_select_prefisso", true, szStyle, "selectPrefisso", "3"));
        n++;

        lt.putS(n, 0, oDec.k("carea_starting_from_position"));
        lt.putS(n, 1, gm.combo("PCODA_select_startpoint", true, szStyle, "selectPrefisso", "1"));
        n++;

        lt.putS(n, 0, " ");
        lt.putS(n, 1, gm.button(oDec.k("carea_search"), true, "width: 100px", "qm_area_analysis_dyn", szOK));
        n++;

        T = new SmartTable(THIS_DO + MENU_SETUP, lt);
        T.setDecoder(oDec);
        // The cells hold HTML from HtmlGenerator, so both columns use DangerouslySetHTMLDecor and
        // plain addColumn instead of sortable columns.
        T.addColumn(" ", 0, "200", new DangerouslySetHTMLDecor());
        T.addColumn(" ", 1, "200", new DangerouslySetHTMLDecor());

        return T;

    }

}
