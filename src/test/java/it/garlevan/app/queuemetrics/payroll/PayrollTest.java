package it.garlevan.app.queuemetrics.payroll;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Payroll: an agent's session and pause read from queue_log, its notes, the punch export and the corrections. */
class PayrollTest {

    /** Posts back the fields of the page's form (as the browser does), the given ones changed. */
    static QmRun post(QmRun r, String html, String... changed) {
        // Only inputs named PAYROLL_ with the name attribute before the value are posted back.
        // Values are sent exactly as written in the HTML, with no entity decoding.
        Matcher m = Pattern.compile("<input[^>]*name=\"(PAYROLL_[^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            r.param(m.group(1), m.group(2));
        }
        // The changed fields come in name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < changed.length; i += 2) {
            r.param(changed[i], changed[i + 1]);
        }
        return r;
    }

    /**
     * Takes epoch seconds, hence the factor of 1000 that Date needs, and formats them as the edit
     * forms expect.
     */
    static String at(long t) {
        return U.gtData("yyyy-MM-dd HH:mm:ss", new Date(t * 1000));
    }

    @Test
    void payroll() throws Exception {
        // Four hours back, so the hour-long session has ended before now. The value is rounded
        // down to a whole minute, e.g. 1700000123 - 14400 = 1699985723, which becomes 1699985700.
        long t = (System.currentTimeMillis() / 1000 - 4 * 3600) / 60 * 60;
        queueAndAgent("q55", "Agent/55");
        // Code 55 is payable and 56 is not; switching the pause to 56 later makes it unpaid.
        sql("INSERT INTO pause_codes (pcode, pcode_desc, isPayable) VALUES ('55', 'Lunch 55', 1), ('56', 'Meeting 56', 0)");
        qlog(t, "NONE", "NONE", "Agent/55", "AGENTLOGIN", "SIP/55");
        qlog(t + 600, "NONE", "NONE", "Agent/55", "PAUSEALL", "55");
        qlog(t + 900, "NONE", "NONE", "Agent/55", "UNPAUSEALL");
        qlog(t + 3600, "NONE", "NONE", "Agent/55", "AGENTLOGOFF", "SIP/55", "3600");
        QmRun r = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/payroll/searchPage.jsp", r.verb("qm_payroll_search"));
        assertTrue(r.page("/payroll/searchPage.jsp").contains("PAYROLL_dtInizio"));
        period(r, "PAYROLL_dtInizio", "PAYROLL_dtFine", t);
        assertEquals("$WEBAPP/payroll/sessionsList.jsp", r.verb("qm_payroll_report_calc"));
        // one hour logged on, split by a payable 5-minute pause
        LTable s = r.ctx().getLt("PAYROLL_AgentSessions");
        // Column 3 is the 3600 s session. Column 6 is the pause of 900 - 600 = 300 s, and column 8
        // is its code. The agent name comes back lowercased.
        assertEquals("agent/55|" + t + "|" + (t + 3600) + "|3600|300|55", String.join("|", s.getS(0, 0), s.getS(0, 1), s.getS(0, 2), s.getS(0, 3), s.getS(0, 6), s.getS(0, 8)));
        assertTrue(r.page("/payroll/sessionsList.jsp").contains("agent/55"));

        // punches of the sessions found
        r.param("TPF_XPAR1", "ADR");
        r.verb("qm_payroll_export");
        String punches = r.ctx().getS("SYS_DIRECT_PRINT");
        assertTrue(punches.contains("," + U.gtData("MMddyy,HHmm", new Date(t * 1000)) + ",") && punches.contains("," + U.gtData("MMddyy,HHmm", new Date((t + 3600) * 1000)) + ","), punches);
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT_FILENAME").endsWith(".CSV"));

        // the agent's detail: the session and its pause, then a note added and removed
        r.param("PAYROLL_AgentDetail", "agent/55");
        assertEquals("$WEBAPP/payroll/sessionDetail.jsp", r.verb("qm_payroll_session_detail"));
        LTable d = r.ctx().getLt("PAYROLL_AgentSessionDetails");
        // Row 0 is the session (S) and row 1 its pause (P), with code 55.
        assertEquals("S|P|55", d.getS(0, 11) + "|" + d.getS(1, 11) + "|" + d.getS(1, 10));
        r.param("PAYROLL_NewNote", "late badge");
        r.verb("qm_payroll_add_note");
        assertTrue(r.page("/payroll/sessionDetail.jsp").contains("late badge"));
        r.param("PAYROLL_DeleteNoteId", one("SELECT note_id FROM prl_notes WHERE nome_agente = 'agent/55'"));
        r.verb("qm_payroll_del_note");
        // Deleting a note only disables it: the row stays, with enabled 0 and its text intact.
        assertEquals("0|late badge|§", rows("SELECT enabled, note FROM prl_notes WHERE nome_agente = 'agent/55'"));

        // corrections as the edit pages post them: the logoff 10 minutes earlier, the pause 100 s later, then another code
        r.param("TPF_XPAR1", "D0");
        assertEquals("$WEBAPP/payroll/editSession.jsp", r.verb("qm_payroll_edit_session"));
        // Moves the logoff from t + 3600 to t + 3000.
        post(r, r.page("/payroll/editSession.jsp"), "PAYROLL_EDT_MvI_1_4", at(t + 3000));
        assertEquals("$WEBAPP/payroll/sessionDetail.jsp", r.verb("qm_payroll_session_move"), r.error());
        r.param("TPF_XPAR1", "D1S0");
        assertEquals("$WEBAPP/payroll/editPause.jsp", r.verb("qm_payroll_edit_pause"));
        // Moves the pause start from t + 600 to t + 700.
        post(r, r.page("/payroll/editPause.jsp"), "PAYROLL_EDT_MvI_0_4", at(t + 700));
        assertEquals("$WEBAPP/payroll/sessionDetail.jsp", r.verb("qm_payroll_pause_move"), r.error());
        r.param("TPF_XPAR1", "D1S0");
        r.verb("qm_payroll_edit_pause");
        r.param("PAYROLL_NewPauseCode", "56");
        r.verb("qm_payroll_pause_codechange");
        // the code goes in a PAUSEREASON row the pause is first given
        assertEquals("0|AGENTLOGIN||§700|PAUSEALL|55|§701|PAUSEREASON|56|§900|UNPAUSEALL||§3000|AGENTLOGOFF|SIP/55|§",
                rows("SELECT time_id - " + t + ", verb, IF(verb = 'AGENTLOGIN', '', data1) FROM queue_log WHERE agent = 'Agent/55' ORDER BY time_id"));
        // the detail read again: 50 minutes, a 200 s pause now not payable
        d = r.ctx().getLt("PAYROLL_AgentSessionDetails");
        // Session 3000 s; worked time 3000 - 200 = 2800; pause 900 - 700 = 200 s with code 56.
        assertEquals("3000|2800|200|56", d.getS(0, 2) + "|" + d.getS(0, 9) + "|" + d.getS(1, 2) + "|" + d.getS(1, 10));
    }
}
