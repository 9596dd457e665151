/*
 * Groups answered and lost calls by feature through a FeatureFMR engine and turns each group's
 * AccOU07 accumulator into output rows. setOutcomes loads an outcome map that every new
 * accumulator receives. In calcReport the engine is cleared, fed every taken then every lost call,
 * and asked for an LTable. Each group's rows are written alongside the accumulator stored under
 * the empty-string key, which serves as a common reference for all groups.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccOU07;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs.FeatureFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;
import java.util.Map;

public class ResultsByFeature implements DOItem_Calls {

    
    private static final class ReportFMR extends FeatureFMR<AccOU07> {

        private Map<String, String> hmCallOutcomes;

        public void setCallOutcomesInfo(Map<String, String> mp) {
            this.hmCallOutcomes = mp;
        }
        
        
        /**
         * Called for each new group; every accumulator shares the same outcome map reference, so
         * setOutcomes must run before calcReport for outcomes to be seen.
         */
        @Override
        protected AccOU07 getAccumulator(InfoRecord r) {
            AccOU07 acc = new AccOU07();

            acc.setCallOutcomesInfo(hmCallOutcomes);

            return acc;
        }

        
        public LTable getResultsAsLTable() {
            LTable out = new LTable();
            Map<StringKey, AccOU07> report = getResults();
            // The empty-string group doubles as a reference passed to every group, itself
            // included; if no record produced that key, null is passed instead.
            AccOU07 behaviourNoRecall = report.get(new StringKey(""));
            for (StringKey key : report.keySet()) {
                // getAsLTable returns the table it writes to, so the result is reassigned to keep
                // appending to the same table.
                out = report.get(key).getAsLTable(out, key, behaviourNoRecall );
            }

            // Sorts on column 0 so the output order does not depend on the map's iteration order.
            out.sort(0, true);
            
            return out;
        }
        
        
        
    }

    final ReportFMR fmr = new ReportFMR();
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

    @Override
    public LTable calcReport() {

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
