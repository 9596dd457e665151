/*
 * Serves a fresh ptLocations transactor through the shared JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptLocations;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtLocations extends AnyQmEditor {

    public jsonPtLocations() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptLocations();
    }
}
