package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This class handle the storing and calculation of data related to a call.
 * It stores the various supported statistics for the call and call's dependent
 * items, i.e. 
 * - sales: 1 if is sale,0 otherwise, - qc: 1 if is qc,0 otherwise, 
 * - cont: 1 if has contact ,0 otherwise, - qconv: percentage 
 * - conv: percentage
 * - callLength: average
 * - rulesList: the rules contribution score for this call.
 * 
 * it's a wrapper of PTKResultsContainer, but stores also the mapping from the
 * QAdataID and the PTKResultsContainer instances.
 * 
 */
public class PTKCallResultsContainer {
        /**
        * The QADataID, PTKResultReference, AgentName, GroupID, sales, qc, cont,
        * callLength, formsNum, avgScore, flunked, qCalls, rules, score, sph, 
        * qcph, cph, date, queue, from
        */
        public static final int RESULT_QADATAID_COL = 0;
        /**
         * Column indices of the result rows. Aggregated rows leave the call id, date, queue,
         * caller and status columns unset; detail rows fill them.
         */
        public static final int RESULT_CALLID = 1;
        public static final int RESULT_AGENT_ID = 2;
        public static final int RESULT_AGENTGROUP_ICON = 3;
        public static final int RESULT_SALES_COL = 4;
        public static final int RESULT_QC_COL = 5;
        public static final int RESULT_CONT_COL = 6;
        public static final int RESULT_CALLLENGTH_COL = 7;
        public static final int RESULT_FORMS_COL = 8;
        public static final int RESULT_AVGSCORE_COL = 9;
        public static final int RESULT_FLUNKED_COL = 10;
        public static final int RESULT_NCALLS_COL = 11;
        public static final int RESULT_SCORECONTRIBLEGEND_COL = 12;
        public static final int RESULT_SCORE_COL = 13;
        public static final int RESULT_SPH_COL = 14;
        public static final int RESULT_QCPH_COL = 15;
        public static final int RESULT_CPH_COL = 16;
        public static final int RESULT_DATE_COL = 17;
        public static final int RESULT_QUEUE_COL = 18;
        public static final int RESULT_CALLER_COL = 19;
        public static final int RESULT_CALL_STATUS_COL = 20;
        public static final int RESULT_CONV_COL = 21;    // rapporto vendite contatti
        public static final int RESULT_QCONV_COL = 22;   // rapporto vendite contatti in QA        
        
 
        // call dependent statistics
        private int score = 0;
        private int sales = 0;
        private int qc = 0;
        private int cont = 0;
        private float sph = 0;
        private float qcph = 0;
        private float cph = 0;
        private float conv = 0;
        private float qconv = 0;
        private int callLength = 0;
        private int ncalls = 0;
        // QA dependent statistics
        private int forms = 0;
        private int flunked = 0;
        private float avgScore = 0.0f;
        
        /**
         * Maps each call id to its PTKResultsContainer. Adding a call id that is already present
         * replaces its container and does not raise the call count.
         */
        private final Map callsResults = new HashMap();
        private final ArrayList<PTKRuleContributionContainer> contribs = new ArrayList<PTKRuleContributionContainer>();
        
        public PTKCallResultsContainer() {
        }

        public PTKCallResultsContainer(String callid, int lTableReference) {
                // Builds a container that holds a single call.
                addCallResults(callid, lTableReference);
        }
        
        public void addCallResults(String callid, int lTableReference) {
                PTKResultsContainer prc = new PTKResultsContainer();
                prc.setLTableRowReference(lTableReference);
                callsResults.put(callid, prc);
                // ncalls follows the map size, so a duplicate call id is counted only once.
                ncalls = callsResults.size();
        }
        
        public PTKResultsContainer getResults(String callid){
                // An unknown call id gets a new, empty container that is not stored in the map.
                if (callsResults.containsKey(callid))
                        return (PTKResultsContainer) callsResults.get(callid);
                else
                        return new PTKResultsContainer();
        }
        
        public int getScore(){
                return score;
        }
        
        public int getNCalls() {
                return ncalls;
        }
        
