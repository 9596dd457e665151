/*
 * Walks the auto-configuration wizard one step at a time through the autoconf_Wizard verb.
 * StepID_1 parses PBX files written to a temporary folder, StepID_2 lists their agents, StepID_3
 * keeps the ticked ones, StepID_4 lists queues, StepID_5 lists the planned actions, and StepID_6
 * applies them to the database. step posts a step with the rows ticked on the page before and
 * fails if the session holds errors. rows flattens chosen LTable columns for compact assertions.
 * The random suffix N keeps names apart from those created by earlier runs.
 */
package it.garlevan.app.queuemetrics.configurazione;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LChecks;
import it.garlevan.tpf.common.containers.LTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-configuration wizard, step by step as its pages post, reading PBX configuration files.
 */
class ConfWizardTest {

    /**
     * 1000 + nextInt(9000) ranges from 1000 to 9999, so N always has four digits.
     */
    static final String N = Integer.toString(1000 + new Random().nextInt(9000));

    /** Runs a wizard step with the rows ticked on the page before; returns the destination. */
    static String step(QmRun r, String step, String... ticked) throws Exception {
        // With no ticks the context's CONFWIZ_UserAnswer is left as it was, including any checks
        // put there by an earlier step.
        if (ticked.length > 0) {
            LChecks c = new LChecks(); // what the controller makes of the "#_CONFWIZ_UserAnswer;n" boxes
            for (String t : ticked) {
                c.check(t);
            }
            // The checks go straight into the context in the shape the controller builds from the
            // page's check boxes, so no form fields are posted for them.
            r.ctx().putLc("CONFWIZ_UserAnswer", c);
        }
        String dest = r.param("TPF_XPAR1", step).verb("autoconf_Wizard");
        // A TPF_ERRORI attribute would mean the step failed; the step name is the failure message.
        assertNull(r.session().getAttribute("TPF_ERRORI"), step);
        // "$WEBAPP/AutoConfig/autoconfWizard2.jsp" becomes "autoconfWizard2.jsp".
        return dest.replace("$WEBAPP/AutoConfig/", "");
    }

    @Test
    void wizardImportsAgentsUsersAndQueuesFromPbxFiles(@TempDir Path dir) throws Exception {
        // With N = 4321, the ids are 74321, 84321 and 94321, and the queue is sales4321.
        String a1 = "7" + N, a2 = "8" + N, u3 = "9" + N, q = "sales" + N;
        Files.writeString(dir.resolve("agents.conf"), "[general]\n[agents]\nagent => " + a1 + ",1234,John Doe\nagent => " + a2 + ",5678,Jane Roe\n");
        // The user section with hasagent = yes is offered as an agent too, with its secret and
        // full name.
        Files.writeString(dir.resolve("users.conf"), "[general]\nhasagent = no\n[" + u3 + "]\nhasagent = yes\nsecret = 99\nfullname = Bob Bee\n");
        // The named queue sets no wrapuptime, so the 5 expected below comes from [general]. The
        // empty queue has no members.
        Files.writeString(dir.resolve("queues.conf"), "[general]\nwrapuptime = 5\n[" + q + "]\nmember => Agent/" + a1 + "\nmember => Agent/" + u3 + "\n"
                + "[empty" + N + "]\nwrapuptime = 15\n");
        QmRun r = QmRun.admin();
        assertEquals("autoconfWizard1.jsp", step(r, ""));
        assertTrue(r.page("/AutoConfig/autoconfWizard1.jsp").contains("/etc/asterisk/queues.conf"));

        // Parser 0 reads the three posted file paths; the queue_log test uses parser 4 instead.
        r.param("CONFWIZ_Parsers", "0").param("CONFWIZ_fileAgents", dir + "/agents.conf")
                .param("CONFWIZ_fileQueues", dir + "/queues.conf").param("CONFWIZ_fileUsers", dir + "/users.conf");
        assertEquals("autoconfWizard1.jsp", step(r, "StepID_1"));
        assertEquals("OK", r.ctx().getS("CONFWIZ_OperationStatus"));

        assertEquals("autoconfWizard2.jsp", step(r, "StepID_2"));
        LTable agents = r.ctx().getLt("CONFWIZ_PageContents");
        // Columns 1 to 3 are code, password and name. The users.conf entry follows the two
        // agents.conf entries.
        assertEquals(a1 + " 1234 John Doe|" + a2 + " 5678 Jane Roe|" + u3 + " 99 Bob Bee", rows(agents, 1, 2, 3));
        assertTrue(r.page("/AutoConfig/autoconfWizard2.jsp").contains("Jane Roe"));

        // Ticking rows 0 and 2 keeps a1 and u3; a2 is dropped here and is never created.
        assertEquals("autoconfWizard3.jsp", step(r, "StepID_3", "0", "2"));
        assertEquals(a1 + "|" + u3, rows(r.ctx().getLt("CONFWIZ_PageContents"), 1));
        assertTrue(r.page("/AutoConfig/autoconfWizard3.jsp").contains("Bob Bee"));

        assertEquals("autoconfWizard4.jsp", step(r, "StepID_4", "0"));
        LTable queues = r.ctx().getLt("CONFWIZ_PageContents");
        assertEquals(2, queues.numRows());
        // The two queues can come in either order, so the row holding q is found first.
        int qi = queues.getS(0, 1).equals(q) ? 0 : 1;
        assertEquals(q + " 5", rows(queues, 1, 2).split("\\|")[qi]);

        // The queue is ticked with the value in its row's column 0.
        assertEquals("autoconfWizard5.jsp", step(r, "StepID_5", queues.getS(qi, 0)));
        // Four planned actions: a1 as agent and as user, u3 as agent only, and the queue, whose
        // column 2 is empty.
        assertEquals("Add Agent Agent/" + a1 + "|Add User Agent/" + a1 + "|Add Agent Agent/" + u3 + "|Add Queue ",
                rows(r.ctx().getLt("CONFWIZ_PageContents"), 0, 1, 2));
        assertTrue(r.page("/AutoConfig/autoconfWizard5.jsp").contains(q));

        assertEquals("autoconfWizard6.jsp", step(r, "StepID_6"));
        // Column 5 holds each action's outcome once applied.
        assertEquals("Ok|Ok|Ok|Ok", rows(r.ctx().getLt("CONFWIZ_PageContents"), 5));
        assertEquals("John Doe", one("SELECT descr_agente FROM agenti_noti WHERE nome_agente = 'Agent/" + a1 + "'"));
        assertEquals("Bob Bee", one("SELECT descr_agente FROM agenti_noti WHERE nome_agente = 'Agent/" + u3 + "'"));
        assertEquals("0", one("SELECT COUNT(*) FROM agenti_noti WHERE nome_agente = 'Agent/" + a2 + "'"));
        assertEquals("AGENTS", one("SELECT C.nome_classe FROM arch_users U JOIN arch_classes C ON C.id_classe = U.classe WHERE U.login = 'Agent/" + a1 + "'"));
        // u3 came from users.conf and was added as an agent only, so no user login exists for it.
        assertEquals("0", one("SELECT COUNT(*) FROM arch_users WHERE login = 'Agent/" + u3 + "'"));
        // The queue gets wrapuptime 5 from [general], and both members joined by '|'. The unticked
        // empty queue is not created.
        assertEquals("5 Agent/" + a1 + "|Agent/" + u3, one("SELECT CONCAT(wrapuptime, ' ', agenti_membri) FROM code_possibili WHERE composizione_coda = '" + q + "'"));
        assertEquals("0", one("SELECT COUNT(*) FROM code_possibili WHERE composizione_coda = 'empty" + N + "'"));

        // run again: what is there is no longer offered
        step(r, "StepID_1");
        step(r, "StepID_2");
        // Agents created by the first pass are no longer offered, so row 0 is not pre-checked.
        assertEquals("", r.ctx().getLc("CONFWIZ_PageContentsChecks").isChecked("0") ? "checked" : "");
    }

