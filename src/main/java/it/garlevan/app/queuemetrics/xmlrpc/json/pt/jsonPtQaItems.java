/*
 * Serves a fresh ptQAItems transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAItems;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQaItems extends AnyQmEditor {


    public jsonPtQaItems() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptQAItems();
    }
}
