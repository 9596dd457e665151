/*
 * Serves a fresh ptFeatures transactor through the shared JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptFeatures;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtFeatures extends AnyQmEditor {


    public jsonPtFeatures() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptFeatures();
    }
}
