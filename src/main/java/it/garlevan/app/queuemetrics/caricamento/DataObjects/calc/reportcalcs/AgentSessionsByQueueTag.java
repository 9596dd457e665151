/*
 * Builds a report that groups taken and lost calls by the pair of queue and call tag, plus a pair
 * of empty strings that gathers every call into a totals group. A private grouping class holds the
 * outcome map, goal features and agent info, hands them to a fresh AccAG17 for each new group, and
 * renders all groups into one table. Callers pass the call lists to init and the lookup tables to
 * the set methods, then call calcReport. calcReport clears earlier results, feeds the taken calls
 * and then the lost calls, and returns the sorted table.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG17;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.DoubleStringKey;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentSessionsByQueueTag implements DOItem_Calls{
    
    /**
     * Keys records by DoubleStringKey(queue, tag) and accumulates them into AccAG17. Unlike the
     * FmrAG13-based classes, it holds its own references to the lookup data.
     */
    private final static class ReportFMR extends MultiFMR<InfoRecord, DoubleStringKey, AccAG17>{
        private Map<String, String> hmCallOutcomes;
        private Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentInfo;    
        
        private Set<String> setFtrGoal;

        public void setCallOutcomesInfo(Map<String, String> hmCallOutcomes){
            this.hmCallOutcomes = hmCallOutcomes;
        }    
        
        public void setFeaturesInfo(Set<String> setFtrGoal){
            this.setFtrGoal = setFtrGoal;
        }            
        
        public void setAgentInfo(Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentInfo){
            this.hmAgentInfo = hmAgentInfo;
        }
        
        @Override
        protected List<DoubleStringKey> getKeys(InfoRecord r) {
            List<DoubleStringKey> out = new ArrayList();
        
            String sTag = r.getCallTag();
            // An empty tag becomes "-" so that untagged calls get a visible label in the table.
            if (sTag.isEmpty()) sTag = "-";
            
            String sQueue = Str.s(r.getQueue());
            
            out.add(new DoubleStringKey(sQueue, sTag));
            out.add(new DoubleStringKey("", ""));
            
            return out;
        }
        
        @Override
        protected AccAG17 getAccumulator(InfoRecord record) {
            // Each new group gets its own AccAG17 wired to the lookup data held at that moment, so
            // the setters must run before calcReport.
            AccAG17 acc = new AccAG17();
            acc.setCallOutcomesInfo(hmCallOutcomes);
            acc.setFeaturesInfo(setFtrGoal);
            acc.setAgentInfo(hmAgentInfo);
            return acc;
        }        
        public LTable getResultsAsLTable(){
            LTable outHtmlTmp = new LTable();
            Map<DoubleStringKey, AccAG17> identifiedValues = getResults();
            
            // Every processed call adds the ("", "") key, so a missing totals group means nothing
            // was grouped, and an empty table is returned.
            AccAG17 summaryRowAcc = identifiedValues.get(new DoubleStringKey("", ""));
            if (summaryRowAcc == null) return outHtmlTmp;
            

            for (DoubleStringKey key : identifiedValues.keySet()){
                // getAsLTable returns the table to keep using, so the result is reassigned on each
                // pass.
                outHtmlTmp = identifiedValues.get(key).getAsLTable(outHtmlTmp, key, summaryRowAcc);
            }
            
            // Two sorts run in a row, on column 27 and then on column 0. The final order is by
            // column 0, and rows that tie on column 0 keep the column-27 order only if LTable's
            // sort is stable.
            outHtmlTmp.sort(27, true);
            outHtmlTmp.sort(0, true);           
            
            return outHtmlTmp;
        }      
    }
    
    
    
    /**
     * One grouping instance is reused across calcReport calls; clear() at the start of each run
     * discards the groups from the previous run.
     */
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;

    /**
     * The lists are stored by reference and read by calcReport, so init has to be called before
     * it.
     */
    public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltAbandoned) {
        this.ltOk = ltOk;
        this.ltKo = ltKo;
    }

    public void setOutcomes(LTable ltExclusionsWords){
        // The outcome map built from the table is held for accumulators created later.
        Map<String, String> hmCallOutcomes = OutcomesCalcHelper.loadHashMapSalesContacts(ltExclusionsWords);
        fmr.setCallOutcomesInfo(hmCallOutcomes);
    }
    
    public void setAgentsInfo(LTable ltAgentsInfo){
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentsInfo = AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgentsInfo);
        fmr.setAgentInfo(hmAgentsInfo);
    }
    
    public void setFeaturesInfo(LTable ltFeaturesGoal){
        Set<String> setFeaturesGoal = OutcomesCalcHelper.getGoalFeatures(ltFeaturesGoal);
        fmr.setFeaturesInfo(setFeaturesGoal);
    }    

    /**
     * Starts from the agent info loaded from the first table and passes it, with the second table,
     * to updateHashMapAgentInfo. Whichever setAgentsInfo overload runs last decides the agent info
     * that accumulators receive.
     */
    public void setAgentsInfo(LTable ltOdbcAgents, LTable ltLttAgents){
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmOdbcAgents = AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltOdbcAgents);
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmUpdHmInfo = AgentSessionInfoCalcHelper.updateHashMapAgentInfo(hmOdbcAgents, ltLttAgents);
        fmr.setAgentInfo(hmUpdHmInfo);
    }    
    
    public LTable calcReport(){
        
        // Taken calls are processed before lost calls, and each call lands both in its queue/tag
        // group and in the totals group.
        fmr.clear();
        
        for (TakenCall ok : ltOk){
            fmr.process(ok);
        }
        for (LostCall ok : ltKo){
            fmr.process(ok);
        }     
        
        LTable ltReport = fmr.getResultsAsLTable();
        return ltReport;        

    }
}
