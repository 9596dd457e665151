/*
 * Serves a fresh ptCallTags transactor through the shared JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCallTags;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCallTags extends AnyQmEditor {


    public jsonPtCallTags() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptCallTags();
    }
}
