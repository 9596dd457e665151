/*
 * Serves a fresh ptKnownNumbers transactor through the shared JSON editor base, registering no
 * column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptKnownNumbers;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtKnownNumbers extends AnyQmEditor {


    public jsonPtKnownNumbers() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptKnownNumbers();
    }
}
