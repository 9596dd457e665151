/*
 * Fills the call-detail popup for an unsuccessful call, using the row of the context table
 * "CODA_ltKO" whose index is held in "POPUP_row". doRun takes the context and decoder from the
 * HTTP session and passes them to doRunExternal. doRunExternal reads that row's columns, looks up
 * the status-code description in call_status, and writes display strings under POPUP_* keys and
 * quality-assessment values under QAE_* keys. The static helpers of caricaDatiPopupOK do the date
 * formatting, the event list and the stint table, so both popup loaders share those routines.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.Stints;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class caricaDatiPopupKO implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection theConnection)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext c = (LContext) session.getAttribute("TPF_CONTESTO");    // Recupero il contesto dalla sessione
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        // doRunExternal needs only the context, decoder and connection, so it can also be called
        // without a servlet request.
        doRunExternal(c, dec, theConnection);
    }

    public void doRunExternal(LContext c, LDecoder dec, Connection theConnection) throws UserException, TechException {
        // The caller must have put a valid index of CODA_ltKO into POPUP_row; the column indexes
        // used below are specific to this table.
        int row = c.getI("POPUP_row");
        LTable t = c.getLt("CODA_ltKO");

        String callID = t.getS(row, 0);

        String stcode = t.getS(row, 10);
        String outcome = t.getS(row, 3);
        // For rows of this table the transfer target is fixed to "-", while the OK loader reads it
        // from a column.
        String transTo = "-";
        // The disconnect reason is decoded from the outcome code in column 3 with the
        // "disconnect_ko" key group.
        String disc = dec.decode("disconnect_ko", outcome);

        String server = t.getS(row, 12);
        String queue = t.getS(row, 6);

        // Load STCODE
        String stcodeDescr = SQL.selectScalare(theConnection,
                "SELECT status_descr   FROM call_status  WHERE status_code = '" + SQL.quoteString(stcode) + "'");
        // When call_status has no row for the code, the raw code becomes its own description, so
        // for code "X" POPUP_stcode reads "X: X". An empty code with no row gives just "".
        if (stcodeDescr == null) {
            stcodeDescr = stcode;
        }

        c.putS("POPUP_callId", callID);
        c.putS("POPUP_caller", t.getS(row, 1));
        // Column 22 holds the call start in epoch seconds; it is stored formatted as POPUP_date
        // and raw as POPUP_tstStart.
        c.putS("POPUP_date", caricaDatiPopupOK.dataOra(t.getS(row, 22), dec));
        c.putS("POPUP_tstStart", t.getS(row, 22));
        c.putS("POPUP_tstEnter", t.getS(row, 7));
        c.putS("POPUP_tstEnd", t.getS(row, 2));
        // Wait and IVR time come from columns 5 and 23 with a " sec." suffix, and POPUP_dur is set
        // to "-" for these rows.
        c.putS("POPUP_wait", t.getI(row, 5) + " sec.");
        c.putS("POPUP_ivrT", t.getI(row, 23) + " sec.");
        c.putS("POPUP_dur", "-");
        // The queue position is shown as "# n" only when positive: 3 gives "# 3", and 0 gives "-".
        c.putS("POPUP_opos", (t.getI(row, 14) > 0) ? "# " + t.getI(row, 14) : "-");
        String agent = t.getS(row, 17);
        // An empty agent cell is shown as "-" instead of a blank value.
        if (agent.length() > 0) {
            c.putS("POPUP_agent", agent);
        } else {
            c.putS("POPUP_agent", "-");
        }
        c.putS("POPUP_disc", disc);
        c.putS("POPUP_discCode", outcome);
        c.putS("POPUP_trans", transTo);
        c.putS("POPUP_url", t.getS(row, 9));
        c.putS("POPUP_stcode", stcode + ((stcodeDescr.length() > 0) ? ": " + stcodeDescr : ""));
        c.putS("POPUP_server", server);
        c.putS("POPUP_ivr", FA.decIVR(c, t.getS(row, 16)));
        c.putS("POPUP_dnis",FA.decDNIS(c, t.getS(row, 15)));
        c.putS("POPUP_queue", queue);
        c.putS("POPUP_attempts", t.getS(row, 8));
        c.putS("POPUP_stints", t.getS(row, 13));
        c.putS("POPUP_bridgedChannel", "-");
        // The last-attempt value in column 18 is shown only when column 20 is zero; otherwise it
        // is "-".
        c.putS("POPUP_lastAttempt", (t.getI(row, 20) == 0 ? t.getS(row, 18) : "-"));

        // Call tag
        c.putS("POPUP_calltag", FA.decodificaDaLTable(t.getS(row, 25), c.getLt("DATI_call_tags"), 0, 1, true));

        // AGGIORNO
        QMUId tQMUId = new QMUId(server, callID);
        // The same QMUId, built from server and call id, is saved under QAE_astclid here and under
        // POPUP_AUDIO_callid below.
        tQMUId.save(c, "QAE_astclid");
        // These QAE values read the agent, enter time, queue and outbound columns of this table,
        // which differ from the indexes used by the OK loader.
        c.putS("QAE_agent", t.getS(row, 17));
        c.putS("QAE_call_tst", t.getS(row, 7));
        c.putS("QAE_queue", t.getS(row, 6));
        c.putS("QAE_outbound", t.getS(row, 24));
        c.putS("QAE_caller", FA.bonificaCallerPerQA(t.getS(row, 1)));
        c.putS("QAE_stcode", stcode);
        c.putS("QAE_stcodeDesc", stcodeDescr);
        tQMUId.save(c, "POPUP_AUDIO_callid");
        // This flag is set only by this loader; the OK loader does not set it.
        c.putS("POPUP_KO_CALL_DIALOG", "1");

        // Lista eventi
        c.putLt("POPUP_ltEvents", caricaDatiPopupOK.generateEventsList(t.getObject(row, 29), dec, c.getLt("DATI_agenti"), theConnection)); // Eventi

        // Lista stints in versione multiarray
        Stints st = (Stints) t.getObject(row, 30);
        // Column 30 must hold a Stints object or null; null produces an empty stint table. Column
        // 29 holds the event list.
        c.putLt("CODA_ltStints", caricaDatiPopupOK.generateMultiStintTable(st));
    }
}
