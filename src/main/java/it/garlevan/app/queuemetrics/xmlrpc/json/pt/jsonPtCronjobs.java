/*
 * Serves a fresh ptCronjobs transactor through the shared JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCronjobs;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCronjobs extends AnyQmEditor {


    public jsonPtCronjobs() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptCronjobs();
    }
}
