/*
 * Shows open InnoDB transactions on the current schema, and which transactions are blocking
 * others, as two HTML tables. doRun acts only when the upper-cased TPF_XPAR1 is "TBL": it fetches
 * the schema name and builds each table through a query method, a SmartTable layout method and an
 * html wrapper that catches any failure. It then stores the markup and the SYS_DESTINAZIONE value
 * in the session context. Each wrapper fails on its own, so a broken blockers query still leaves
 * the transaction list on the page, and errorMsg turns a privilege error into a readable note.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class innodbTransactionViewer implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(innodbTransactionViewer.class);
    
    /**
     * Shared column layouts: numbers are right-aligned and text is left-aligned.
     */
    final ColumnProcessor numCol = DataColumn.as(Cell.Contents.NUMBER).align(Cell.Alignment.RIGHT);
    final ColumnProcessor floatCol = DataColumn.as(Cell.Contents.FLOAT).align(Cell.Alignment.RIGHT);
    final ColumnProcessor textCol = DataColumn.as(Cell.Contents.TEXT).align(Cell.Alignment.LEFT);

    @Override
    public void doRun(HttpServletRequest req, ServletContext app, Connection c)
            throws UserException, OptiLockException, TechException {
        // Session data
        HttpSession sess = req.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser) sess.getAttribute("TPF_USER");

        // Upper-casing lets the command match regardless of the case it arrived in, so "tbl" also
        // selects the TBL branch.
        String cmd = Str.uc(ctx.getS("TPF_XPAR1"));
        
        switch (cmd) {
            case "TBL":
                String db = SQL.selectScalare(c, "SELECT DATABASE()");
                ctx.putS("INNODB_tbl_current_transactions", htmlProcessList(c, dec,db));        
                ctx.putS("INNODB_tbl_blockers", htmlBlockers(c, dec));        
                // Only this branch sets SYS_DESTINAZIONE to "TBL"; every other command clears it
                // to an empty string.
                ctx.putS("SYS_DESTINAZIONE", "TBL");
                break;
                
            default:
                ctx.putS("SYS_DESTINAZIONE", "");
                break;
        }
    }

    /**
     * Lists open InnoDB transactions, each joined to the server thread running it, with age in
     * seconds from start to now, oldest first. The WHERE on p.db keeps only rows whose thread is
     * using the given schema.
     */
    private LTitledTable processlist(Connection c, String db) throws TechException {
        return SQL.selectLtt(c,
                "SELECT \n"
                + "    t.trx_id,\n"
                + "    t.trx_state,\n"
                + "    t.trx_started,\n"
                + "    TIMESTAMPDIFF(SECOND, t.trx_started, NOW()) as age_seconds,\n"
                + "    p.user,\n"
                + "    p.host,\n"
                + "    p.db,\n"
                + "    p.command,\n"
                + "    p.time,\n"
                + "    t.trx_query,\n"
                + "    p.info as current_statement\n"
                + "  FROM information_schema.INNODB_TRX t\n"
                + "  LEFT JOIN information_schema.PROCESSLIST p ON p.id = t.trx_mysql_thread_id\n"
                + " WHERE p.db = " + SQL.qq(db) + " ORDER BY t.trx_started");
    }

    /**
     * The third argument of each withCol picks the query column. Keys 4 to 7 read columns 7 to 10,
     * so user, host and db (columns 4 to 6) are fetched but not shown.
     */
    private SmartTable tableProcessList(LDecoder dec, LTitledTable ltt) {
        SmartTable st = new SmartTable("processList", ltt);
        st.setDecoder(dec);
       
        st.withCol("0", "Trx Id", 0, "50", numCol, null);
        st.withCol("1", "Trx State", 1, "50", textCol, null);
        st.withCol("2", "Trx Started", 2, "50", textCol, null);
        st.withCol("3", "Age (sec)", 3, "50", numCol, null);
        st.withCol("4", "Cmd", 7, "50", textCol, null);
        st.withCol("5", "Time", 8, "50", numCol, null);
        st.withCol("6", "Trx Query", 9, "150", textCol, null);
        st.withCol("7", "Statement", 10, "150", textCol, null);
        
        st.withTableClass("inspector-table qm-table Q-table qm-table-withborder");
        return st;
    }

    /**
     * Any exception, whether from the query or from rendering, becomes an HTML message naming the
     * schema instead of propagating.
     */
    private String htmlProcessList(Connection c, LDecoder dec, String db) {
        try {
            return tableProcessList(dec, processlist(c, db)).render();
        } catch (Exception ex) {
            return errorMsg("processlist for '" + db + "'", ex);
        }
    }

    /**
     * Pairs each lock wait with its waiting transaction r and its blocking transaction b. The
     * inner joins drop any wait whose transactions are no longer listed in INNODB_TRX.
     */
    private LTitledTable blockers(Connection c) throws TechException {
        return SQL.selectLtt(c,
                "SELECT \n"
                + "    r.trx_id as waiting_trx_id,\n"
                + "    r.trx_mysql_thread_id as waiting_thread,\n"
                + "    r.trx_query as waiting_query,\n"
                + "    b.trx_id as blocking_trx_id,\n"
                + "    b.trx_mysql_thread_id as blocking_thread,\n"
                + "    b.trx_query as blocking_query\n"
                + "FROM information_schema.INNODB_LOCK_WAITS w\n"
                + "INNER JOIN information_schema.INNODB_TRX b ON b.trx_id = w.blocking_trx_id\n"
                + "INNER JOIN information_schema.INNODB_TRX r ON r.trx_id = w.requesting_trx_id"); 
    }

    /**
     * Only the ids and queries of both sides are shown; the thread columns 1 and 4 are left out.
     */
    private SmartTable tableBlockers(LDecoder dec, LTitledTable ltt) {
        SmartTable st = new SmartTable("blockers", ltt);
        st.setDecoder(dec);
        
        st.withCol("0", "Waiting Trx Id", 0, "50", numCol, null);
        st.withCol("2", "Waiting Query", 2, "250", textCol, null);
        st.withCol("3", "Blocking Trx Id", 3, "50", numCol, null);
        st.withCol("5", "Blocking Query", 5, "250", textCol, null);
       
        st.withTableClass("inspector-table qm-table Q-table qm-table-withborder");
        return st;
    }

    private String htmlBlockers(Connection c, LDecoder dec) {
        try {
            return tableBlockers(dec, blockers(c)).render();
        } catch (Exception ex) {
            return errorMsg("Blockers", ex);
        }
    }

    /**
     * Always logs the full exception, then returns one of two fixed messages. A message containing
     * "access denied" in any case, such as a missing PROCESS grant, gets the privilege note;
     * anything else points to the server logs.
     */
    private String errorMsg(String msg, Exception ex) {
        logger.error("When computing {} ", msg, ex);
        if (Str.lc(ex.toString()).contains("access denied")) {
            return "<div><i>The current user does not have <pre>PROCESS</pre> privileges, so this information cannot be displayed</i></div>";
        } else {
            return "<div>Error: see server logs for details.</div>";
        }
    }

}
