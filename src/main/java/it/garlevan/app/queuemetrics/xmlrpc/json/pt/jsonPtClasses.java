/*
 * Serves a fresh ptClasses transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClasses;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtClasses extends AnyQmEditor {


    public jsonPtClasses() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptClasses();
    }
}
