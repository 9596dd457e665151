/*
 * Provides a paged editor for AMO lists that belong to one queue. doRun reads the context, decoder
 * and user from the session, records the queue chosen by the caller, and hands off to
 * doRunExternal. doRunExternal installs the environment and lets the base class dispatch the verb,
 * which calls back into the PT* hooks here. Those hooks list the queue's lists, reject duplicate
 * names, preset defaults for new lists and call the outbound manager after a save. The queue id is
 * kept in the shared LContext, so it must be set before listing, validating or creating a list,
 * otherwise getDependentId throws.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.ListState;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptAmoLists extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
    //
    // Definition of pt (for backend transactor/db handling)
    // ---------------------------------------------------------------------------------------- 
    final static Logger logger = LoggerFactory.getLogger(ptAmoLists.class);
    public static final String TRANSACTION_PREFIX = "qm_cfg2_amo_lists";
    public static final String CONTEXT_PREFIX = "TABAMO_LISTS";
    /**
     * Context keys that hold the queue chosen on entry across later requests; they share
     * CONTEXT_PREFIX with the record fields.
     */
    public static final String DEPENDENT_QUEUE_ID = CONTEXT_PREFIX + "__depOnQueueId";
    public static final String DEPENDENT_QUEUE_NAME = CONTEXT_PREFIX + "__depOnQueueName";
    /**
     * Each row holds a sort key, then its ascending and its descending ORDER BY clause; the only
     * key is amo_list_id.
     */
    public static final String SORTINGS[][] = { 
                { "amo_list_id","ORDER BY amo_list_id ASC", "ORDER BY amo_list_id DESC" }
            };
    
    /**
     * Binds the transactor to the amo_lists table keyed by amo_list_id, with record fields kept in
     * the context under CONTEXT_PREFIX, as the PT* hooks read them.
     */
    public ptAmoLists() {
        /**
         * Sets up the transactor.
         * 
         * - RECORDS_PER_PAGE is the number of recs to display per page in List display
         * 
         */
        PTSetup( KA.TABELLA_AMO_LISTS,
                 CONTEXT_PREFIX,
                 "amo_list_id",
                 "amo_lists"
                 , 30 /* RECORDS_PER_PAGE */
                 ,  SORTINGS );   
          
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection qmDb) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser oU = (LUser) session.getAttribute("TPF_USER");
        
        // check if we came from the queue selector...
        if (oC.getI("TPF_XPAR1") >0 && oC.getS("TPF_VERBO").equals(ptAmoLists.TRANSACTION_PREFIX+"_list"))
        {
            // Resolve the name of the queue
            oC.putI(DEPENDENT_QUEUE_ID, oC.getI("TPF_XPAR1"));
            // The display name is looked up by queue id in the DATI_code table held in the
            // context, rather than by a database query.
            oC.putS(DEPENDENT_QUEUE_NAME, FA.decodificaDaLTable(Str.s(oC.getI("TPF_XPAR1")), oC.getLt("DATI_code"), 2, 0, true));
        }
        
        doRunExternal(oC, qmDb, oU, oDec, FA.props(application));     
    }
    /**
     * Callable without a servlet request, but DEPENDENT_QUEUE_ID must already be in oC for any
     * verb that lists, validates or creates records.
     */
    public void doRunExternal(LContext oC, Connection qmDb, LUser oU, LDecoder oDec, LProperties oProps) throws TechException, UserException, OptiLockException {
        setupTabelleContesto(qmDb, oC, oDec);
        // The environment must be installed before PTProcessVerb, because the hooks it triggers
        // read pt_oC, pt_conn and pt_oU.
        PTSetEnvironment(oC, qmDb, oU, oDec, oProps);
        PTProcessVerb();
    }
    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                 4281, 
                 4282, 
                 CONTEXT_PREFIX+"_amo_list_id");
    }
    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_AMO");
    }
        
    private void setupTabelleContesto(Connection qmDb, LContext oC, LDecoder oDec) throws TechException {}
    @Override
    public void PTSelectListSql(String querytipo, String param) throws TechException {
        
        int queueId =getDependentId ();
        
        // The left join keeps lists whose last-pull user has no matching user row; for them
        // real_name is null.
        String f = " L.amo_list_id, L.list_name,  L.weight, L.state, \n"
                 + "       L.dlr_state, L.dlr_numbers_added, L.dlr_numbers_completed, \n"
                 + "       L.dlr_numbers_pulled, L.dlr_last_pull, L.dlr_last_pull_user,\n"
                 + "       U.`real_name` ";
        String t = " from amo_lists L\n"
                + "left join arch_users U on L.dlr_last_pull_user = U.`user_id`\n"
                + "where queue_id = "+queueId;
        String o = "ORDER BY L.amo_list_id ASC";

        // A search adds its condition with AND after the queue filter, so with param "north" the
        // rows must be both in the queue and match "north" on list_name.
        if (querytipo.equalsIgnoreCase("WithQuery") && param.length()>0) {
            PTSetPagedQuery("Restriction: "+param,f , t + " AND " + SQL.smartLikeFields(new String[] { "L.list_name" }, param) , o);
        } else {
            PTSetPagedQuery("", f , t, o);
        }
    }

    /**
     * A value of 0 is treated as "no queue chosen" and stops the operation with
     * IllegalArgumentException.
     */
    private int getDependentId() {
        int queueId = pt_oC.getI(DEPENDENT_QUEUE_ID);
        if(queueId == 0 ) {
            throw new IllegalArgumentException ("You must specify an AMO campaign on "+DEPENDENT_QUEUE_ID);
        }
        return queueId;
    }
    
    /**
     * Returns nome_coda from code_possibili for the given queue id.
     */
    private String getDependentQueueName(int queueId) throws TechException {
        return SQL.selectScalare(pt_conn, "SELECT nome_coda\n"
                + "from code_possibili\n"
                + "where id_coda = "+queueId);
   }
    
    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {        
        return lt ;
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        String name = pt_oC.getS(CONTEXT_PREFIX+"_list_name");
        int amo_list_id = pt_oC.getI(CONTEXT_PREFIX+"_amo_list_id");
        // Called only for its check: saving fails when no queue is bound in the context.
        getDependentId ();
        
        // The duplicate check on list_name takes the record's own id along with the name.
        if (isFieldValueAlreadyPresent(amo_list_id, "list_name", name)) {
                throw new UserException(pt_oDec.k("edit_amo_lists_name_present") + ": '" + name + "'");
        }
    }
    
    @Override
    public void PTAfterRecordSaved(int Recid) throws TechException {        
        // Calls numbersAdded for the saved list with a count of 0, so every save of a list goes
        // through the manager without adding numbers.
        AssistedManualOutboundManager.buildWithSyslog(pt_oU).numbersAdded(pt_conn, Recid, 0);
    }

    @Override
    public void PTImproveLoadedRecord(int Recid) throws TechException, UserException {
        // Rereads the whole row to copy the dlr_* fields into the context as strings; if no row is
        // found, the context keeps whatever values it had.
        String q = "SELECT * FROM amo_lists WHERE amo_list_id = "+SQL.qq(Recid);
        LTitledTable tt = SQL.selectLtt(pt_conn, q);
        if(tt.numRows()>0) {
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_state", tt.getS(0, "dlr_state"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_can_reserve", tt.getS(0, "dlr_can_reserve"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_numbers_added", tt.getS(0, "dlr_numbers_added"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_numbers_completed", tt.getS(0, "dlr_numbers_completed"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_numbers_pulled", tt.getS(0, "dlr_numbers_pulled"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_last_pull", tt.getS(0, "dlr_last_pull"));
            pt_oC.putS(CONTEXT_PREFIX+"_dlr_last_pull_user", tt.getS(0, "dlr_last_pull_user"));
        }        
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        // A new list gets the current queue, state OPEN and weight 10.
        pt_oC.putI(CONTEXT_PREFIX+"_queue_id", getDependentId());
        pt_oC.putS(CONTEXT_PREFIX+"_state", Str.s(ListState.OPEN));
        pt_oC.putI(CONTEXT_PREFIX+"_weight", 10);
    }

    @Override
    public void PTCloneThisRecord(int oldRecid) throws TechException, UserException {
        // Adjusts the copy's list_name, which PTValidateRecord requires to be unique.
        fixNewRecordName("list_name");
    }
    
    @Override
    public void PTRecordJustCloned(int oldRecid, int newRecid)
            throws TechException {
        super.PTRecordJustCloned(oldRecid, newRecid);
        
    }
}
