/*
 * Groups call records by the feature names attached to each record, for report classes that supply
 * their own accumulator type. A record is filed under every feature name it carries, and also
 * under the empty key, which gathers every record into one totals group.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FeatureFMR<A extends Accumulator<StringKey, InfoRecord>> extends MultiFMR<InfoRecord, StringKey, A> {

    @Override
    protected List<StringKey> getKeys(InfoRecord record) {
        List<StringKey> out = new ArrayList();
        Map<String, String> hmFeaturesList = record.getFeatures();
        
        // A record with features {A, B} yields keys A, B and ""; one with no features yields "-"
        // and "", so it still gets a row of its own.
        if (hmFeaturesList.isEmpty()){
            out.add(new StringKey("-"));
        } else {
            for (String sFeature : hmFeaturesList.keySet()){
                out.add(new StringKey(sFeature));
            }
        }
        
        out.add(new StringKey(""));
        return out;
    }
    
}
