/*
 * Serves a fresh ptAmoLists transactor and, when given a parent id, records that id and a display
 * label in the editor's context.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoLists;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAmoLists extends AnyQmEditor {


    public jsonPtAmoLists() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptAmoLists();
    }

    @Override
    public void setupParent(String id_listS ) throws TechException, UserException, OptiLockException {
        myOc.putS("TABAMO_LISTS__depOnQueueId", id_listS);
        myOc.putS("TABAMO_LISTS__depOnQueueName", "Queue #" + id_listS);
    }
}
