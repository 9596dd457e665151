/*
 * Adapts answered and lost call lists to a generic FmrAG13 map-reduce engine that groups records
 * by queue plus an agent key. The three setters turn lookup tables into maps and hand them to the
 * single shared engine instance. calcReport clears that engine, pushes every taken call and then
 * every lost call through it, and returns its results as an LTable. The IVR list given to init is
 * not kept or used.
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

public class QueueSessionsView implements DOItem_Calls {

    
    
    /**
     * Engine subclass that supplies a fresh AccAG13 per group and the grouping keys for each
     * record.
     */
    private static final class ReportFMR extends FmrAG13<AccAG13> {

        @Override
        protected AccAG13 newAccumulatorInstance() {
            return new AccAG13();
        }

        @Override
        protected List<StringKey> getKeys(InfoRecord r) {

            // The key list is positional: the queue first, then the agent, so every record lands
            // in a group identified by its queue alone.
            List<StringKey> l = new ArrayList<>();

            String queue = r.getQueue();
            l.add(new StringKey(queue));

            // Agente che ha preso la telefonata (matricola)
            l.add(new StringKey(""));  // non ce l'ho

            return l;
        }
    }

    
    /**
     * Created once per view, so the data from the setters stays set across runs while clear() in
     * calcReport resets only the results.
     */
    private final ReportFMR fmr = new ReportFMR();
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;


    
    @Override
    public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltIvr) {
        this.ltOk = ltOk;
        this.ltKo = ltKo;
    }

    public void setOutcomes(LTable tb) {
        fmr.setCallOutcomesInfo(OutcomesCalcHelper.loadHashMapSalesContacts(tb));
    }

    public void setFeaturesInfo(LTable tb) {
        fmr.setFeaturesInfo(OutcomesCalcHelper.getGoalFeatures(tb));
    }

    public void setAgentsInfo(LTable tb) {
        fmr.setAgentInfo(AgentSessionInfoCalcHelper.loadHashMapAgentInfo(tb));
    }

    @Override
    public LTable calcReport() {

        // Clearing first means running calcReport twice on the same instance does not double the
        // counts.
        fmr.clear();

        for (TakenCall tk : ltOk) {
            fmr.process(tk);
        }

        for (LostCall l : ltKo) {
            fmr.process(l);
        }

        return fmr.getResultsAsLTable();
    }

    

    
}
