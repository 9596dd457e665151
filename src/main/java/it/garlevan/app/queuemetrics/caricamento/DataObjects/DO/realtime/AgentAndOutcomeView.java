/*
 * Builds a per-agent realtime table from taken and lost calls. A map-reduce helper keys each call
 * by its agent and accumulates it, then lost-attempt counters gathered from all accumulators are
 * written into column 32. Agents with lost attempts but no result row get a new row of their own.
 * init must supply the call lists before calcReport runs, and setAgentsInfo must run first too,
 * because calcReport reads agent info from the helper when it appends rows.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.realtime;

import ch.garlevan.app.queuemetrics.misc.StringCounter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccRTAgOut;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs.FmrAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * Realtime per-agent view of calls, outcomes and lost attempts
 *
 */
public class AgentAndOutcomeView implements DOItem_Calls
{
    
    // helper
    private static final class ReportFMR extends FmrAG13<AccRTAgOut>
    {
        @Override
        protected AccRTAgOut newAccumulatorInstance()
        {
            return new AccRTAgOut();
        }
        
        @Override
        protected List<StringKey> getKeys(InfoRecord infoRecord)
        {
            List<StringKey> lt = new ArrayList<StringKey>();
            
            // Taken and lost calls are both keyed on their agent. Any other record type yields an
            // empty key list.
            if(infoRecord instanceof TakenCall) {
                
                final TakenCall tkc = (TakenCall)infoRecord;
                final String agent = tkc.getAgent();
                final StringKey akey = new StringKey(agent);
                lt.add(akey);
            }
            else {
                if(infoRecord instanceof LostCall) {
                    
                    final LostCall lst = (LostCall)infoRecord;
                    final String caller = lst.getAgent();
                    final StringKey ckey = new StringKey(Str.s(caller));
                    lt.add(ckey);
                }
            }
            return lt;
        }
        
        /**
         * Merges every accumulator's partial lost-attempt counter into a fresh StringCounter, so
         * the totals cover only records processed since the last clear.
         */
        public StringCounter getCumulatedLostAttempts()
        {
            final StringCounter lostAttempts = new StringCounter();
            
            for(AccRTAgOut acc : this.getAccumulators().values()) {
                lostAttempts.merge(acc.getPartialLostAttempts());
            }
            
            return lostAttempts;
        }
    }
    
    /**
     * Reused across calcReport runs and cleared at the start of each one.
     */
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;
    
    @Override
    public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> llLogReport)
    {
        // The lists are kept as given and read again on each calcReport.
        this.ltOk = ltOk;
        this.ltKo = ltKo;
    }
    
    public void setOutcomes(LTable ltOutcomes)
    {
        fmr.setCallOutcomesInfo(OutcomesCalcHelper.loadHashMapSalesContacts(ltOutcomes));
    }
    
    public void setFeaturesInfo(LTable ltGoals)
    {
        fmr.setFeaturesInfo(OutcomesCalcHelper.getGoalFeatures(ltGoals));
    }
    
    public void setAgentsInfo(final LTable ltAgentSummary, final LTable ltPauseLog)
    {
        // Agents are keyed by column 0 of the summary. Pause-log rows, matched on their column 1,
        // only update agents already in that map.
        Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> ht = AgentSessionInfoCalcHelper.updateHashMapAgentInfo(AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgentSummary), ltPauseLog);
        fmr.setAgentInfo(ht);
    }
    
    
    @Override
    public LTable calcReport()
    {
        // Clearing first stops repeated runs from counting the same calls twice.
        this.fmr.clear();
        
        for(TakenCall tkc : this.ltOk) {
            this.fmr.process(tkc);
        }
        
        for(LostCall lst: this.ltKo) {
            this.fmr.process(lst);
        }
        
        LTable ltOccurrencies = this.fmr.getResultsAsLTable();
        StringCounter lostCounters = this.fmr.getCumulatedLostAttempts();
        
        // column 0: agent, 27-31: login/pause info, 32: lost attempts
        for(int i=0; i< ltOccurrencies.numRows(); i++) {
            final String qname = ltOccurrencies.getS(i, 0);
            ltOccurrencies.putI(i, 32, lostCounters.getI(qname));
            // Each written agent is removed, so the counter ends up holding only agents with lost
            // attempts but no row. For example, counts {A:2, B:1} with a row for A only give A 2
            // in column 32 and leave B to be appended.
            lostCounters.remove(qname);
        }
        
        for(String qname : lostCounters.keySet()) {
            // Writing at index numRows places the agent on a new row after the last one.
            final int ln = ltOccurrencies.numRows();
            ltOccurrencies.putS(ln, 0, qname);
            
            // Columns 27-31 are filled only when agent info exists for this code.
            if(this.fmr.getAgentsInfo().containsKey(qname)) {
                AgentSessionInfoCalcHelper.AgentInfoContainer aic = this.fmr.getAgentsInfo().get(qname);
                ltOccurrencies.putI(ln, 27, aic.loggedOn ?1:0);
                ltOccurrencies.putI(ln, 28, aic.loggedOnTs);
                ltOccurrencies.putI(ln, 29, aic.paused ?1:0);
                ltOccurrencies.putI(ln, 30, aic.pauseTs);
                ltOccurrencies.putS(ln, 31, aic.pauseCode);
            }
            ltOccurrencies.putI(ln, 32, lostCounters.getI(qname));
        }
        
        // Sorting on the agent column mixes appended rows in with the rest.
        ltOccurrencies.sort(0, true);
        return ltOccurrencies;
    }
}