        /**
         * Must run before countAggregatedScores, which reads the rates computed here. sessionTime is
         * not used. Example: timetotal 7200 gives 2 hours, so 6 sales give an SPH of 3.0.
         */
        public void countAggregatedCallsDependentStatistics(LTable calls, Map hmCallStatus, int sessionTime, int timetotal){
                for(Object o : callsResults.values()) {
                        PTKResultsContainer prc = (PTKResultsContainer) o;
                        // process call
                        prc.countCallDependentStatistics(calls, hmCallStatus);
                        // update sums
                        qc += (prc.isQC()) ? 1 : 0;
                        cont += (prc.isCont()) ? 1 : 0;
                        sales += (prc.isSales()) ? 1 : 0;
                        callLength += prc.callLength();
                }
                // update averages
                if (timetotal != 0) { // per-hour rates are computed for any non-zero total time
                        final float qcfph = (float) (timetotal/3600.0);
                        qcph = qc / qcfph;
                        cph = cont / qcfph;
                        sph = sales / qcfph;
                }
                // Integer division; 250 seconds over 3 calls gives an average of 83.
                if (ncalls != 0) callLength /= ncalls;
                // Conversion ratios stay at 0 when there are no contacts or no QC calls, so
                // nothing is divided by zero.
                if (cont != 0) conv = (float) sales / (float) cont;
                if (qc != 0) qconv = (float) sales / (float) qc;
                        
        }
        
        public void countDetailsCallsDependentStatistics(LTable calls, Map hmCallStatus){
                for(Object o : callsResults.values()) {
                        PTKResultsContainer prc = (PTKResultsContainer) o;
                        // process call
                        prc.countCallDependentStatistics(calls, hmCallStatus);
                }
        }
        
        // update current AGGREGATED QA statistics for the specified CALL
        public void updateAggregatedQADependentStatistics(String callid, LTable qaForms, int qaindex){
                // Forms for call ids not held by this container are ignored and are not counted.
                if (!callsResults.containsKey(callid))
                        return;
                PTKResultsContainer prc = (PTKResultsContainer) callsResults.get(callid);
                // process QA data
                prc.updateQADependentStatistics(qaForms, qaindex);
                // This adds up per-form scores; the average is taken later in
                // finalizeAggregatedQADependentStatistics.
                avgScore += prc.avgScore();
                flunked += prc.isFlunked() ? 1 :0;
                forms++;
        }
        
        public void countDetailsQADependentStatistics(String callid, LTable forms, int qaindex){
                if (!callsResults.containsKey(callid))
                        return;
                PTKResultsContainer prc = (PTKResultsContainer) callsResults.get(callid);
                // process QA data
                prc.updateQADependentStatistics(forms, qaindex);
        }
        
        /**
         * Call this only once, after all forms are added; a second call would divide the average
         * again.
         */
        public void finalizeAggregatedQADependentStatistics() {
                // update averages for QA dependent statistics
                if (forms == 0) return;
                // Example: per-form scores summing to 240 over 3 forms give an average of 80.
                avgScore /= (float) forms;
        }
        
        /**
         * Adds one contribution entry per rule, even when the rule is skipped, so that contribs
         * stays aligned index by index with rulesList for the legend and the drill-down filter.
         */
        public void countAggregatedScores(ArrayList<PTKRuleOperatorContainer> rulesList) {
                for (PTKRuleOperatorContainer prc : rulesList) {
                        PTKRuleContributionContainer contrib = new PTKRuleContributionContainer();
                        contribs.add(contrib);
                        if (!prc.isAveraged())  // only averaged operators contribute
                                continue;
                        String ruleName = prc.ruleName();
                        double ruleValue = getValueByRuleId(ruleName);
                        // make the call value contribute to score only if 
                        // a) is a non-QA-related rule
                        // b) a QA-related rule + the call has QAForms
                        boolean qa_rules_list = QAPerfTrackRules.getRuleIsQARelated(ruleName);
                        // QA-related rules count only when the agent has at least one QA form;
                        // otherwise their zero values would still be scored.
                        if (!qa_rules_list || (qa_rules_list && forms != 0)) {
                                // contribute to score
                                score += prc.getScore(ruleValue);
                                // store red/yellow contribution
                                contrib.hitRedContribution(prc.redHitScore(ruleValue));
                                contrib.hitYellowContribution(prc.yellowHitScore(ruleValue));
                        }
                }
        }
        
        /**
         * Names are matched ignoring case; an unknown name gives 0. The conversion rules are named
         * "convs" and "qconvs".
         */
        private double getValueByRuleId(String ruleName) {
                double val = 0.0;
                if (ruleName.compareToIgnoreCase("sph") == 0)
                        return sph;
                else if (ruleName.compareToIgnoreCase("qcph") == 0)
                        return qcph;
                else if (ruleName.compareToIgnoreCase("cph") == 0)
                        return cph;
                else if (ruleName.compareToIgnoreCase("sales") == 0)
                        return sales;
                else if (ruleName.compareToIgnoreCase("qc") == 0)
                        return qc;
                else if (ruleName.compareToIgnoreCase("cont") == 0)
                        return cont;
                else if (ruleName.compareToIgnoreCase("ncalls") == 0)
                        return ncalls;
                else if (ruleName.compareToIgnoreCase("calllength") == 0)
                        return callLength;
                else if (ruleName.compareToIgnoreCase("forms") == 0)
                        return forms;
                else if (ruleName.compareToIgnoreCase("avgscore") == 0)
                        return avgScore;
                else if (ruleName.compareToIgnoreCase("flunked") == 0)
                        return flunked;
                else if (ruleName.compareToIgnoreCase("convs") == 0)
                        return conv;
                else if (ruleName.compareToIgnoreCase("qconvs") == 0)
                        return qconv;
                // unknown rule name
                return val;        
        }
        
