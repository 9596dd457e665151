/*
 * Serves a fresh ptDnis transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptDnis;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtDnis extends AnyQmEditor {


    public jsonPtDnis() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptDnis();
    }
}
