/*
 * Serves a fresh ptQAForms transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAForms;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQaForms extends AnyQmEditor {


    public jsonPtQaForms() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptQAForms();
    }
}
