/*
 * Serves a fresh ptPcodes transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptPcodes;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtPcodes extends AnyQmEditor {


    public jsonPtPcodes() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptPcodes();
    }
}
