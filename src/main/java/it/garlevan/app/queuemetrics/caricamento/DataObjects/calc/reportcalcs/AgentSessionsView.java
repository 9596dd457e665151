/*
 * Builds a per-agent report from taken and lost calls using AccAG13 accumulators, plus a totals
 * group under the empty key. Taken calls are always filed under their agent, while lost calls are
 * filed there only when they carry a non-empty agent; every call of either kind counts toward the
 * totals. Callers supply the call lists and lookup tables, then calcReport clears the previous
 * run, processes taken and then lost calls, and returns the rendered table sorted on column 0.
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
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentSessionsView implements DOItem_Calls{
    
    private final static class ReportFMR extends FmrAG13<AccAG13>{

        @Override
        protected AccAG13 newAccumulatorInstance() {
            return new AccAG13();
        }
        
        @Override
        protected List<StringKey> getKeys(InfoRecord record) {
            List<StringKey> out = new ArrayList();
            // A record that is neither a TakenCall nor a LostCall gets no keys at all, not even
            // the totals key.
            if (record instanceof TakenCall){
                TakenCall tCall = (TakenCall) record;
                String sAgent = tCall.getAgent();
                out.add(new StringKey(sAgent));
                out.add(new StringKey(""));
            } else if (record instanceof LostCall){
                LostCall lCall = (LostCall) record;
                // A lost call may have no agent. Str.s is applied to it here, and an empty agent
                // skips the agent row: a lost call with agent "" yields only the totals key.
                String sAgent = Str.s(lCall.getAgent());
                if (!sAgent.isEmpty()) out.add(new StringKey(sAgent));
                out.add(new StringKey(""));
            }
            return out;
        }
        
        @Override
        public LTable getResultsAsLTable(){
            LTable outHtmlTmp = new LTable();
            Map<StringKey, AccAG13> identifiedValues = getResults();
            for (StringKey key : identifiedValues.keySet()){
                outHtmlTmp = identifiedValues.get(key).getAsLTable(outHtmlTmp, key, null);
            }
            
            outHtmlTmp.sort(0, true);
            
            return outHtmlTmp;
        }        
    }
    
    /**
     * One grouping instance is reused across runs; calcReport clears it before each run.
     */
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;

    /**
     * The lists are stored by reference and read by calcReport, so init has to come first.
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
     * The agent map replaces any earlier one and reaches only accumulators created afterwards.
     */
    public void setAgentsInfo(LTable ltAgentsInfo){
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentsInfo = AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgentsInfo);
        fmr.setAgentInfo(hmAgentsInfo);
        
    }
    
    public LTable calcReport(){
        
        // Taken calls are processed before lost calls; a lost call without an agent adds only to
        // the totals group.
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
