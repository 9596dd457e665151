/*
 * Serves a fresh ptAgents transactor, translating group_by, location and supervised_by ids into
 * group names, location names and user logins.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAgents extends AnyQmEditor {

    public jsonPtAgents() {
        addTranslator("group_by", buildGroupTranslator());
        addTranslator("location", buildLocationTranslator());
        addTranslator("supervised_by", buildUserTranslator());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptAgents();
    }
}
