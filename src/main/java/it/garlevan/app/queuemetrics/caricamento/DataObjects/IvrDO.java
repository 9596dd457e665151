/*
 * Builds three IVR report tables from an IvrTree that is traced once over the context's
 * taken-call, lost-call and info-record tables. dispatch records the method info and then picks a
 * report; each report calls initIvrTree before reading the tree. The path and timing reports share
 * the table built by creaIvrReport and differ only in the columns they show. The goal report
 * regroups goal choices by goal name and sorts them by a combined key. The int constants name
 * column positions in these tables, and the literal indices in addSortableColumn follow them.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.AvgMinMax;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrCase;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrMenu;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrTree;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GoalOrQueueNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.IvrPathDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators.IvrRowDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IvrDO extends BasicDO {

    /** This Data Object name */
    public static final String THIS_DO = "IvrDO";
    public static final String IVR_PATHS = "IvrReport";
    public static final String IVR_TIMING = "IvrTiming";
    public static final String IVR_GOALS = "IvrGoals";


    /**
     * Columns of the creaIvrReport table: indices 2–5 hold the current-step statistics, 6–7 the
     * hang-up and goal counters, and 8–11 the cumulative totIvr statistics.
     */
    public static final int IVR_path = 0;
    public static final int IVR_choice = 1;
    public static final int IVR_nHits = 2;
    public static final int IVR_totTime = 3;
    public static final int IVR_minTime = 4;
    public static final int IVR_maxTime = 5;
    public static final int IVR_nHangups = 6;
    public static final int IVR_nGoals = 7;
    public static final int IVR_tot_nHits = 8;
    public static final int IVR_tot_totTime = 9;
    public static final int IVR_tot_minTime = 10;
    public static final int IVR_tot_maxTime = 11;
    /**
     * Columns of the creaGoalReport table; GOAL_sortkey exists for ordering and is not shown as a
     * column.
     */
    public static final int GOAL_name = 0;
    public static final int GOAL_path = 1;
    public static final int GOAL_choice = 2;
    public static final int GOAL_sortkey = 3;
    public static final int GOAL_tot_nHits = 4;
    public static final int GOAL_tot_avgTime = 5;
    public static final int GOAL_tot_minTime = 6;
    public static final int GOAL_tot_maxTime = 7;

    @Override
    public SmartTable dispatch(String graph, String parameters) throws TechException {
        // Recorded before branching, so currentMethodFullName is set when the path report hands it
        // to GroupingDecor.
        setCurrentMethodInfo(THIS_DO, graph, parameters);
        if (graph.equals(IVR_PATHS))
            return computeIvrReport();
        else if (graph.equals(IVR_TIMING))
            return computeIvrTimingReport();
        else if (graph.equals(IVR_GOALS))
            return computeIvrGoalReport();
        else
            throw new TechException("Class CallKoDO: unknown graph '" + graph + "'");
    }

    IvrTree tree = null;

    boolean boInitIVR = false;

    /**
     * The tree is built only when boInitIVR is false, so repeated reports on one instance reuse a
     * single trace.
     */
    public void initIvrTree() {
        if (! boInitIVR) {
            initBasicDO();
            tree = new IvrTree();
            tree.traceAll(
                    oC.getLt("CODA_ltOK"),
                    oC.getLt("CODA_ltKO"),
                    oC.getLt("CODA_infoRecord")
            );
        }

        boInitIVR = true;
    }

    private SmartTable computeIvrReport() {
        initIvrTree();
        LTable lt = creaIvrReport();

        // The table is kept in the inherited field T as well as returned.
        T = new SmartTable("IvrDOIvrReport", lt);
        T.setDecoder(oDec);

        T.setCustomRowDecorator(new IvrRowDecorator());

        T.addSortableColumn(oDec.k("aout_ivr_path"), 0, "400", new IvrPathDecor(0, 1, ltDecodeIVR), "T");
        T.addSortableColumn(oDec.k("aout_ivr_hits"), 2, "50", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_goals"), 7, "50", new rightAlignNumberDecor(), "!i");
        // The column index is 0, but the value shown is built from the goals column 7 and the hits
        // column 2; attrition below uses hang-ups 6 and hits 2 in the same way.
        T.addSortableColumn(oDec.k("aout_ivr_success"), 0, "50", new rapportoDecor(7, 2, 1), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_hangups"), 6, "50", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_attrition"), 0, "50", new rapportoDecor(6, 2, 1), "!i");
        // Receives the method name that dispatch recorded, so it reflects this report only when
        // reached through dispatch.
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 1), "");

        return T;
    }

    private SmartTable computeIvrTimingReport() {
        initIvrTree();
        LTable lt = creaIvrReport();

        T = new SmartTable("IvrDOIvrReport", lt);
        T.setDecoder(oDec);

        T.setCustomRowDecorator(new IvrRowDecorator());

        // Same rows as the path report; the average time here is derived from total time column 3
        // and hits column 2.
        T.addSortableColumn(oDec.k("aout_ivr_path"), 0, "400", new IvrPathDecor(0, 1, ltDecodeIVR), "T");
        T.addSortableColumn(oDec.k("aout_ivr_hits"), 2, "50", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_avgTime"), 0, "50", new rapportoDecor(3, 2, 5), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_totTime"), 3, "50", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_minTime"), 4, "50", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_maxTime"), 5, "50", new secondDecor(), "!i");

        return T;

    }

    private SmartTable computeIvrGoalReport() {
        initIvrTree();
        LTable lt = creaGoalReport();

        T = new SmartTable("IvrDOIvrGoals", lt);
        T.setDecoder(oDec);

        T.setCustomRowDecorator(new IvrRowDecorator());

        T.addSortableColumn(oDec.k("cld_goal"), 0, "150", new GoalOrQueueNameDecor(oC.getLt("DATI_code")), "T");
        // The path sits in column 1 of the goal table, and -1 is passed where the path reports
        // pass choice column 1.
        T.addSortableColumn(oDec.k("aout_ivr_path"), 1, "350", new IvrPathDecor(1, -1, ltDecodeIVR), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_digit"), 2, "50", new DangerouslySetHTMLDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_hits"), 4, "50", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_avgTime"), 5, "50", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_minTime"), 6, "50", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("aout_ivr_maxTime"), 7, "50", new secondDecor(), "!i");

        return T;
    }


    /**
     * For each path in sorted order, emits a totals row with an empty choice and then one row per
     * destination, also sorted. Path "1" with choices "2" and "3" yields rows ("1",""), ("1","2"),
     * ("1","3").
     */
    private LTable creaIvrReport() {
        LTable lt = new LTable();
        for (String keyPath : FA.sortKeys(tree.getTree())) {
            IvrMenu menu = tree.getTree().get(keyPath);

            appendResult(lt, keyPath, "", menu.getTotals());
            for (String keyIvr : FA.sortKeys(menu.destinations)) {
                IvrCase ic = menu.destinations.get(keyIvr);
                appendResult(lt, keyPath, keyIvr, ic);
            }
        }

        return lt;
    }

    private void appendResult(LTable lt, String keyPath, String keyIvr, IvrCase ic) {
        // Appending at numRows keeps the rows in call order, which creaIvrReport relies on for the
        // totals-then-choices layout.
        int nRow = lt.numRows();

        lt.putS(nRow, IVR_path, keyPath);
        lt.putS(nRow, IVR_choice, keyIvr);
        lt.putI(nRow, IVR_nHits, ic.currIvr.getHits());
        lt.putI(nRow, IVR_totTime, ic.currIvr.getTotal());
        lt.putI(nRow, IVR_minTime, ic.currIvr.getMin());
        lt.putI(nRow, IVR_maxTime, ic.currIvr.getMax());
        lt.putI(nRow, IVR_nHangups, ic.nLostAfter);
        lt.putI(nRow, IVR_nGoals, ic.nGoalsAfter);
        lt.putI(nRow, IVR_tot_nHits, ic.totIvr.getHits());
        lt.putI(nRow, IVR_tot_totTime, ic.totIvr.getTotal());
        lt.putI(nRow, IVR_tot_minTime, ic.totIvr.getMin());
        lt.putI(nRow, IVR_tot_maxTime, ic.totIvr.getMax());
    }

    private LTable creaGoalReport() {
        Map<String, List<PathChoiceCase>> goalMap = new HashMap<String, List<PathChoiceCase>>();

        // group the goal cases by goal name

        for (String keyPath : FA.sortKeys(tree.getTree())) {
            IvrMenu menu = tree.getTree().get(keyPath);
            for (String keyIvr : FA.sortKeys(menu.destinations)) {
                IvrCase ic = menu.destinations.get(keyIvr);
                // Only choices flagged as goals are collected, and each is grouped under the name
                // returned by getNextAsString.
                if (ic.isGoal()) {
                    String gn = ic.getNextAsString();
                    if (! goalMap.containsKey(gn)) {
                        goalMap.put(gn, new ArrayList<PathChoiceCase>());
                    }
                    List<PathChoiceCase> ltCase = goalMap.get(gn);
                    ltCase.add(PathChoiceCase.build(keyPath, keyIvr, ic));
                }
            }
        }

        // ok, now flatten to ltable

        LTable lt = new LTable();
        for (String goal : FA.sortKeys(goalMap)) {
            for (PathChoiceCase pcc : goalMap.get(goal)) {
                appendGoal(lt, goal, pcc.path, pcc.choice, pcc.ivrCase.totIvr);
            }
        }

        // Sorting on the concatenated key puts rows in goal, then path, then choice order. For
        // goal "Sales", path "1" and choice "2", the key is "Sales12".
        lt.sort(GOAL_sortkey, true);

        return lt;
    }

    /**
     * Uses the cumulative totIvr statistics passed in by creaGoalReport, and takes the average
     * directly from getAvg.
     */
    private void appendGoal(LTable lt, String gn, String path, String choice, AvgMinMax stats) {
        int nRow = lt.numRows();
        lt.putS(nRow, GOAL_sortkey, gn + path + choice);
        lt.putS(nRow, GOAL_name, gn);
        lt.putS(nRow, GOAL_path, path);
        lt.putS(nRow, GOAL_choice, choice);
        lt.putI(nRow, GOAL_tot_nHits, stats.getHits());
        lt.putI(nRow, GOAL_tot_avgTime, stats.getAvg());
        lt.putI(nRow, GOAL_tot_minTime, stats.getMin());
        lt.putI(nRow, GOAL_tot_maxTime, stats.getMax());
    }

    // ----------------------------------------------------------------------------------------------------
    
    static public class PathChoiceCase {
        /**
         * Holds a menu path, the choice made there and its IvrCase, so a goal's entries keep their
         * origin.
         */
        String path = "";
        String choice = "";
        IvrCase ivrCase = null;

        /**
         * Joins path and choice with "@": path "1" and choice "2" give "1@2".
         */
        public String asKey() {
            return path + "@" + choice;
        }

        static public PathChoiceCase build(String p, String c, IvrCase ic) {
            PathChoiceCase pcc = new PathChoiceCase();
            pcc.path = p;
            pcc.choice = c;
            pcc.ivrCase = ic;
            return pcc;
        }
    }
}
