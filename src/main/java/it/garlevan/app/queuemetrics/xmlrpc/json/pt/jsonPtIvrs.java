/*
 * Serves a fresh ptIvr transactor through the JSON editor base, registering no column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptIvr;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtIvrs extends AnyQmEditor {


    public jsonPtIvrs() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptIvr();
    }
}
