/*
 * Builds a per-queue report with AccAG13 accumulators, grouping taken and lost calls under their
 * queue name and under the empty totals key. Besides the outcome, goal-feature and agent lookups
 * shared through FmrAG13, each accumulator receives a map from queue name to a required SLA value
 * and the selected queue composition string. initQueueInfo loads these from a queue table. The
 * setters and initQueueInfo have to run before calcReport, because accumulators receive the lookup
 * data when they are created.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs.FmrAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AggregatedByQueue implements DOItem_Calls{
    
    private final static class ReportFMR extends FmrAG13<AccAG13>{

        @Override
        protected AccAG13 newAccumulatorInstance() {
            return new AccAG13();
        }
        
        @Override
        protected List<StringKey> getKeys(InfoRecord record) {
            List<StringKey> out = new ArrayList();
            
            // The queue name is used as returned; StringKey passes it through Str.s when the key
            // is built.
            String sQueue = record.getQueue();
            out.add(new StringKey(sQueue));
            out.add(new StringKey(""));
            
            return out;
        }
        
        /**
         * The map stays null and the composition stays empty until setReqSlaByQueue is called, and
         * accumulators created before then receive those values.
         */
        private Map<String, Integer> reqSlaByQueue;
        private String selectedQueueComposition = "";
        public void setReqSlaByQueue(Map<String, Integer> reqSlaByQueue, String sSelectedQueueComposition){
            this.reqSlaByQueue = reqSlaByQueue;
            this.selectedQueueComposition = sSelectedQueueComposition;
        }
    
            
        
        
        
        @Override
        protected AccAG13 getAccumulator(InfoRecord record) {
            // Reuses the base wiring of outcomes, features and agents, then adds the per-queue SLA
            // map and the composition string.
            AccAG13 acc = super.getAccumulator(record);
            if (acc != null) acc.setReqSlaByQueue(this.reqSlaByQueue, this.selectedQueueComposition);
            return acc;
        }
        
    }
    
    
    
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;

    public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltAbandoned) {
        this.ltOk = ltOk;
        this.ltKo = ltKo;
    }

    public void setOutcomes(LTable ltExclusionsWords){
        Map<String, String> hmCallOutcomes = OutcomesCalcHelper.loadHashMapSalesContacts(ltExclusionsWords);
        fmr.setCallOutcomesInfo(hmCallOutcomes);
    }
    
    public void setFeaturesInfo(LTable ltFeaturesGoal){
        Set<String> setFeaturesGoal = OutcomesCalcHelper.getGoalFeatures(ltFeaturesGoal);
        fmr.setFeaturesInfo(setFeaturesGoal);
    }
    
    public void setAgentsInfo(LTable ltAgentsInfo){
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentsInfo = AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgentsInfo);
        fmr.setAgentInfo(hmAgentsInfo);
        
    }
    
    public void initQueueInfo(LTable ltQueueInfo, String sSelectedQueueComposition){
        // Column 1 supplies the queue name and column 8 the required SLA value. A queue that
        // appears in several rows keeps the value from its last row.
        Map<String, Integer> reqQueueSla = new HashMap();
        for (int i = 0; i < ltQueueInfo.numRows(); i++){
            String sQueue = ltQueueInfo.getS(i, 1);
            int iReqSla = ltQueueInfo.getI(i, 8);
            reqQueueSla.put(sQueue, iReqSla);
        }
        fmr.setReqSlaByQueue(reqQueueSla, sSelectedQueueComposition);
    }
    
    public LTable calcReport(){
        
        // Clears earlier groups, then processes taken calls before lost calls; each call adds to
        // its queue's group and to the totals group.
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
