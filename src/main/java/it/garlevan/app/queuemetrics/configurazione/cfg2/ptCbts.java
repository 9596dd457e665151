/*
 * Backs a paged list-and-edit screen for qm_cbts records, and after every verb publishes a y/n
 * lookup for the deleted flag. PTValidateRecord normalises and checks the name, description, read
 * key and URL. For an existing record whose URL changes, it also remembers the old and new URL.
 * PTAfterRecordSaved then uses that pair to update open training tasks. The two hooks share the
 * updateTaskList, oldURL and newURL fields, so they must run in that order on the same instance.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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

public class ptCbts extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	/**
	 * Set by PTValidateRecord only when an existing record's URL changes, and cleared by
	 * PTAfterRecordSaved before it acts on it.
	 */
	private boolean updateTaskList = false;
	private String oldURL = "", newURL = "";
	
	public static final String[][] SORTINGS = { { "name", "ORDER BY name ASC", "ORDER BY name DESC" },
			{ "description", "ORDER BY description ASC", "ORDER BY description DESC" },
			{ "read_key", "ORDER BY read_key ASC", "ORDER BY read_key DESC" },
			{ "deleted", "ORDER BY deleted ASC", "ORDER BY deleted DESC" },
			{ "track", "ORDER BY track ASC", "ORDER BY track DESC" },
	};

	public ptCbts() {
		PTSetup(KA.TABELLA_CBTS, "TABCBTS", "id", "qm_cbts", 
				30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {

		HttpSession ss = request.getSession();
		LContext ctx = (LContext) ss.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ss.getAttribute("TPF_DECODER");

		LProperties props = FA.props(context);

		PTSetEnvironment(ctx, conn, (LUser) ss.getAttribute("TPF_USER"), dec, props);

		PTProcessVerb();

		initCBTDeletedYesNo();
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4051, 4052, "TABCBTS_name");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("USR_CBTS");
	}

	/**
	 * Esegue la SELECT per il caricamento della lista
	 */
	@Override
	public void PTSelectListSql(String search_mode, String search) throws TechException {
		String SQLExcerpt1 = "id, name, description, read_key, deleted, track ";

		String SQLExcerpt2 = "FROM qm_cbts ";

		String SQLExcerpt3 = "ORDER BY name ASC";

		// The search text goes through SQL.quoteString and is then matched as a substring. For
		// example, abc becomes name like '%abc%' OR description like '%abc%' OR read_key like
		// '%abc%'.
		if (search_mode.equalsIgnoreCase("WithQuery") && search.length() > 0) {
			String sql = SQL.quoteString(search);
			String filtro = " ( name like '%" + sql + "%' OR description like '%" + sql + "%' OR read_key like '%" + sql + "%')";

			PTSetPagedQuery("Restriction: " + search,
					SQLExcerpt1,
					SQLExcerpt2 + " WHERE " + filtro,
					SQLExcerpt3);
		} else {
			PTSetPagedQuery("", SQLExcerpt1, SQLExcerpt2 + " ", SQLExcerpt3);
		}
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Carriage returns and newlines become spaces, so a two-line key typed as A, newline, B is
		// saved as "A B".
		String read_key = pt_oC.getS("TABCBTS_read_key").trim().replace("\r"," ").replace("\n", " ");

		read_key = read_key.trim();
		pt_oC.putS("TABCBTS_read_key", read_key);

		int id = pt_oC.getI("TABCBTS_id");
		// The name is lower-cased before the checks and saved lower-cased, so Intro and intro are
		// stored the same and the duplicate check treats them as one name.
		String name = pt_oC.getS("TABCBTS_name").toLowerCase();
		if (name.isEmpty()) {
			throw new UserException("Invalid CBT name");
		} else if (!pt_oC.defined("TABCBTS_description")) {
			throw new UserException("Please enter a valid CBT description");
		} else {
			pt_oC.putS("TABCBTS_name", name);
		}

		if (isFieldValueAlreadyPresent(id, "name", name)) {
			throw new UserException("The CBT you entered is already present.");
		}

		newURL = pt_oC.getS("TABCBTS_url").trim();
		if( newURL.isEmpty()) {
			throw new UserException("Empty URL is not allowed");
		}
		pt_oC.putS("TABCBTS_url", newURL);
		
		if (isFieldValueAlreadyPresent(id, "url", newURL)) {
			throw new UserException("The URL you entered is already present.");
		}

		// Only existing records (id above 0) compare the stored URL with the new one. New records
		// never set the flag.
		if( id > 0 ) {
			String sql = "SELECT url FROM qm_cbts WHERE id = "+id;
			oldURL = SQL.selectLt(pt_conn, sql).getS(0, 0);
			if( oldURL.compareTo(newURL)!=0 ) {
				updateTaskList = true;
			}
		}
	}

	@Override
	public void PTAfterRecordSaved(int ID) throws TechException, UserException {
		// The parent hook runs first. An OptiLockException from the task update reaches the caller
		// as a UserException with the same message.
		super.PTAfterRecordSaved(ID);
		if( updateTaskList ) {
			updateTaskList = false;
			try {
				TaskFactory.updateURLsForOpenTrainingTasks(pt_conn, pt_oDec, pt_oU, oldURL, newURL);
			} catch (OptiLockException oe) {
	            throw new UserException(oe.getMessage());
			}
			
		}
	}
	
	/**
	 * Abilita la clonazione di un record, da come puste le informazioni dovute
	 */
	@Override
	public void PTCloneThisRecord(int oldId) throws TechException, UserException {
		fixNewRecordName("name");
		// The copy's URL is blanked, which PTValidateRecord rejects, so a new, unique URL must be
		// entered before the clone can be saved.
		pt_oC.putS("TABCBTS_url", "");
	}

	/**
	 * Two-row lookup mapping the codes y and n to the labels Yes and No, stored as
	 * TABCBTS_deletedyesno.
	 */
	private void initCBTDeletedYesNo() {
		LTable lt = new LTable();
		lt.putS(0, 0, "y");
		lt.putS(0, 1, "Yes");
		lt.putS(1, 0, "n");
		lt.putS(1, 1, "No");
		pt_oC.putLt("TABCBTS_deletedyesno", lt);
	}
}