    @Test
    void anEmptyAgentEntryIsSkipped(@TempDir Path dir) throws Exception {
        // The "agent => ," line has no code and is skipped, leaving Ann Poe as the only row.
        Files.writeString(dir.resolve("agents.conf"), "[agents]\nagent => ,\nagent => 6" + N + ",1,Ann Poe\n");
        Files.writeString(dir.resolve("queues.conf"), "[general]\n[e" + N + "]\nmember => Agent/6" + N + "\n");
        QmRun r = QmRun.admin();
        step(r, "");
        r.param("CONFWIZ_Parsers", "0").param("CONFWIZ_fileAgents", dir + "/agents.conf").param("CONFWIZ_fileQueues", dir + "/queues.conf");
        step(r, "StepID_1");
        assertEquals("OK", r.ctx().getS("CONFWIZ_OperationStatus"));
        assertEquals("autoconfWizard2.jsp", step(r, "StepID_2"));
        assertEquals("6" + N + " 1 Ann Poe", rows(r.ctx().getLt("CONFWIZ_PageContents"), 1, 2, 3));
    }

    /** The given columns of every row, joined by spaces; rows joined by "|". */
    static String rows(LTable lt, int... cols) {
        // The first listed column of each row after the first is prefixed with '|', and every
        // other column with a space. Columns 1 and 2 over rows [a,b] and [c,d] give "a b|c d"; an
        // empty table gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lt.numRows(); i++) {
            for (int c : cols) {
                sb.append(c == cols[0] ? (i > 0 ? "|" : "") : " ").append(lt.getS(i, c));
            }
        }
        return sb.toString();
    }

    @Test
    void queueLogMembersStayInTheirQueue(@TempDir Path dir) throws Exception {
        String a = "Agent/5" + N, q = "ql" + N;
        // One queue_log line connecting agent a to queue q.
        Files.writeString(dir.resolve("queue_log"), "1700000000|c1|" + q + "|" + a + "|CONNECT|5|c1|1\n");
        QmRun r = QmRun.admin();
        step(r, "");
        // Parser 4 reads queue_log instead of configuration files.
        r.param("CONFWIZ_Parsers", "4").param("CONFWIZ_queueLog", dir + "/queue_log");
        step(r, "StepID_1");
        step(r, "StepID_2");
        step(r, "StepID_3", "0");
        step(r, "StepID_4");
        step(r, "StepID_5", "0");
        step(r, "StepID_6");
        // The agent seen in the log is a member of its own queue and of nothing else.
        assertEquals(a, one("SELECT agenti_membri FROM code_possibili WHERE composizione_coda = '" + q + "'"));
    }
}
