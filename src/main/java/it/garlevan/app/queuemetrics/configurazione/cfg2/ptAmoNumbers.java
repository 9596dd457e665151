/*
 * Provides a paged editor for the numbers of one AMO list, built like the list editor but bound to
 * a list id instead of a queue. doRunExternal snapshots the amo_number_id in the context before
 * the verb runs. PTAfterRecordSaved then uses that snapshot to tell a new number from an edit, and
 * reports only new numbers to the outbound manager. When listing, PTSelectListSql also loads the
 * list with its queue into the context under DEPENDENT_LIST_INFO so that links can be built from
 * it. The list id must be in the context before listing, creating or cloning a number.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;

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

public class ptAmoNumbers extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
    //
    // Definition of pt (for backend transactor/db handling)
    // ---------------------------------------------------------------------------------------- 
    final static Logger logger = LoggerFactory.getLogger(ptAmoNumbers.class);
    public static final String TRANSACTION_PREFIX = "qm_cfg2_amo_numbers";
    public static final String CONTEXT_PREFIX = "TABAMO_NUMBERS";
    /**
     * Context keys for the bound list id and for the one-row table describing that list and its
     * queue.
     */
    public static final String DEPENDENT_LIST_ID = CONTEXT_PREFIX + "__depOnListId";
    public static final String DEPENDENT_LIST_INFO = CONTEXT_PREFIX + "__depOnList_ltInfo";
    /**
     * One sort key, "id", which orders by amo_number_id.
     */
    public static final String SORTINGS[][] = { 
                { "id","ORDER BY amo_number_id ASC", "ORDER BY amo_number_id DESC" }
            };
       
    /**
     * Per-run state: holds the record id as a string, empty when the record had no id, and is read
     * again after the save.
     */
    String amoNUmberIdBeforeSaving = ""; // to check if we are editing or adding a number
    
    public ptAmoNumbers() {
        /**
         * Sets up the transactor.
         * 
         * - RECORDS_PER_PAGE is the number of recs to display per page in List display
         * 
         */
        PTSetup( KA.TABELLA_AMO_NUMBERS,
                 CONTEXT_PREFIX,
                 "amo_number_id", 
                 "amo_numbers"
                 , 30 /* RECORDS_PER_PAGE */
                 ,  SORTINGS );
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection qmDb) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser oU = (LUser) session.getAttribute("TPF_USER");
        
        String verbo = oC.getS("TPF_VERBO");
        
        // check if we came from the list selector...
        if (oC.getI("TPF_XPAR1") >0 && verbo.equals(ptAmoNumbers.TRANSACTION_PREFIX+"_list"))
        {
            // Remember the id of the list
            oC.putI(DEPENDENT_LIST_ID, oC.getI("TPF_XPAR1"));
        }
        
        doRunExternal(oC, qmDb, oU, oDec, FA.props(application));     
    }
    public void doRunExternal(LContext oC, Connection qmDb, LUser oU, LDecoder oDec, LProperties oProps) throws TechException, UserException, OptiLockException {
        setupTabelleContesto(qmDb, oC, oDec);
        PTSetEnvironment(oC, qmDb, oU, oDec, oProps);
        
        // remember current number id
        amoNUmberIdBeforeSaving = oC.getS(CONTEXT_PREFIX+"_amo_number_id");
        
        PTProcessVerb();
    }
    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                 4291, 
                 4292, 
                 CONTEXT_PREFIX+"_amo_number_id");
    }
    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_AMO");
    }
        
    private void setupTabelleContesto(Connection qmDb, LContext oC, LDecoder oDec) throws TechException {}
    
    /**
     * Joins the list to its queue and requires exactly one row; zero rows means the list or its
     * queue row is missing, and the query text for listId is logged with a dump before
     * IllegalArgumentException is thrown.
     */
    public LTitledTable dependsOnList(int listId) throws TechException{
        LTitledTable tt = SQL.selectLtt(pt_conn, "SELECT L.`amo_list_id`, L.`list_name`, C.`id_coda`, C.`nome_coda`\n"
                + "FROM amo_lists L\n"
                + "JOIN code_possibili C ON L.queue_id = C.`id_coda`\n"
                + "WHERE L.`amo_list_id`= "+listId);
        if(tt.numRows() !=1) {
            logger.error("Cannot load AMO list/campaign with list id #"+listId+" - got: "+tt.microdump());
            throw new IllegalArgumentException ("Expecting 1 row for amo list = "+listId);
        }
        return tt;
    }
    
    private int getDependentId() {
        int listId = pt_oC.getI(DEPENDENT_LIST_ID);
        if(listId == 0 ) {
            throw new IllegalArgumentException ("You must specify an AMO campaign on "+DEPENDENT_LIST_ID);
        }
        return listId;
    }
    
    @Override
    public void PTSelectListSql(String querytipo, String param) throws TechException {
        
        int listId =getDependentId ();
        
        // save the list parameters so we can create links with it
        pt_oC.putLt(DEPENDENT_LIST_INFO, dependsOnList(listId));
       
        String f = " N.amo_number_id, N.number, N.attributes, N.valid_from, N.state, N.retry_no ";
        // Numbers are restricted to the bound list; a search adds an AND clause after this filter.
        String t = " from amo_numbers N where N.amo_list_id = "+listId;
        String o = "ORDER BY N.amo_number_id ASC";

        if (querytipo.equalsIgnoreCase("WithQuery") && param.length()>0) {
            // The search also covers current_uid, which is not among the displayed columns.
            String s_f = t + " AND " + SQL.smartLikeFields(new String[] { "N.number", "N.attributes", "N.current_uid" }, param);
            PTSetPagedQuery("Restriction: "+param,f , s_f, o);
        } else {
            PTSetPagedQuery("", f , t ,o);
        }
        
        
    }

    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {        
        return lt ;
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        
        String number = pt_oC.getS(CONTEXT_PREFIX+"_number");
        // Empty number is the only rejection; duplicate numbers in a list are accepted.
        if(number.isEmpty()){
            throw new UserException("Number cannot be empty");
        }
    }
    
    @Override
    public void PTAfterRecordSaved(int Recid) throws TechException {
        AssistedManualOutboundManager al = AssistedManualOutboundManager.buildWithSyslog(pt_oU);
        // The list id comes from the saved record's field, not from DEPENDENT_LIST_ID.
        int listId = pt_oC.getI(CONTEXT_PREFIX+"_amo_list_id");
        
        // Example: adding a number leaves the snapshot "", so numbersAdded(list, 1) runs; editing
        // number 57 leaves "57", and no count change is sent.
        if(Str.isEmpty(amoNUmberIdBeforeSaving)) {
            // no number id before saving: it is a new number
            al.numbersAdded(pt_conn, listId, 1);
        }
    }

    @Override
    public void PTImproveLoadedRecord(int Recid) throws TechException, UserException {
        
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        pt_oC.putI(CONTEXT_PREFIX+"_amo_list_id", getDependentId());
        pt_oC.putS(CONTEXT_PREFIX+"_state", Str.s(NumberState.TODO));
    }

    @Override
    public void PTCloneThisRecord(int oldRecid) throws TechException, UserException {
        pt_oC.putI(CONTEXT_PREFIX+"_retry_no", 0);
        pt_oC.putS(CONTEXT_PREFIX+"_current_uid", "");
        pt_oC.putS(CONTEXT_PREFIX+"_previous_retries", "");
        pt_oC.putI(CONTEXT_PREFIX+"_amo_list_id", getDependentId());
        pt_oC.putS(CONTEXT_PREFIX+"_state", Str.s(NumberState.TODO));
    }
    
    @Override
    public void PTRecordJustCloned(int oldRecid, int newRecid)
            throws TechException {    
    }
}
