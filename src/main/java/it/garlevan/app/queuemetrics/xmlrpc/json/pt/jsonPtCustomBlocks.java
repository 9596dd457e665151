/*
 * Serves a fresh ptCustomBlocks transactor through the shared JSON editor base, registering no
 * column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCustomBlocks;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCustomBlocks extends AnyQmEditor {


    public jsonPtCustomBlocks() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptCustomBlocks();
    }
}
