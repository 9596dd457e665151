/*
 * Backs a paged list-and-edit screen over arch_classes, whose ids are referenced by the classe
 * column of arch_users. doRun stores the servlet context in a field before dispatching through
 * PTProcessVerb, because loading a record later needs that context to read the security key
 * configuration. A per-class user count fills the list and the loaded record, and it also blocks
 * deleting a class that is still in use. Validation, cloning and deletion first refuse users that
 * ptUsers.PolicyRestricted reports as restricted.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptClasses extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(ptClasses.class);

    /**
     * The sort keys nome and des are short names, while the clauses use the real columns
     * nome_classe and des_classe.
     */
    public static final String[][] SORTINGS = {{"nome", "ORDER BY nome_classe ASC", "ORDER BY nome_classe DESC"},
        { "des", "ORDER BY des_classe ASC", "ORDER BY des_classe DESC" },
        {"chiavi", "ORDER BY chiavi ASC", "ORDER BY chiavi DESC"},
    };

	/**
	 * Set on each doRun. If it is still null, PTImproveLoadedRecord skips reading the key
	 * configuration and stores an empty string.
	 */
	private ServletContext context;

    public ptClasses() {
        PTSetup(KA.TABELLA_CLASSES, "TABCLASSES", "id_classe", 
        		"arch_classes", 
        		30,
        		SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ss = request.getSession();
        LContext ctx = (LContext) ss.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) ss.getAttribute("TPF_DECODER");
        LUser usr    = (LUser) ss.getAttribute("TPF_USER");

		this.context = context;
		
		LProperties props = FA.props(context);

        PTSetEnvironment(ctx, conn, usr, dec, props);

        PTProcessVerb();
    }

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4061, 4062, "TABCLASSES_nome_classe");
	}
    
    @Override
    public List<String> requiredSecurityKeys() {
    	return Str.iListOf("USRADMIN");
    }

	/**
	 * In a restricted environment, being admin is not enough
	 * @throws UserException
	 */
	private void assertNotRestrictedAdmin() throws UserException {
		// Called at the start of validation, cloning and deletion. A restricted admin can still
		// list and load classes, but saving, cloning and deleting throw before doing anything.
		if( ptUsers.PolicyRestricted.isRestricted(pt_oU)) {
			throw new UserException(pt_oDec.k("usradmin_restricted_unavailable"));
		}
	}

    /**
     * Esegue la SELECT per il caricamento della lista
     */
    @Override
    public void PTSelectListSql(String search_mode, String search) throws TechException {

        // The constant n_users reserves column 4. PTImproveResultLtable fills it with the user
        // count for the class id in column 0.
        String SQLExcerpt1 = "id_classe, nome_classe, des_classe, chiavi, 0 as n_users ";

        String SQLExcerpt2 = "FROM arch_classes ";
        String SQLExcerpt3 = "ORDER BY nome_classe ASC";

        if (search_mode.equalsIgnoreCase("WithQuery") && search.length() > 0) {
            String sql = SQL.quoteString(search);
            String filtro = " ( nome_classe like '%" + sql + "%' OR des_classe like '%" + sql +
                    "%' OR chiavi like '%" + sql + "%')";

            PTSetPagedQuery("Restriction: " + search,
                    SQLExcerpt1,
                    SQLExcerpt2 + " WHERE " + filtro,
                    SQLExcerpt3);

        } else {
            PTSetPagedQuery("", SQLExcerpt1, SQLExcerpt2 + " ", SQLExcerpt3);
        }
    }

    /**
     * Esegue un controllo prima di salvare l'oggetto.
     *
     * @throws TechException In caso di errore tecnico
     * @throws UserException In caso di errore dovuto all'utente
     */
    @Override
    public void PTValidateRecord() throws TechException, UserException {

    	// Intercept illegal attempts
    	assertNotRestrictedAdmin();
    	
    	// A name made only of spaces counts as empty.
    	String nome = pt_oC.getS("TABCLASSES_nome_classe").trim();
    	if (nome.isEmpty()) {
    		throw new UserException(pt_oDec.k("edit_classes_class_name") + ": " + pt_oDec.k("rt3_insert_valid_value"));
        }

    	int id = pt_oC.getI("TABCLASSES_id_classe");
        if( isFieldValueAlreadyPresent(id, "nome_classe", nome.trim()))
            throw new UserException(pt_oDec.k("edit_clients_name_present") + " '" + nome + "' ");
    }

    /**
     * Consente di aggiungere dati calcolati alla lista, in genere serve per
     * consentire di decodificare un dato tramite join.
     */
    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
    	// Runs one extra count query for each row on the page.
    	for (int i = 0; i < lt.numRows(); i++) {
    		int l = lt.getI(i, 0);
    		int n_users = getNUsersPerClasse(l);
    		lt.putI(i, 4, n_users);
    	}
        return lt;
    }

	/**
     * Consente di eseguire operazioni su un record appena caricato, ad esempio
     * per
     * aggiungere nomi di coppie in tabelle di appoggio o campi calcolati.
     */
    @Override
    public void PTImproveLoadedRecord(int ID) throws TechException, UserException {
    	// If reading the key configuration fails, the error is logged and an empty string is
    	// stored, so loading the record still succeeds.
    	pt_oC.putI("TABCLASSES_opt_n_users", getNUsersPerClasse(ID));
    	String keys = "";

		if( context!=null ) {
			try {
				keys = SecKeyConfigParser.getSecurityKeyConfigurationFile(context, pt_oDec);
			} catch (TechException e) {
				logger.error("Error reading security key configuration info: \""+U.stringifyException(e)+"\"");
			}
		}

        pt_oC.putS("TABCLASSES_keyConfig", keys);
    }

	@Override
	public void PTSetEmptyRecord() throws TechException {
		// A new class starts with a user count of 0.
		pt_oC.putI("TABCLASSES_opt_n_users", 0);
	}

    private int getNUsersPerClasse(int id) throws TechException {
    	// Counts the arch_users rows whose classe equals the given id, with the id compared as a
    	// quoted value.
    	String sql = "SELECT count( * ) as C FROM `arch_users` WHERE classe = '"+id+"'";
    	String res = SQL.selectScalare(pt_conn, sql);
    	return U.cint(res);
	}

    /**
     * Abilita la clonazione di un record, da come puste le informazioni dovute
     */
    @Override
    public void PTCloneThisRecord(int oldId) throws TechException, UserException {
    	assertNotRestrictedAdmin();
    	fixNewRecordName("nome_classe");
    }

    @Override
	public void PTRecordJustCloned(int oldId,int newId) throws TechException {
	}

    
    /**
     * Consente di verificare se il cancellamento di un dato è attuabile o no
     */
    @Override
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
    	assertNotRestrictedAdmin();
    	// A class can be deleted only while no user refers to it. For example, class 7 with 3
    	// users fails with "Cannot delete class #7 as it is in use 3 time(s)."
    	int nu = getNUsersPerClasse(id);
    	if( nu > 0 ) {
    		throw new UserException("Cannot delete class #"+id+" as it is in use "+nu+" time(s).");
    	}
    }
}
