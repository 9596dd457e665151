/*
 * Serves a fresh ptQAPerfTrackRuleGroups transactor through the JSON editor base, translating the
 * queue_id column into the queue name.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAPerfTrackRuleGroups;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtPerftrackRules extends AnyQmEditor {


    public jsonPtPerftrackRules() {
        addTranslator("queue_id", buildQueueTranslator());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptQAPerfTrackRuleGroups();
    }
}
