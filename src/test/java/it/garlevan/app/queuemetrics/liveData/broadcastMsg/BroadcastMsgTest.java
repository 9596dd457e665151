/*
 * Drives the broadcast message screens end to end in one test, with one admin session `r` whose
 * parameters and context carry over from call to call. The session opens a blank edit form and is
 * refused twice by validation. It then saves a message and lists it. A second admin run reads the
 * message as the agent's RSS feed, and `r` finally deletes it by the id read from the database.
 */
package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;


import org.junit.jupiter.api.Test;

/**
 * Broadcast messages: written by a supervisor, listed, read by an agent as RSS, deleted.
 */
class BroadcastMsgTest {

    @Test
    void supervisorWritesAMessageAgentsReadItAsRssThenItIsDeleted() throws Exception {
        // The process id makes both the text and the agent login unique to this run, so the lookup
        // by text below finds this run's row even when the database is shared.
        String text = "Meeting at noon " + ProcessHandle.current().pid(), agent = "bcag" + ProcessHandle.current().pid();
        user(agent, "x", 2, "");
        QmRun r = QmRun.admin();
        // N opens a blank form; each later call with S submits the fields set alongside it.
        r.param("TPF_XPAR1", "N");
        assertEquals("$WEBAPP/qm_adm/broadcast_edit.jsp", r.verb("qm_broadcast_input_edit"));

        // a message needs a text, and someone to go to
        r.param("TPF_XPAR1", "S").param("TABBROADCAST_MSG_testo_msg", "");
        r.verb("qm_broadcast_input_edit");
        assertTrue(r.error().contains("Please enter a message"), r.error());
        r.param("TPF_XPAR1", "S").param("TABBROADCAST_MSG_testo_msg", text);
        r.verb("qm_broadcast_input_edit");
        assertTrue(r.error().contains("Please enter a queue, location or agent"), r.error());

        // With for_everyone set the message has someone to go to, so both checks pass and the
        // error is empty.
        r.param("TPF_XPAR1", "S").param("TABBROADCAST_MSG_testo_msg", text).param("TABBROADCAST_MSG_for_everyone", "1");
        r.verb("qm_broadcast_input_edit");
        assertEquals("", r.error());
        // The verb does not hand back the new id, so it is read from the table; the delete at the
        // end needs it.
        String id = one("SELECT id_msg FROM broadcast_msg WHERE testo_msg = " + SQL.qq(text));
        assertTrue(!id.isEmpty());

        assertEquals("$WEBAPP/qm_adm/broadcast_list.jsp", r.verb("qm_broadcast_input_list"));
        LTable list = r.ctx().getLt("TABBROADCAST_MSG__pt.ltable_list");
        assertTrue(list.getColumnS(2).contains(text), list.dump("l"));

        // A fresh run carries none of r's parameters, and "user" chooses whose feed is built.
        QmRun rss = QmRun.admin();
        rss.param("user", agent);
        assertEquals("$WEBAPP/qm/rss.jsp", rss.verb("qm_rss_broadcasts"));
        assertTrue(rss.ctx().getLt("RSS_articles").getColumnS(0).contains(text), rss.ctx().getLt("RSS_articles").dump("a"));
        assertTrue(rss.ctx().getLt("RSS_feedInfo").getS(0, 1).endsWith("/qm_rss_broadcasts.do?user=" + agent));

        // TPF_XPAR1 names the row to delete; a count of 0 shows it is gone.
        r.param("TPF_XPAR1", id);
        r.verb("qm_broadcast_input_delete");
        assertEquals("0", one("SELECT COUNT(*) FROM broadcast_msg WHERE id_msg = " + id));
    }
}
