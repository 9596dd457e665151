/*
 * Builds a per-tag report with AccAG13 accumulators. Taken and lost calls are grouped by call tag,
 * with untagged calls under "-", and every call also goes under the empty key, which FmrAG13 uses
 * as the summary row. The lookup tables given to the set methods are turned into maps and sets and
 * held by the shared grouping instance. calcReport clears it, processes taken and then lost calls,
 * and returns the table from FmrAG13.getResultsAsLTable, sorted on column 0.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AggregatedByTag implements DOItem_Calls{
    
    private final static class ReportFMR extends FmrAG13<AccAG13>{

        @Override
        protected AccAG13 newAccumulatorInstance() {
            return new AccAG13();
        }
        
        @Override
        protected List<StringKey> getKeys(InfoRecord record) {
            List<StringKey> out = new ArrayList();
            
            String sTag = record.getCallTag();

            // A call tagged "x" goes to groups "x" and ""; an untagged call goes to "-" and "", so
            // it still appears as a labelled row.
            if (sTag.isEmpty()) out.add(new StringKey("-"));
            else out.add(new StringKey(sTag));
            
            out.add(new StringKey(""));
            
            return out;
        }
        
    }
    
    
    
    /**
     * One grouping instance is reused across runs; calcReport clears it first, so results never
     * carry over between runs.
     */
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;

    /**
     * The lists are stored by reference and read by calcReport, so init has to be called first.
     */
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
    
    /**
     * The agent map replaces any earlier one and only affects accumulators created afterwards.
     */
    public void setAgentsInfo(LTable ltAgentsInfo){
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentsInfo = AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgentsInfo);
        fmr.setAgentInfo(hmAgentsInfo);
        
    }
    
    
    public LTable calcReport(){
        
        // Taken calls are processed before lost calls; each call adds to its tag group and to the
        // totals group.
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
