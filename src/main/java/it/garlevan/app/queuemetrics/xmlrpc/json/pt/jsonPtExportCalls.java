/*
 * Serves a fresh ptExportCalls transactor and records a given parent job id in the editor's
 * context.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.thirdparty.export.ptExportCalls;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportCalls extends AnyQmEditor {


    public jsonPtExportCalls() {

    }

    @Override
    public void setupParent(String id_jobS ) throws TechException, UserException, OptiLockException {
        myOc.putS("TABEXPORT_CALLS_job_id", id_jobS);
    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptExportCalls();
    }
}
