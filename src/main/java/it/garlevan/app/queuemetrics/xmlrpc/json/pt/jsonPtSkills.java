/*
 * Serves a fresh ptSkills transactor through the JSON editor base, registering no column
 * translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptSkills;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtSkills extends AnyQmEditor {


    public jsonPtSkills() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptSkills();
    }
}
