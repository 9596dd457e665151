/*
 * Groups call records by their call tag for report classes that supply their own accumulator type.
 * Each record is filed under its tag, or under "-" when the tag is empty, and also under the empty
 * key that gathers every record into a totals group.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;

import java.util.ArrayList;
import java.util.List;

public abstract class TagFMR<A extends Accumulator<StringKey, InfoRecord>> extends MultiFMR<InfoRecord, StringKey, A> {

    @Override
    protected List<StringKey> getKeys(InfoRecord record) {
        List<StringKey> out = new ArrayList();
        String sTag = record.getCallTag();
        
        // A tag "sales" yields keys "sales" and ""; an empty tag yields "-" and "", so untagged
        // calls still get a labelled row.
        if (sTag.isEmpty()){
            out.add(new StringKey("-"));
        } else {
            out.add(new StringKey(sTag));
        }
        
        out.add(new StringKey(""));
        return out;
    }
    
}
