/*
 * Serves a fresh ptQueues transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQueues extends AnyQmEditor {


    public jsonPtQueues() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptQueues();
    }
}
