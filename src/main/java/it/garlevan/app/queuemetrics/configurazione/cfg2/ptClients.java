package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paged editor for the qm_clients table, keyed on "id", with fields under the "TABCLIENTS" prefix
 * and pages of 30 rows.
 */
public class ptClients extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    static final Logger logger =
            LoggerFactory.getLogger(ptClients.class);
    
    /**
     * Each row maps a sort code to its ascending and descending ORDER BY clause; "key" and "xref"
     * sort on security_key and external_ref.
     */
    public static final String [][] SORTINGS = {
        {"name",    "ORDER BY name ASC", "ORDER BY name DESC"},
        {"contact", "ORDER BY contact ASC", "ORDER BY contact DESC"},
        {"email",   "ORDER BY email ASC", "ORDER BY email DESC"},
        
        {"key",     "ORDER BY security_key ASC", "ORDER BY security_key DESC"},
        {"xref",    "ORDER BY external_ref ASC", "ORDER BY external_ref DESC"},
        
        {"status",  "ORDER BY status ASC", "ORDER BY status DESC"},
    };
    
    public ptClients() {
        PTSetup(KA.TABELLA_CLIENTS, "TABCLIENTS", "id", "qm_clients", 30, SORTINGS);
    }
    
    /** Execute the verb */
    public void doRun(HttpServletRequest request, ServletContext context, Connection con) throws UserException, OptiLockException, TechException {
        // The context, decoder and user are read from session attributes, so they must already be
        // set up in this session.
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder deco = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser luser = (LUser) session.getAttribute("TPF_USER");

        doRunExternal(ctx, con, luser, deco, FA.props(context));
    }
    
    /** Execute the verb */
    public void doRunExternal(LContext ctx, Connection con, LUser luser, LDecoder deco, LProperties props) throws TechException, UserException, OptiLockException {
        
        setupTabelleContesto(con, ctx, deco);

        //  inizializza l'ambiente
        PTSetEnvironment(ctx, con, luser, deco, props);

        //  0. the work is delegated to the "verb"
        //  invoke it
        PTProcessVerb();

    }

    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                4261, 
                4262, 
                "TABCLIENTS_id");
    }

    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CLIENTS_EDIT");
    }
    
    /** Carica le tabelle per il CRUD locale */
    private void setupTabelleContesto(Connection con, LContext ctx, LDecoder dec) throws TechException {
    }

    public void PTSelectListSql(String vista, String query) throws TechException {

        // The status decoding must be loaded here, because PTImproveResultLtable decodes through
        // "record_status_icon" for every row.
        pt_oDec.doLoadVista("record_status_icon", "record_status.txt", 0, 2);

        
        String selectFields =
                "id, " +
                "name, " +
                "contact, " +
                "email, " +
                "security_key, " +
                "status, " +
                "'' as decoded_status, " +
                "external_ref";

        String orderBy = "ORDER BY name ASC";

        // A restriction applies only in the "WithQuery" view with a non-empty query; otherwise
        // every client is listed, ordered by name.
        if (vista.equalsIgnoreCase("WithQuery") && query.length() > 0) {
            PTSetPagedQuery("Restriction: " + query,
                    selectFields,
                    " FROM qm_clients " +
                    " WHERE " + SQL.smartLikeFields(
                        new String[] {
                            "name",
                            "contact",
                            "external_ref",
                            "security_key",
                            "email" }, query),
                    orderBy);
        } else {
            PTSetPagedQuery("", 
                    selectFields,
                    " FROM qm_clients ", 
                    orderBy);
        }
    }

    /** Improve the results fetched from the database.
     *  
     * @param lt LTable with the data read from the DB. Data is as read from the DB
     * @return the changed lt
     */
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        // Column indexes follow selectFields: 5 is status and 6 is decoded_status, so reordering
        // the select list breaks this loop.
        for (int i = 0; i < lt.numRows(); i++) {
            String stato = lt.getS(i, 5);
            lt.putS(i, 6, pt_oDec.decode("record_status_icon", stato));
        }
        return lt;
    }

    /** validate the record that's about to be added/updated in the storage */
    public void PTValidateRecord() throws TechException, UserException {
        
        String name = pt_oC.getS("TABCLIENTS_name");
        String external_ref = pt_oC.getS("TABCLIENTS_external_ref");
        int id = pt_oC.getI("TABCLIENTS_id");

        // Names must be unique; the current id is passed so that saving a record under its own
        // name does not count as a duplicate.
        if ( isFieldValueAlreadyPresent(id, "name", name)) {
            throw new UserException( pt_oDec.k("edit_clients_name_present") + ": '" + name + "'");
        }

        
        // The merge id is read and written back unchanged, so the value held in the context is the
        // one getI returns.
        int merge = pt_oC.getI("TABCLIENTS_merge_id");
        pt_oC.putI("TABCLIENTS_merge_id", merge);

        // The external reference is checked and may be replaced, such as by a freshly generated
        // code on a new record, so the context is updated with the returned value.
        String new_xref = ptClients.checkThatXrefIsValid(pt_conn, pt_oDec, "qm_clients", "K", id, external_ref);
        pt_oC.putS("TABCLIENTS_external_ref", new_xref);
    }

    public void PTAfterRecordSaved(int id) throws TechException {
        //  do nothing
    }
    
    /** Improve the currently loaded record. The record is already
     * loaded into the TABELLA_CONTESTO, so it can be changed if needed.
     */
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // load up the list of the cases using this client
        LTable lt = Cases.loadCasesForClient(pt_conn, id, 50);
        // Up to 50 cases using this client are loaded and shown with the record.
        pt_oC.putLt("TABCLIENTS.ltUsedByCases", lt);
    }

    public void PTSetEmptyRecord() throws TechException {
    }
    
    /** Change the lookup (k1,k1) of a record cloned by the user */
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        //  store the new value of the unique index
        fixNewRecordName("name");
        // We pick the next unused client code available in the system
        pt_oC.putS("TABCLIENTS_external_ref", 
            ptClients.getNextUnusedClientCode(pt_conn)
        );
    }
    
    /** Change the lookup (k1,k1) of a record cloned by the user */
    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
    }
    
    /** Assert if a record can be deleted. If not, an UserException is thrown.
     */
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        // A client still referenced by any case cannot be deleted.
        if (Cases.areThereCasesForClient(pt_conn, id)) {
            throw new UserException( pt_oDec.k("edit_clients_client_in_use"));
        }
    }
     
    /**
     * Returns the external reference to store for record id in table. id 0 means a new record: an
     * empty xref then gets the next unused code for qualifier, and a non-empty one must not exist
     * yet. For an existing record the xref is required, and may only match a row with the same id.
     */
    public static String checkThatXrefIsValid(Connection con, LDecoder deco, String table, String qualifier, int id, String xref) 
            throws UserException, TechException {
        // The format check runs first, so an invalid xref is rejected before any lookup or code
        // generation.
        if (!Clients.isXrefNameValid(xref)) {
            throw new UserException(deco.k("edit_clients_xref_not_allowed"));
        }
        if (id == 0) {
            if (xref.isEmpty()) {
                return Clients.getNextUnusedCode(con, table, qualifier);
            } else {
                if (Clients.xrefExists(con, table, xref)) {
                    throw new UserException(deco.k("edit_clients_xref_already_present"));
                } else {
                    return xref;
                }
            }
            
        } else{
            if (xref.isEmpty()) {
                throw new UserException(deco.k("edit_clients_xref_missing"));
            } else {
                // if the xref is new, it must be not already present
                // if the xref is already present, it must be with the same ID
                int current = Clients.currentXrefId(con, table, xref);
                // A value of 0 or below means no row holds this xref; a match on the same id is
                // the record keeping its own xref.
                if (current > 0 && current != id ) {
                    throw new UserException(deco.k("edit_clients_xref_already_present"));
                }
                return xref;
            }
        }
    }
    
    /**
     * Clients use the "K" qualifier on qm_clients, matching the call in PTValidateRecord.
     */
    public static String getNextUnusedClientCode(Connection con) throws TechException {
        return Clients.getNextUnusedCode(con, "qm_clients", "K");
    }
    
}
