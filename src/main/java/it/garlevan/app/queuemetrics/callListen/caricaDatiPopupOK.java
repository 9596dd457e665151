/*
 * Fills the call-detail popup for a successful call from the context table CODA_ltOK, and provides
 * the static helpers that the KO loader also uses. doRunExternal checks the decoder and row index,
 * reads the row's columns, resolves the status description from call_status, and writes POPUP_*
 * display values and QAE_* values into the context. generateEventsList turns the row's list of
 * CallEvent objects into a six-column table, decoding agents and, for skill requests, skill codes
 * through the skills table. generateMultiStintTable flattens a Stints object into a five-column
 * table. dataOra and dataSoloOra format epoch-second timestamps with patterns taken from the
 * decoder.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.Stints;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class caricaDatiPopupOK implements TpfProcessorInterface {

    /**
     * Only decodificaSkill uses this logger, to record failed skill lookups.
     */
    private static final Logger logger = LoggerFactory.getLogger(caricaDatiPopupOK.class);

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection theConnection)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext c = (LContext) session.getAttribute("TPF_CONTESTO");    // Recupero il contesto dalla sessione
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        doRunExternal(c, dec, theConnection);
    }

    public void doRunExternal(LContext c, LDecoder dec, Connection theConnection) throws UserException, TechException {

        // A null decoder is reported as an expired session through a UserException, before any
        // decoding is tried.
        if (dec == null) {
            throw new UserException("Please restart - expired session");
        }

        int row = c.getI("POPUP_row");

        // A negative POPUP_row is rejected with a UserException that names the value.
        if (row < 0) {
            throw new UserException("Illegal row in popupOk: " + row);
        }

        LTable t = c.getLt("CODA_ltOK");

        String callID = t.getS(row, 0);

        String stcode = t.getS(row, 12);
        String outcome = t.getS(row, 5);
        String transTo = t.getS(row, 7);
        // Same lookup as the KO loader but with the "disconnect_ok" key group; here the transfer
        // target comes from column 7.
        String disc = dec.decode("disconnect_ok", outcome);

        String server = t.getS(row, 13);
        String queue = t.getS(row, 8);

        // Load STCODE
        String stcodeDescr = SQL.selectScalare(theConnection,
                "SELECT status_descr   FROM call_status  WHERE status_code = '" + SQL.quoteString(stcode) + "'");
        // When no description is found the code itself is used, so code "X" displays as "X: X".
        if (stcodeDescr == null) {
            stcodeDescr = stcode;
        }

        c.putS("POPUP_callId", callID);

        c.putS("POPUP_caller", t.getS(row, 1));
        c.putS("POPUP_date", caricaDatiPopupOK.dataOra(t.getS(row, 25), dec));
        c.putS("POPUP_tstStart", t.getS(row, 25));
        c.putS("POPUP_tstEnter", t.getS(row, 9));
        c.putS("POPUP_tstEnd", t.getS(row, 2));
        c.putS("POPUP_wait", t.getS(row, 3) + " sec.");
        c.putS("POPUP_ivrT", t.getS(row, 26) + " sec.");
        c.putS("POPUP_dur", t.getS(row, 4) + " sec.");
        // The total is the integer sum of wait (column 3), IVR (26) and talk (4), added before the
        // suffix is appended: 12 + 5 + 60 gives "77 sec.".
        c.putS("POPUP_totdur", t.getI(row, 3) + t.getI(row, 26) + t.getI(row, 4) + " sec.");
        c.putS("POPUP_opos", (t.getI(row, 15) > 0) ? "# " + t.getI(row, 15) : "-");
        String agent = t.getS(row, 6);
        // Unlike the KO loader, the agent is stored as is, with no "-" for an empty cell.
        c.putS("POPUP_agent", agent);
        c.putS("POPUP_disc", disc);
        c.putS("POPUP_discCode", outcome);
        c.putS("POPUP_trans", transTo);
        c.putS("POPUP_url", t.getS(row, 11));
        c.putS("POPUP_stcode", stcode + ((stcodeDescr.length() > 0) ? ": " + stcodeDescr : ""));
        c.putS("POPUP_server", server);
        c.putS("POPUP_ivr", FA.decIVR(c, t.getS(row, 17)));
        c.putS("POPUP_dnis",FA.decDNIS(c, t.getS(row, 16)));
        c.putS("POPUP_queue", queue);
        c.putS("POPUP_pos", t.getS(row, 15));
        c.putS("POPUP_attempts", t.getS(row, 10));
        c.putS("POPUP_stints", t.getS(row, 14));
        c.putS("POPUP_bridgedChannel", t.getS(row, 21));
        // The last-attempt value in column 18 is shown only when column 20 is zero; otherwise it
        // is "-".
        c.putS("POPUP_lastAttempt", (t.getI(row, 20) == 0 ? t.getS(row, 18) : "-"));

        // Call tag
        c.putS("POPUP_calltag", FA.decodificaDaLTable(t.getS(row, 28), c.getLt("DATI_call_tags"), 0, 1, true));

        // AGGIORNO
        QMUId tQMUId = new QMUId(server, callID);
        // One QMUId built from server and call id is saved under both the audio key and the QA
        // key.
        tQMUId.save(c, "POPUP_AUDIO_callid");
        tQMUId.save(c, "QAE_astclid");
        c.putS("QAE_agent", t.getS(row, 6));
        c.putS("QAE_call_tst", t.getS(row, 9));
        c.putS("QAE_queue", t.getS(row, 8));
        c.putS("QAE_outbound", t.getS(row, 27));
        c.putS("QAE_caller", FA.bonificaCallerPerQA(t.getS(row, 1)));
        c.putS("QAE_stcode", stcode);
        c.putS("QAE_stcodeDesc", stcodeDescr);

        // Lista eventi
        c.putLt("POPUP_ltEvents", caricaDatiPopupOK.generateEventsList(t.getObject(row, 33), dec, c.getLt("DATI_agenti"), theConnection)); // Eventi

        // Lista stints in versione multiarray
        Stints st = (Stints) t.getObject(row, 32);
        // In this table the stints are in column 32 and the events in column 33, the reverse of
        // their order in the KO table (30 and 29).
        c.putLt("CODA_ltStints", caricaDatiPopupOK.generateMultiStintTable(st));


    }

    /**
     * The timestamp arrives as a string of epoch seconds, converted with U.clng, and is formatted
     * with the "dateformat_completeshort" pattern.
     */
    public static String dataOra(String timestamp, LDecoder dec) {
        return dataOra_(U.clng(timestamp), dec, "dateformat_completeshort");
    }

    /**
     * Takes int epoch seconds and formats only the time of day, using the "dateformat_time"
     * pattern.
     */
    public static String dataSoloOra(int timestamp, LDecoder dec) {
        return dataOra_(timestamp, dec, "dateformat_time");
    }

    /**
     * Seconds are multiplied by 1000 in long arithmetic to get milliseconds, so 90 becomes 90000
     * without int overflow. Any NullPointerException while formatting returns "? [90]" instead of
     * propagating.
     */
    private static String dataOra_(long timestamp, LDecoder dec, String timestampFormat) {

        try {
            GregorianCalendar cc = new GregorianCalendar();

            cc.setTimeInMillis(timestamp * 1000);
            java.util.Date d = cc.getTime();

            return U.gtData(dec.k(timestampFormat), d);

        } catch (NullPointerException e) {
            // corner case!
            return "? [" + timestamp + "]";
        }
    }

    /**
     * evObj must be a List of CallEvent; null gives an empty table. Each event appends one row in
     * list order with timestamp, duration, description key, decoded agent, parameters and feature
     * description in columns 0 to 5.
     */
    public static LTable generateEventsList(Object evObj, LDecoder dec, LTable agentsTable, Connection myConn) {

        if (evObj == null) {
            return new LTable();
        }

        List<CallEvent> events = (List) evObj;
        LTable ltEvents = new LTable();
        DateTimeLocalizer dtml = new DateTimeLocalizer(dec);

        for (CallEvent ce : events) {

            String ts = getStringTimestamp(ce);
            String dur = Str.s(ce.getEventDuration());
            String eventName = ce.getDescription();
            String agente = FA.decodificaAgente(ce.getAgentCode(), agentsTable);
            String parms = ce.getDescriptionParms();
            String evDescr = "";

            // Column 5 is filled only for a FeatureEvent whose description is evt_feature_added or
            // evt_feature_deleted; every other event leaves it "".
            if(ce instanceof FeatureEvent && ("evt_feature_added".equals(ce.getDescription()) || "evt_feature_deleted".equals(ce.getDescription()))){
                evDescr = ((FeatureEvent) ce).getEvDescription();
            }
            // Decodifico la skill richiesta
            if(ce.getDescription().equals("evt_skillreq")){
                parms = decodificaSkill(parms, myConn);
            }

            // numRows is the next free row index, so each event is written one row below the last.
            int rr = ltEvents.numRows();

            ltEvents.putS(rr, 0, ts);
            ltEvents.putS(rr, 1, dur);
            ltEvents.putS(rr, 2, eventName);
            ltEvents.putS(rr, 3, agente);
            ltEvents.putS(rr, 4, parms);
            ltEvents.putS(rr, 5, evDescr);
        }

        return ltEvents;
    }

    /**
     * A DeletedVarSetEvent reports its original timestamp; every other event uses getTimestamp.
     */
    private static String getStringTimestamp(CallEvent ce) {

        if(ce instanceof DeletedVarSetEvent) {
            DeletedVarSetEvent dvse = (DeletedVarSetEvent)ce;
            return Str.s(dvse.getOriginalTimestamp());
        }

        return Str.s(ce.getTimestamp());
    }

    /**
     * Writes one row per stint index from 0 to getNStints() - 1, holding enter time, wait, queue,
     * disconnect and row type. A null Stints gives an empty table.
     */
    public static LTable generateMultiStintTable(Stints st) {
        LTable ltStints = new LTable();

        if(st == null) {
           return ltStints;
        }

        if (st != null) {

            for (int i = 0; i < st.getNStints(); i++) {
                ltStints.putI(i, 0, st.getTstEnter(i));
                ltStints.putI(i, 1, st.getWait(i));
                ltStints.putS(i, 2, st.getQueue(i));
                ltStints.putS(i, 3, st.getDisc(i));
                ltStints.putI(i, 4, st.getRowType(i));
            }
        }

        return ltStints;
    }

    /**
     * Splits the parameter on ":" into skill code and suffix. For "5:2" it looks up sk_code 5 and
     * returns "<sk_descr>:2". If no row matches, or the query throws TechException, it returns the
     * input unchanged.
     */
    private static String decodificaSkill(String skReq, Connection myConn){

        String[] splitSk = skReq.split(":");
        String skillReq = splitSk[0];
        String skillPar = splitSk[1];

        if(skillReq == null){
            skillReq = skReq;
        }

        try {
            LTable out = SQL.selectLt(myConn, "SELECT sk_code, sk_descr FROM skills where sk_code = " + SQL.qq(skillReq));
            if(out.numRows() <= 0){
                return skReq;
            }
            return out.getS(0,1) + ":" + skillPar;
        } catch (TechException e) {
            logger.error("Error Decoding Skill: " + skReq, e);
            return skReq;
        }
    }


}
