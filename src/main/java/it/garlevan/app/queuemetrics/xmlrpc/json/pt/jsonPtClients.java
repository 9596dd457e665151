/*
 * Serves a fresh ptClients transactor, translating group_by, location and supervised_by ids into
 * group names, location names and user logins.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClients;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtClients extends AnyQmEditor {


    public jsonPtClients() {
        addTranslator("group_by", buildGroupTranslator());
        addTranslator("location", buildLocationTranslator());
        addTranslator("supervised_by", buildUserTranslator());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptClients();
    }
}
