package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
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

/**
 * Class to provide the update, insert, delete operations for the
 * broadcast_msg table
 */
public class ptBroadcastMsg extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Defines the sortings available. A sorting here is defined by an ID, and then
     * the SQL definition for ASC and DESC. Simple, direct, flexibile
     */
    public static final String SORTINGS[][] = {
        {"agc", "ORDER BY nome_agente ASC", "ORDER BY nome_agente DESC"},
        {"agd", "ORDER BY descr_agente ASC", "ORDER BY descr_agente DESC"},
        {"ter", "ORDER BY current_terminal ASC", "ORDER BY current_terminal DESC"},
        {"vnc", "ORDER BY vnc_url ASC", "ORDER BY vnc_url DESC"},
        {"sup", "ORDER BY arch_users.login ASC", "ORDER BY arch_users.login DESC"},
        {"loc", "ORDER BY locations.loc_name ASC", "ORDER BY locations.loc_name DESC"}
    };

    /** Default contructor */
    public ptBroadcastMsg() {
        super();
        // The key column is id_msg, which matches the context field TABBROADCAST_MSG_id_msg
        // cleared after each request.
        PTSetup(KA.TABELLA_BROADCAST_MSG, "TABBROADCAST_MSG", "id_msg", "broadcast_msg", 30, SORTINGS);
    }

    /**
     * Process the request
     * @param req the servlet request
     * @param ctx the servlet context
     * @param conn the Connection (JDBC)
     * @throws UserException user related exception to catch
     * @throws OptiLockException optimistic locking exception to catch
     * @throws TechException technical exception to catch
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext __ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder __p = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser usr = (LUser) session.getAttribute("TPF_USER");

        // invoca il metodo della superclasse che setta i parametri della PT
        // nell'oggetto pt_...
        LProperties props = FA.props(ctx);
        // This must run before defineLists and PTProcessVerb, because both read pt_conn, pt_oU and
        // pt_oC, which it sets up.
        PTSetEnvironment(__ctx, conn, usr, __p, props);

        // Crea le liste dei valori in siti
        if (!__ctx.defined("TABBROADCAST_MSG__defined_lists")) {
            // The marker written at the end of defineLists keeps the queue list from being rebuilt
            // on later requests in the same session.
            defineLists();
        }

        // processa il verbo
        PTProcessVerb();

        // azzera i campi
        __ctx.putS("TABBROADCAST_MSG_id_msg", "");
        // The form fields are blanked after the verb runs, so the next request starts from an
        // empty form.
        __ctx.putS("TABBROADCAST_MSG_testo_msg", "");
        __ctx.putS("TABBROADCAST_MSG_tst_msg", "");
        __ctx.putS("TABBROADCAST_MSG_by_queue", "");
        __ctx.putS("TABBROADCAST_MSG_by_id_location", "");
        __ctx.putS("TABBROADCAST_MSG_by_id_supervisor_xx", "");
        __ctx.putS("TABBROADCAST_MSG_for_everyone", "");
    }

    /**
     * Get the logging configuration
     * @return the logging info for edits and inserts of broadcast messages
     */
    @Override
    public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
        // The id field named here ties each logged insert or edit to the record it changed.
        return CacheAwarePagedTransactor.EditorLoggingInfo.build(
                4031,
                4032,
                "TABBROADCAST_MSG_id_msg");
    }

    /**
     * Predefine the lists of values
     * @throws TechException technical exception editor error
     */
    private void defineLists() throws TechException {
        // prepara le code
        LTable lt = new LTable();

        // Row 0 is the "-" choice with an empty value, so the queue dropdown always offers "no
        // queue".
        lt.putS(0, 0, "-");
        lt.putS(0, 1, "");

        // Queue definitions containing *, | or ? are left out, so only plain queue compositions
        // can be chosen.
        LTable __qel = SQL.selectLt(pt_conn, "" +
                "SELECT nome_coda, composizione_coda, visibility_key " +
                "  FROM `code_possibili` " +
                " WHERE composizione_coda NOT LIKE '%*%' " +
                "   AND composizione_coda NOT LIKE '%|%' " +
                "   AND composizione_coda NOT LIKE '%?%' ");
        for (int i=0; i<__qel.numRows(); i++) {
            String k = __qel.getS(i, 2);
            // A queue is listed only if the current user holds its visibility key.
            if (pt_oU.hasKey(k)) {
                lt.addLtRow(__qel, i);
            }
        }

        // metti le code in context
        pt_oC.putLt("TABBROADCAST_MSG__list_code", lt);

        // prevent this from being executed more than once
        pt_oC.putS("TABBROADCAST_MSG__defined_lists", "1");
    }

    /**
     * Select a list of records. See inside the paged administration tags:
     * the find mode has some kind (report only) hidden fields used by
     * the front-end to propose sortings
     * @param _sortKey the sorting to use
     * @param _searchFld the field to search
     * @throws TechException technical exception coming from the editor
     */
    @Override
    public void PTSelectListSql(String _sortKey, String _searchFld) throws TechException {
        // The list is always ordered by message time, newest first. UNIX_TIMESTAMP returns the
        // time in seconds.
        PTSetPagedQuery(
                "No restriction ",
                " BM.id_msg, UNIX_TIMESTAMP(BM.tst_msg), BM.testo_msg, BM.by_queue, BM.by_id_supervisor,  BM.by_id_location, BM.sys_user_creazione, LO.loc_name, U.real_name, BM.for_everyone, BM.for_agentid, A.real_name ",
                " FROM broadcast_msg as BM  LEFT JOIN locations as LO ON BM.by_id_location = LO.id_location  LEFT JOIN arch_users as U ON BM.sys_user_creazione = U.user_id  LEFT JOIN arch_users as A ON BM.for_agentid = A.user_id ",
                "ORDER BY BM.tst_msg DESC");
    }

    /**
     * Validate the editing form before saving. Throw an exception
     * if the record I'm going to save is not valid
     * @throws TechException technical exception
     * @throws UserException error validating the record
     */
    @Override
    public void PTValidateRecord() throws TechException, UserException {

        String msg = pt_oC.getS("TABBROADCAST_MSG_testo_msg");
        String queue = pt_oC.getS("TABBROADCAST_MSG_by_queue");
        int location = pt_oC.getI("TABBROADCAST_MSG_by_id_location");
        int supervisor = pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor_xx");
        // getI is used for the flags and ids, so a value of 0 means not set.
        int forEveryone = pt_oC.getI("TABBROADCAST_MSG_for_everyone");
        int forAgentId = pt_oC.getI("TABBROADCAST_MSG_for_agentid");


        // Verify that some message has been written.
        if (msg.length() == 0) {
            // An empty text is rejected before any of the target checks below.
            throw new UserException("Please enter a message");
        }

        // Verify that there is a queue specified or some location or a broadcast string
        // that the supervisor must be informed about.
        if ((queue.length() == 0) && (location == 0) && (supervisor==0) && (forEveryone==0) && (forAgentId==0)) {
            // At least one target must be set: a queue, a location, the supervisor flag, everyone,
            // or an agent id.
            throw new UserException("Please enter a queue, location or agent.");
        }

        // store the supervisor ID (from the xmlrpc field, or else the current user)
        // into the field used by the DB
        if (supervisor == 0) {
            // The _xx field is only a 0/1 flag from the form. The column itself stores 0 when no
            // supervisor is chosen.
            pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor", 0);
        } else {
            int _sup = pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor_xmlrpc");
            if (_sup == 0) {
                // When the xmlrpc field gives no supervisor, the user saving the record is stored
                // instead.
                _sup = pt_oU.getNumericUserId();
            }
            pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor", _sup);
        }

        // Add the sysdate
        if (pt_oC.getS("TABBROADCAST_MSG_tst_msg").length() == 0) {
            // The timestamp is filled in only when empty, so an edited record keeps its original
            // time.
            pt_oC.putS("TABBROADCAST_MSG_tst_msg", U.gtDataOdierna("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Improve a loaded record. The only thing I want to do is setting
     * the correct value of the selected supervisor: if zero, then it's none
     * @param _src the loaded record
     * @throws TechException technical exception form the editor
     * @throws UserException user exception from the editor 
     */
    @Override
    public void PTImproveLoadedRecord(int _src) throws TechException, UserException {

        // Turns the stored supervisor id back into the form flag. Ids of zero or below count as no
        // supervisor.
        if (pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor") > 0) {
            pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 1);
        } else {
            pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 0);
        }

    }

    /**
     * Set the supervisor to NONE
     * @throws TechException technical exception (editor)
     */
    @Override
    public void PTSetEmptyRecord() throws TechException {
        // New records start with the supervisor flag off.
        pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 0);
    }
}
