/*
 * Serves a fresh ptAmoNumbers transactor and, when given a parent list id, records that id and a
 * display label in the editor's context.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoNumbers;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAmoNumbers extends AnyQmEditor {


    public jsonPtAmoNumbers() {

    }

    @Override
    public PagedTransactor getTransactor() {
        return new ptAmoNumbers();
    }

    @Override
    public void setupParent(String id_listS ) throws TechException, UserException, OptiLockException {
        myOc.putS("TABAMO_NUMBERS__depOnListId", id_listS);
        myOc.putS("TABAMO_NUMBERS__depOnList_ltInfo", "List #" + id_listS);
    }

}
