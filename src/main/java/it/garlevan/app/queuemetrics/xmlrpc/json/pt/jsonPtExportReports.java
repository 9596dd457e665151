/*
 * Serves a fresh ptReportsExport transactor, translating queue_id into the queue name and
 * report_id into the report title.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptReportsExport;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportReports extends AnyQmEditor {


    public jsonPtExportReports() {

        addTranslator("queue_id", buildQueueTranslator());
        addTranslator("report_id", buildReportTranslator());
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptReportsExport();
    }
}
