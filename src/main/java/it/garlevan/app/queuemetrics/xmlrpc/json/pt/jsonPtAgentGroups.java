/*
 * Serves a fresh ptAgentGroups transactor through the shared JSON editor base, registering no
 * column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgentGroups;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAgentGroups extends AnyQmEditor {


    public jsonPtAgentGroups() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptAgentGroups();
    }
}
