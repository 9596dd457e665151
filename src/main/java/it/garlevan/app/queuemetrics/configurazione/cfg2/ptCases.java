/*
 * Backs a paged list-and-edit screen for cases stored in qm_cases. doRun takes the context,
 * decoder and user from the HTTP session and hands them to doRunExternal, which sets up the
 * environment and lets PTProcessVerb call the PT* hooks below. The list query joins each case to
 * its client, so the client name can be searched and sorted on. Loading a record puts its notes
 * and the selectable clients into pt_oC for the editor. Validation checks the title and normalises
 * the external reference before saving.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.qap.dataStructures.ItemNote;
import ch.garlevan.app.queuemetrics.qap.dataStructures.ItemNotes;
import ch.garlevan.app.queuemetrics.qap.dataStructures.LinkedTo;
import ch.garlevan.app.queuemetrics.qap.dataStructures.RowStatus;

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

public class ptCases extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    static final Logger logger = LoggerFactory.getLogger(ptCases.class);

    /**
     * Each row pairs a sort key with its ascending and descending ORDER BY clause. Every key
     * except id uses the C or K alias, and those aliases exist only in the joined query built by
     * PTSelectListSql.
     */
    public static final String[][] SORTINGS = {
        {"id", "ORDER BY id ASC", "ORDER BY id DESC"},
        {"contact", "ORDER BY C.contact ASC", "ORDER BY C.contact DESC"},
        {"title", "ORDER BY C.title ASC", "ORDER BY C.title DESC"},
        {"key", "ORDER BY C.security_key ASC", "ORDER BY C.security_key DESC"},
        {"xref", "ORDER BY C.external_ref ASC", "ORDER BY C.external_ref DESC"},
        {"status", "ORDER BY C.status ASC", "ORDER BY C.status DESC"},
        {"client", "ORDER BY K.name ASC", "ORDER BY K.name DESC"},
    };

    public ptCases() {
        // Binds this editor to qm_cases with id as the key column, and sets TABCASES as the prefix
        // of every pt_oC field name used below.
        PTSetup(
                KA.TABELLA_CASES,
                "TABCASES",
                "id",
                "qm_cases",
                30,
                SORTINGS
        );
    }

    @Override
    public void doRun(HttpServletRequest request,
            ServletContext context,
            Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession ss = request.getSession();
        LContext ctx = (LContext) ss.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) ss.getAttribute("TPF_DECODER");
        LUser usr = (LUser) ss.getAttribute("TPF_USER");
        LProperties props = FA.props(context);
        doRunExternal(ctx, conn, usr, dec, props);
    }

    /**
     * Lets callers without an HTTP request run the editor. PTSetEnvironment receives the
     * connection, decoder and user that the hooks later read through pt_conn, pt_oDec and pt_oU,
     * so it must run before PTProcessVerb.
     */
    public void doRunExternal(LContext ctx,
            Connection conn,
            LUser usr, LDecoder dec, LProperties propsAS) throws TechException, UserException, OptiLockException {
        setupTabelleContesto(conn, ctx, dec);
        PTSetEnvironment(ctx, conn, usr, dec, propsAS);
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                4271, 4272, "TABCASES_id");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CASES_EDIT");
    }

    private void setupTabelleContesto(Connection conn, LContext ctx, LDecoder dec) throws TechException {
    }

    /**
     * Returns the id and name of every active client, plus any client whose id equals
     * onlyThisClient even if it is not active, sorted by name. PTSetEmptyRecord passes -1 for a
     * new case.
     */
    private LTitledTable clientiSelezionabili(Connection conn, int onlyThisClient) throws TechException {
        String sql = "SELECT id, name FROM qm_clients WHERE ( status = " +
                RowStatus.ACTIVE.dbCode +
                ") or ( id = " + onlyThisClient + ") ORDER BY name ASC";
        return SQL.selectLtt(conn, sql);
    }

    /**
     * Esegue la SELECT per il caricamento della lista
     */
    @Override
    public void PTSelectListSql(String search_mode, String search) throws TechException {
        pt_oDec.doLoadVista("record_status_icon", "record_status.txt", 0, 2);
        // Column positions matter here. Status is column 6 and the empty decoded_status
        // placeholder is column 7, the two indexes PTImproveResultLtable reads and writes.
        String SQLExcerpt1 = "C.id, C.external_ref, C.contact, C.email, C.security_key, K.name, C.status, '' as decoded_status, C.title ";

        String SQLExcerpt3 = "ORDER BY id ASC";

        // Filtering applies only in WithQuery mode with non-empty text. The match also covers
        // K.name, so cases can be found by client name.
        if (search_mode.equalsIgnoreCase("WithQuery") && search.length() > 0) {
            String filtro = SQL.smartLikeFields(
                    new String[] { "C.contact", "C.email", "C.title", "C.external_ref", "C.notes", "C.security_key", "K.name" },
                    search);

            PTSetPagedQuery("Restriction: " + search,
                    SQLExcerpt1,
                    " FROM qm_cases C "
                            + " LEFT JOIN qm_clients K on C.client_id = K.id "
                            + " WHERE " + filtro, SQLExcerpt3);
        } else {
            // The LEFT JOIN keeps cases whose client_id matches no client, showing a null client
            // name.
            PTSetPagedQuery("",
                    SQLExcerpt1,
                    " FROM qm_cases C "  +
                            "  LEFT JOIN qm_clients K on C.client_id = K.id ", SQLExcerpt3);
        }
    }

    /**
     * Consente di aggiungere dati calcolati alla lista, in genere serve per
     * consentire di decodificare un dato tramite join.
     */
    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        // Decodes each row's status through the record_status_icon view loaded in PTSelectListSql
        // and stores the result in the placeholder column.
        for (int i = 0; i < lt.numRows(); i++) {
            String sstatus = lt.getS(i, 6);
            lt.putS(i, 7, pt_oDec.decode("record_status_icon", sstatus));
        }
        return lt;
    }

    /**
     * Esegue un controllo prima di salvare l'oggetto.
     *
     * @throws TechException In caso di errore tecnico
     * @throws UserException In caso di errore dovuto all'utente
     */
    @Override
    public void PTValidateRecord() throws TechException, UserException {
        String title = pt_oC.getS("TABCASES_title");
        String externalRef = pt_oC.getS("TABCASES_external_ref");

        int id = pt_oC.getI("TABCASES_id");

        // Passes this record's id together with the title to the duplicate-title check.
        if (isFieldValueAlreadyPresent(id, "title", title)) {
            throw new UserException(pt_oDec.k("edit_clients_name_present") + ": '" + title + "'");
        }

        // Round-trips merge_id through getI, so the integer form of the submitted value is what
        // gets saved.
        int merge = pt_oC.getI("TABCASES_merge_id");
        pt_oC.putI("TABCASES_merge_id", merge);

        // The value returned by ptClients.checkThatXrefIsValid replaces the submitted external
        // reference.
        externalRef = ptClients.checkThatXrefIsValid(pt_conn, pt_oDec, "qm_cases", "C", id, externalRef);
        pt_oC.putS("TABCASES_external_ref", externalRef);
    }

    /**
     * Consente di eseguire operazioni dopo che il record e' stato registrato.
     * Ad esempio si possono eseguire insert in tabelle "in relazione".
     */
    @Override
    public void PTAfterRecordSaved(int ID) throws TechException {
    }

    /**
     * Consente di eseguire operazioni su un record appena caricato, ad esempio
     * per
     * aggiungere nomi di coppie in tabelle di appoggio o campi calcolati.
     */
    @Override
    public void PTImproveLoadedRecord(int IDRecord) throws TechException, UserException {
        // Builds one row per note linked to this case. Column 0 holds the HTML-escaped author and
        // update time in small text, column 1 the rendered comment and column 2 getRelQ. The
        // editor receives the table as TABCASES.ltTransactions.
        List<ItemNote> notes = ItemNotes.readAll(pt_conn,
        	LinkedTo.CASE,
        	IDRecord, pt_oU);
        LTable lt = new LTable();
        for (ItemNote cc : notes) {
        	// Indexing by the current row count appends the rows in the order readAll returned the
        	// notes.
        	int r = lt.numRows();
        	lt.putS(r, 0, 
                	Str.str(
                			"<small>",
                			Str.safeHtml(cc.getlUpdBy()),
                			"<br>",
                			cc.getlUpdOn(),
                			"</small>"));
        	lt.putS(r, 1, ItemNotes.renderCaseCommentForPtEditor(cc));
            lt.putS(r, 2, cc.getRelQ());
        }
        pt_oC.putLt("TABCASES.ltTransactions", lt);

        pt_oC.putLt("DATI_cases_clients", clientiSelezionabili(pt_conn, IDRecord));
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        pt_oC.putLt("DATI_cases_clients", clientiSelezionabili(pt_conn, -1));
    }

    /**
     * Abilita la clonazione di un record, da come puste le informazioni dovute
     */
    @Override
    public void PTCloneThisRecord(int oldId) throws TechException, UserException {
        // A clone gets a fresh external reference instead of the original's, and its title goes
        // through fixNewRecordName.
        fixNewRecordName("title");
        pt_oC.putS("TABCASES_external_ref", getNextUnusedCaseCode(pt_conn));
    }

    @Override
    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
    }
    
    /**
     * Being static, it needs only a connection to get the next unused case code, with no editor
     * instance.
     */
    public static String getNextUnusedCaseCode(Connection conn) throws TechException {
        return Clients.getNextUnusedCode(conn, "qm_cases", "C");
    }

}
