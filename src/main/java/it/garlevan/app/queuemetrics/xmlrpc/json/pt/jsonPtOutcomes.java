/*
 * Serves a fresh ptOutcomes transactor through the shared JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptOutcomes;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtOutcomes extends AnyQmEditor {


    public jsonPtOutcomes() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptOutcomes();
    }
}
