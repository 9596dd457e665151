/*
 * Closes a call left open in the SQL queue log by writing a final event for it. doRun reads the
 * partition, call id and closing duration from C_P, C_A and C_L, which closeCallPrepara sets. It
 * then resolves the active SQL preset's column and table names and loads the call's ENTERQUEUE,
 * CONNECT, COMPLETE* and ABANDON rows, newest first. If the newest row already ends the call the
 * result is "AD". Otherwise it inserts a COMPLETEAGENT when a CONNECT exists, or an ABANDON when
 * none does, logs the closure, and resets the in-memory log and SQL caches. The outcome "OK", "AD"
 * or "KO" is written to POPUP_close_result.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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

public class closeCallEffettua implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection theConnection)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext c = (LContext) session.getAttribute("TPF_CONTESTO");        // Recupero il contesto dalla sessione
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
        LProperties ap = FA.props(application);

        // These three values are placed in the context by closeCallPrepara; C_L arrives as a
        // string and is read here as an int.
        String partition = c.getS("C_P");
        String callid = c.getS("C_A");
        int duration = c.getI("C_L");

        String result = "";

        AnalizzaLogCodeFactory alcf = new AnalizzaLogCodeFactory();
        alcf.setMaxClusterElements(FA.getMaxCluster(c));
        // The factory is used only to learn the preset name of the queue in CODA_file; that name
        // builds the property keys below.
        String aPreset = alcf.create(c.getS("CODA_file"), theConnection, ap).getPreset();

        // Each name is read from "sqlPreset.<preset>.<key>" with a queue_log default. For preset
        // "p1" the time column comes from sqlPreset.p1.f_time_id, or "time_id" if that key is
        // unset.
        String field_Time_ID   = ap.getS("sqlPreset." + aPreset + ".f_time_id", "time_id");
        String field_Verb      = ap.getS("sqlPreset." + aPreset + ".f_verb", "verb");
        String field_Partition = ap.getS("sqlPreset." + aPreset + ".f_partition", "partition");
        String field_CallID    = ap.getS("sqlPreset." + aPreset + ".f_call_id", "call_id");
        String field_Agent     = ap.getS("sqlPreset." + aPreset + ".f_agent", "agent");
        String field_Queue     = ap.getS("sqlPreset." + aPreset + ".f_queue", "queue");
        String field_Data1     = ap.getS("sqlPreset." + aPreset + ".f_data1", "data1");
        String field_Data2     = ap.getS("sqlPreset." + aPreset + ".f_data2", "data2");
        String field_Data3     = ap.getS("sqlPreset." + aPreset + ".f_data3", "data3");
        String table           = ap.getS("sqlPreset." + aPreset + ".table", "queue_log");

        // Verifico che il preset abbia tutti i campi configurati
        if(field_Time_ID.isEmpty() || field_Verb.isEmpty() || field_Partition.isEmpty() ||
                field_CallID.isEmpty() || field_Agent.isEmpty() || field_Queue.isEmpty() ||
                field_Data1.isEmpty() || field_Data2.isEmpty() || field_Data3.isEmpty() || table.isEmpty()){
            throw new UserException("Invalid Preset " + aPreset + " configuration. Please check the preset keys");
        }

        // Recupero gli eventi della chiamata
        LTable info = SQL.selectLt(theConnection, " SELECT " + field_Time_ID + ", LCase(" + field_Verb + "), " +
                " " + field_Queue + ", " + field_Agent + ", " + field_Data1 +
                "   FROM `" + table + "`" +
                "   WHERE `" + field_Partition + "` = '" + SQL.quoteString(partition) + "' AND " + field_CallID + " = '" + SQL.quoteString(callid) + "'" +
                "     AND " + field_Verb + " IN ( 'ENTERQUEUE', 'CONNECT', 'COMPLETEAGENT', 'COMPLETECALLER', 'ABANDON' )" +
                "   ORDER BY " + field_Time_ID + " DESC ");

        // Analizzo quanto trovato
        if (info.numRows() > 0) {
            // Rows are sorted by time descending, so row 0 is the latest matching event. Its time
            // and queue become the base of the inserted record. The columns are time, lowercased
            // verb, queue, agent and data1.
            int time = info.getI(0, 0);
            String queue = info.getS(0, 2);

            // Se ultimo evento e' completamento o abbandono, non faccio nulla
            String lastEvent = info.getS(0, 1);
            // A latest event of COMPLETEAGENT, COMPLETECALLER or ABANDON means the call is already
            // closed, so nothing is written.
            if (lastEvent.equalsIgnoreCase(QlogVerb.COMPLETEAGENT.uc())
                    || lastEvent.equalsIgnoreCase(QlogVerb.COMPLETECALLER.uc())
                    || lastEvent.equalsIgnoreCase(QlogVerb.ABANDON.uc())
                    ) {
                // Tutto a posto cosi'
                result = "AD";
            } else {
                // Evito che la durata chiusura faccia spostare la data della chiamata nel futuro
                // calcolando il massimo della data all'interno della partizione
                duration = clampDuration(partition, time, duration, theConnection, table, field_Time_ID, field_Partition, field_Verb);
                // The new event is placed at the latest event's time plus the clamped duration.
                time += duration;

                // Se abbiamo un messaggio di CONNECT alleghiamo la registrazione
                int iC = info.find(1, QlogVerb.CONNECT.lc());
                // Preparo i dati per la insert
                String qryBase = "INSERT INTO " + table + " ( `" + field_Partition + "`, " + field_Time_ID + ", " +
                        field_CallID + ", " + field_Queue + ", " + field_Agent+", " +
                        field_Verb + ", " + field_Data1 + ", " + field_Data2 + ", " + field_Data3 + " )" +
                        " VALUES ";
                String qry;
                // find returns -1 when no row has verb "connect". Otherwise it gives the matching
                // row whose agent and data1 are reused.
                if (iC > -1) {
                    // Abbiamo trovato il record CONNECT, quindi registro COMPLETEAGENT con lo stesso Agent e Data1
                    //partition   time_id  call_id   queue   agent    verb    data1   data2   data3
                    String data1Val = info.getS(iC, 4);
                    // COMPLETEAGENT copies the CONNECT row's agent and data1, puts the closing
                    // duration in data2 and leaves data3 empty.
                    qry = qryBase+"( '"+SQL.quoteString(partition)+"', '"+time+"', '"+SQL.quoteString(callid)+"', '"+SQL.quoteString(queue)+"', '"+SQL.quoteString(info.getS(iC, 3))+
                            "', 'COMPLETEAGENT', '"+SQL.quoteString(data1Val)+"', '"+duration+"', '' ) ";
                    U.log(request, application, "Chiusura COMPLETEAGENT P:"+partition+" ID:"+callid);
                } else {
                    // Registro un ABANDON senza agente
                    qry = qryBase+"( '"+SQL.quoteString(partition)+"', '"+time+"', '"+SQL.quoteString(callid)+"', '"+SQL.quoteString(queue)+"', 'NONE', 'ABANDON', '1', '1', '"+ duration +"' ) ";
                    // The ABANDON record above uses agent NONE, "1" in data1 and data2, and the
                    // duration in data3.
                    U.log(request, application, "Chiusura ABANDON P:"+partition+" ID:"+callid);
                }

                // Eseguo registrazione
                SQL.execSql(theConnection, qry);

                // Ok, registro log
                SysLog sl = new SysLog();

                // SysLog is initialised with user, request and application before logCallClosure
                // records the closed call id.
                sl.init(utente, request, application);
                sl.logCallClosure(theConnection, callid);

                result = "OK";
            }
        } else {
            // With no matching rows nothing is inserted and the result is "KO".
            U.log(request, application, "Non ho trovato nessuna riga per P:"+partition+" ID:"+callid);
            result = "KO";
        }

        // Se la chiusura e' riuscita, resetto le strutture in memoria per ridurre il rischio di inconsistenza
        if(result.equalsIgnoreCase("OK")) {
            // The two singletons are reset only after a record was inserted; "AD" and "KO" leave
            // them untouched.
            QlogSingletonHandler.getInstance().reset();
            SqlCache.getInstance().reset();
        }

        // Restituisco la risposta nel contesto
        c.putS("POPUP_close_result", result);
    }

    /**
     * Keeps the new event from landing later than the partition's latest non-HEARTBEAT time_id.
     * With time 1000 and duration 5: a maximum of 1003 gives duration 3, a maximum of 990 gives
     * -10, floored to 0, and a maximum of 1010 leaves 5 unchanged.
     */
    private int clampDuration(String partition, int time, int duration, Connection conn, String table,
            String field_Time_ID, String field_Partition, String field_Verb) throws TechException {

        int mExpectedTimeId = time + duration;
        // This query reads the table and column names configured in the preset.
        int mTimeId = SQL.selectInt(conn, "SELECT max(" + field_Time_ID + ") FROM `" + table + "` WHERE `" + field_Partition + "`='"+ SQL.quoteString(partition) +"' AND " +
                field_Verb + " != 'HEARTBEAT'");

        if(mExpectedTimeId > mTimeId) {
            duration = mTimeId - time;
            if(duration < 0) {
                duration = 0;
            }
        }

        return duration;
    }

}
