/*
 * Base grouping class for reports built on AccAG13 accumulators. Subclasses choose the grouping
 * keys and create the accumulator instance, and this class hands each new accumulator the outcome
 * map, goal-feature set and agent info held here. The three setters have to run before records are
 * processed, since an accumulator receives whatever references are held when it is created.
 * getResultsAsLTable then renders every group into one table, passes the group stored under the
 * empty key as the summary row, and sorts the rows.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;
import java.util.Set;

public abstract class FmrAG13<A extends AccAG13> extends MultiFMR<InfoRecord, StringKey, A> {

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
    
    public Map<String, AgentSessionInfoCalcHelper.AgentInfoContainer> getAgentsInfo(){
        return hmAgentInfo;
    }
    
    protected abstract A newAccumulatorInstance();

    @Override
    protected A getAccumulator(InfoRecord record) {
        // Each new group gets a fresh accumulator from the subclass, wired to the lookup data this
        // instance currently holds.
        A acc = newAccumulatorInstance();
        acc.setCallOutcomesInfo(hmCallOutcomes);
        acc.setFeaturesInfo(setFtrGoal);
        acc.setAgentInfo(hmAgentInfo);
        return acc;

    }
    
    
    
    public LTable getResultsAsLTable(){
        LTable outHtmlTmp = new LTable();
        Map<StringKey, A> identifiedValues = getResults();
        // The empty key is the totals group that the subclasses' getKeys add for every record; it
        // is passed to each row's rendering call.
        AccAG13 summaryRowAcc = identifiedValues.get(new StringKey(""));
        
        for (StringKey key : identifiedValues.keySet()){
            // getAsLTable returns the table to keep using, so the result is reassigned on each
            // pass.
            outHtmlTmp = identifiedValues.get(key).getAsLTable(outHtmlTmp, key, summaryRowAcc);
        }
        // Sorting happens after all groups are added, because iterating the result map gives no
        // row ordering.
        outHtmlTmp.sort(0, true);
        
        return outHtmlTmp;
    }
    
    
}
