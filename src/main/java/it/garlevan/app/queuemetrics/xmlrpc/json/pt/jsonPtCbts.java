/*
 * Serves a fresh ptCbts transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCbts;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCbts extends AnyQmEditor {


    public jsonPtCbts() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptCbts();
    }
}
