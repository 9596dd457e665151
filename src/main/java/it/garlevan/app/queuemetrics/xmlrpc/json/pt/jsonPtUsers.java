/*
 * Serves a fresh ptUsers transactor through the JSON editor base, translating the classe column id
 * into its class name from arch_classes.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtUsers extends AnyQmEditor {

    public jsonPtUsers() {
        addTranslator("classe", buildClassTranslator());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptUsers();
    }
}