        // compute the scores and rules contributions for this call
        public void countDetailsScores(ArrayList<PTKRuleOperatorContainer> rulesList){
                for(Object o : callsResults.values()) {
                        PTKResultsContainer prc = (PTKResultsContainer) o;
                        // process call
                        prc.countDetailsScores(rulesList);
                        // merge contributions to the aggregated list
                        mergeRuleContributionsForCall(prc.getRulesContribForCall());
                }
        }
                
        /**
         * converts aggregated stats to LTable. These are: Agent name, Sales,
         * QC, CONT, AvgCallLength, No. of forms, Avg QA score, rules
         * contributions codes, flunked calls, number of calls, score, SPH,
         * QCPH, CPH, conversion ratios.
         *
         * @param agentIterator the agent the row refers to
         * @param ruleSet the rules used to build the contribution legend
         * @return a single-row table with the aggregated stats
         */
        public LTable aggregatedToLTable(String agentIterator, ArrayList<PTKRuleOperatorContainer> ruleSet) {
                // Every returned table is a new single-row table, so the row index is 0.
                LTable table = new LTable();
                int rowNumber = table.numRows();
                // Build column by column
                table.putS(rowNumber, RESULT_AGENT_ID, agentIterator);
                table.putI(rowNumber, RESULT_SALES_COL, sales);
                table.putI(rowNumber, RESULT_QC_COL, qc);
                table.putI(rowNumber, RESULT_CONT_COL, cont);
                table.putI(rowNumber, RESULT_CALLLENGTH_COL, callLength);
                table.putI(rowNumber, RESULT_FORMS_COL, forms);
                // Float statistics are stored as strings using Java's default float formatting.
                table.putS(rowNumber, RESULT_AVGSCORE_COL, "" + avgScore);
                table.putS(rowNumber, RESULT_SCORECONTRIBLEGEND_COL, "" + getContributionLegend(contribs, ruleSet));
                table.putI(rowNumber, RESULT_FLUNKED_COL, flunked);
                table.putI(rowNumber, RESULT_NCALLS_COL, ncalls);
                table.putI(rowNumber, RESULT_SCORE_COL, score);
                table.putS(rowNumber, RESULT_SPH_COL, "" + sph);
                table.putS(rowNumber, RESULT_QCPH_COL, "" + qcph);
                table.putS(rowNumber, RESULT_CPH_COL, "" + cph);
                table.putS(rowNumber, RESULT_CONV_COL, "" + conv);
                table.putS(rowNumber, RESULT_QCONV_COL, "" + qconv);
                return table;
        }
        
        /**
         * Each detail row starts as a copy of the aggregated row, and its call-specific columns
         * are then overwritten. The forms column holds the call's QA id instead of a count.
         */
        public LTable detailsToLTable(String agentIterator, LTable calls, ArrayList<PTKRuleOperatorContainer> ruleSet){
                LTable table = new LTable();

                for (Object o : callsResults.keySet()) {
                        String callid = (String)o;
                        PTKResultsContainer prc = (PTKResultsContainer) callsResults.get(callid);
                        prc.setCalls(calls); // passing this variable to all the calls
                        // The new row is the last one after concat, which is why the row index is
                        // numRows() - 1.
                        table.concat(aggregatedToLTable(agentIterator, ruleSet));
                        // fill call-related details
                        int rowNumber = table.numRows()-1;
                        table.putS(rowNumber, RESULT_CALLID, callid);
                        table.putI(rowNumber, RESULT_SALES_COL, (prc.isSales()) ? 1 : 0);
                        table.putI(rowNumber, RESULT_QC_COL, (prc.isQC()) ? 1 : 0);
                        table.putI(rowNumber, RESULT_CONT_COL, (prc.isCont()) ? 1 : 0);
                        table.putI(rowNumber, RESULT_CALLLENGTH_COL, prc.callLength());
                        table.putI(rowNumber, RESULT_FORMS_COL, prc.qaID());
                        table.putS(rowNumber, RESULT_AVGSCORE_COL, "" + prc.avgScore());
                        table.putS(rowNumber, RESULT_SCORECONTRIBLEGEND_COL, "" + getContributionLegend(prc.getRulesContribForCall(), ruleSet));
                        table.putI(rowNumber, RESULT_FLUNKED_COL, (prc.isFlunked()) ? 1 : 0);
                        table.putS(rowNumber, RESULT_DATE_COL, prc.date());                        
                        table.putS(rowNumber, RESULT_QUEUE_COL, prc.queue());
                        table.putS(rowNumber, RESULT_CALLER_COL, prc.from());
                        table.putI(rowNumber, RESULT_SCORE_COL, prc.score());
                        table.putS(rowNumber, RESULT_CALL_STATUS_COL, prc.callStatusCode());
                }
                return table;
        }

