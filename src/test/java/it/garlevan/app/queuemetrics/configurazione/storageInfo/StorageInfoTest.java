/*
 * Runs the storage info verbs over a queue_log partition seeded with three rows: two for one queue
 * and one NONE heartbeat. The summary verb names qm_mysqlStorageInfo_run as the transaction that
 * details a partition given in TPF_XPAR1. qm_mysqlStorageInfo_createq then defines a hidden queue
 * from that partition's queue names. createq is called twice, and the second call must find the
 * queue already defined and add nothing.
 */
package it.garlevan.app.queuemetrics.configurazione.storageInfo;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;


import org.junit.jupiter.api.Test;

/**
 * Storage info: queue_log size, partitions and their queues and agents, hidden queues defined from queue_log.
 */
class StorageInfoTest {

    @Test
    void storageInfoDetailsAPartitionAndDefinesItsQueuesOnce() throws Exception {
        String part = "stor" + ProcessHandle.current().pid(), q = "sq" + ProcessHandle.current().pid();
        // Agent/7-2 is expected to be counted under Agent/7 in the agent detail, giving 2 rows for
        // one agent.
        for (String[] v : new String[][]{{q, "Agent/7", "ENTERQUEUE"}, {q, "Agent/7-2", "CONNECT"}, {"NONE", "NONE", "HEARTBEAT"}}) {
            sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES (" + SQL.qq(part)
                    + ", 1700000000, 'c1', " + SQL.qq(v[0]) + ", " + SQL.qq(v[1]) + ", " + SQL.qq(v[2]) + ")");
        }
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/qm_adm/storage_info.jsp", r.verb("qm_mysqlStorageInfo"));
        assertEquals("qm_mysqlStorageInfo_run", r.ctx().getS("STORAGE_transaction"));
        // At least the three rows above are in queue_log; other data may add more.
        assertTrue(r.ctx().getI("STORAGE_nlines") >= 3);
        r.page("/qm_adm/storage_info.jsp");

        r.param("TPF_XPAR1", part);
        assertEquals("$WEBAPP/qm_adm/storage_info.jsp", r.verb("qm_mysqlStorageInfo_run"));
        LTable parts = r.ctx().getLt("STORAGE_partitions");
        int row = parts.find(0, part);
        // Column 1 counts the partition's rows, which are the three planted here.
        assertEquals(3, parts.getI(row, 1));
        assertEquals(1, parts.getI(row, 4));
        assertEquals(3, r.ctx().getI("STORAGE_detail_nrows"));
        assertEquals(q, r.ctx().getLt("STORAGE_detail_queues").getS(0, 0));
        LTable agents = r.ctx().getLt("STORAGE_detail_agents");
        assertEquals(1, agents.numRows());
        assertEquals("Agent/7", agents.getS(0, 0));
        assertEquals(2, agents.getI(0, 1));
        assertTrue(r.page("/qm_adm/storage_info.jsp").contains(q));

        // The first run creates the hidden queue; the second reports it as already defined under
        // (Q) plus its name.
        for (String expected : new String[]{"Created hidden queue", "alreday defined as: (Q) " + q}) {
            r.param("TPF_XPAR1", part);
            assertEquals("$WEBAPP/qm_adm/storage_info.jsp", r.verb("qm_mysqlStorageInfo_createq"));
            LTable created = r.ctx().getLt("STORAGE_autodefqueues");
            assertEquals(1, created.numRows());
            assertTrue(created.getS(0, 2).contains(expected), created.getS(0, 2));
        }
        // The hidden queue is stored with the (Q) prefix, and the queue_log name is its
        // composition.
        assertEquals("(Q) " + q, one("SELECT nome_coda FROM code_possibili WHERE composizione_coda = " + SQL.qq(q)));
    }
}
