/*
 * Serves a fresh ptExportJobs transactor through the shared JSON editor base, registering no
 * column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.thirdparty.export.ptExportJobs;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportJobs extends AnyQmEditor {


    public jsonPtExportJobs() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptExportJobs();
    }
}
