/*
 * Serves a fresh ptCases transactor, translating client_id into the client name and status through
 * the record status decoder.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCases;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCases extends AnyQmEditor {

    public jsonPtCases() {
        addTranslator("client_id", buildClientTranslator());
        addTranslator("status", buildRecordStatusDecoder());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptCases();
    }
}