        /**
        * return list of the rules that match presence in their contribution
        * @return
        */
        public HashSet<Integer> getDetailsMatchRuleList(HashSet<Integer> filterRuleList){
                // A rule's index is added when its aggregated contribution matches; the caller's
                // set is changed in place and also returned.
                int index = 0;
                for (PTKRuleContributionContainer rc : contribs) {
                        if (rc.getMatches())
                                filterRuleList.add(index);
                        index++;
                }
                return filterRuleList;
        }

        // filter the calls given the rule list selected in the drilldown filter
        public void filterCallsDetailsByRuleContribution(int ruleContribToMatch){
                // The rule number is 1-based and 0 means no filter. Example: 3 checks the
                // contribution at index 2.
                if (ruleContribToMatch == 0) return;
                ruleContribToMatch--;
                // walk the CallsResults map, remove the calls that don't match
                // the rule
                Iterator it = callsResults.entrySet().iterator();
                while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        // call result container
                        PTKResultsContainer prc = (PTKResultsContainer) pairs.getValue();
                        // retrieve the call contribution
                        ArrayList<PTKRuleContributionContainer> callContrib = prc.getRulesContribForCall();
                        // check if matches given the rule 
                        if (callContrib.get(ruleContribToMatch).getMatches() == false){
                                // Removing through the iterator allows the entry to be dropped
                                // while the map is being walked.
                                it.remove(); // avoids a ConcurrentModificationException
                        }
                }
        }

        /**
        * converts results in a LTable given an operator
        * @return
        */
        public LTable flattenize(PTKRuleOperatorContainer operator) {
                LTable tmpTable = new LTable();
                for (Object o : callsResults.values()) {
                        PTKResultsContainer prc = (PTKResultsContainer) o;
                        double opval = prc.getValue(operator);
                        // Operator values are cut to int, so 2.9 is stored as 2.
                        tmpTable.putI(tmpTable.numRows(), 0, (int)opval);
                }
                return tmpTable;
        }
        
        private void mergeRuleContributionsForCall(ArrayList<PTKRuleContributionContainer> list) {
                // The first call's contributions are copied rather than stored as they are, so
                // later sums do not change that call's own list.
                if (contribs.isEmpty()) { /* it's the first call result, without contribs count */
                        for (PTKRuleContributionContainer prc : list) {
                                PTKRuleContributionContainer c = new PTKRuleContributionContainer(prc);
                                contribs.add(c);
                        }
                        return;
                }
                /* Sum the item with theese already accumulated */
                if (contribs.size() != list.size())
                        return;
                Iterator it1 = contribs.iterator();
                Iterator it2 = list.iterator();
                while (it1.hasNext() && it2.hasNext()) {
                        PTKRuleContributionContainer item1 = (PTKRuleContributionContainer) it1.next();
                        PTKRuleContributionContainer item2 = (PTKRuleContributionContainer) it2.next();        
                        item1.hitRedContribution(item2.getRContribScore());
                        item1.hitYellowContribution(item2.getYContribScore());
                }
        }
        
        private String getContributionLegend(ArrayList<PTKRuleContributionContainer> callRules,
        ArrayList<PTKRuleOperatorContainer> rules){
                StringBuilder sb = new StringBuilder ();
                // If the lists are not aligned, the legend is empty.
                if (rules.size() != callRules.size())
                        return "";

                // walk the two associate arrays and extract contributions
                Iterator it1 = rules.iterator();
                Iterator it2 = callRules.iterator();
                while (it1.hasNext() && it2.hasNext()) {
                        PTKRuleOperatorContainer op = (PTKRuleOperatorContainer) it1.next();
                        PTKRuleContributionContainer ctrb = (PTKRuleContributionContainer) it2.next();

                        // contributes to score ?
                        if (ctrb.getRContribHits() != 0 || ctrb.getYContribHits() != 0) {
                                String rule = op.internationalName() + " (";
                                // red contribute ?
                                if (ctrb.getRContribHits() != 0)
                                        rule += ctrb.getRContribScore();
                                else
                                        rule += ctrb.getYContribScore();
                                rule += ") ";
                                // append
                                sb.append(rule);
                        }
                }
                return sb.toString();
        }
}
