/*
 * Lists and edits rows of the custom_blocks table through the hooks that CacheAwarePagedTransactor
 * calls. doRun reads the context, decoder and user from the HTTP session and passes them to
 * doRunExternal. doRunExternal puts two lookup tables into the context, sets up the base
 * environment and then lets the base class process the requested verb. PTSelectListSql builds the
 * list query, and PTValidateRecord checks the edited record held in pt_oC. After a save, the
 * custom block cache kept by ReportList is cleared.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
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

public class ptCustomBlocks extends CacheAwarePagedTransactor  implements
		TpfProcessorInterface  {

	static final Logger			logger = LoggerFactory.getLogger(ptCustomBlocks.class);
	
	/**
	 * Each row pairs a sort key with its ascending and descending ORDER BY clauses, and the
	 * constructor hands the whole table to the base class.
	 */
	public static final String[][] SORTINGS = new String[][] {
		new String[] {"tit", "ORDER BY title ASC" , "ORDER BY title DESC" },
		new String[] {"desc", "ORDER BY description ASC" , "ORDER BY description DESC" },
		new String[] {"key", "ORDER BY security_key ASC" , "ORDER BY security_key DESC" },
		new String[] {"blk", "ORDER BY block_id ASC" , "ORDER BY block_id DESC" }
	};
	
	public ptCustomBlocks() {
		// Binds the editor to custom_blocks with "id" as the key column; "TABCUSTOM_BLOCKS" is the
		// prefix of the field names read from pt_oC, such as TABCUSTOM_BLOCKS_title.
		PTSetup( KA.TABELLA_CUSTOM_BLOCKS,
				"TABCUSTOM_BLOCKS", "id", "custom_blocks",
				30, SORTINGS );		
	}

	
	@Override
	public void doRun(HttpServletRequest _req, ServletContext _servlet, Connection _conn) throws UserException, OptiLockException, TechException {
		HttpSession hs = _req.getSession();
		LContext contesto = (LContext) hs.getAttribute( "TPF_CONTESTO" );
		LDecoder decoder = (LDecoder) hs.getAttribute( "TPF_DECODER" );
		
		doRunExternal(contesto, _conn, (LUser) hs.getAttribute( "TPF_USER" ),
				decoder, FA.props(_servlet));

	}
	
	
	/**
	 * Every collaborator arrives as an argument, so this entry point needs no servlet request;
	 * doRun is one caller.
	 */
	public void doRunExternal(
			LContext contesto, Connection conn, LUser tpf_USER , LDecoder decoder,
			LProperties jvPars
			) throws TechException, UserException, OptiLockException {
		
		// The lookup tables go into the context before the environment is set and the verb is
		// processed, so they are already there when the verb is handled.
		setupTabelleContesto(conn, contesto, decoder);

		PTSetEnvironment(contesto, conn, tpf_USER, decoder, jvPars);

		PTProcessVerb();
	}


	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4251, 4252, "TABCUSTOM_BLOCKS_title" );
	}


	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_CUSTOMBLOCKS_EDIT" );
	}

	/**
	 * Builds two code/label tables, with the stored code in column 0 and the label looked up
	 * through decoder.k in column 1: the view providers hold the single row VIEW, and the graph
	 * providers hold the rows NONE and REACT.
	 */
	private void setupTabelleContesto(Connection conn, LContext contesto, LDecoder decoder) throws TechException {
		
		// Provider per la modalità VIEW
		LTable DATI_customblocks_providers = new LTable();
		DATI_customblocks_providers.putS(0,0,"VIEW");
		DATI_customblocks_providers.putS(0,1,decoder.k("edit_record_customblocks_view"));
		contesto.putLt("DATI_customblocks_providers", DATI_customblocks_providers);

		LTable DATI_customblocks_graph_providers = new LTable();
		DATI_customblocks_graph_providers.putS(0,0,"NONE");
		DATI_customblocks_graph_providers.putS(0,1,decoder.k("edit_record_customblocks_graphnone"));
		DATI_customblocks_graph_providers.putS(1,0,"REACT");
		DATI_customblocks_graph_providers.putS(1,1,decoder.k("edit_record_customblocks_graphreact"));
		contesto.putLt("DATI_customblocks_graph_providers", DATI_customblocks_graph_providers);
		
	}


	@Override
	public void PTSelectListSql(String recOrderMode, String userQuery)  throws TechException
	{
		String cols = "id, title, description, block_id, security_key";
		String sortSql = "ORDER BY title ASC";
		
		// Filtering applies only when the mode equals WithQuery, in any letter case, and the
		// search text is not empty; otherwise the whole table is listed. A search for abc gives (
		// description like '%abc%' OR title like '%abc%' OR block_id like '%abc%' ), still ordered
		// by title ascending.
		if ( (recOrderMode.equalsIgnoreCase( "WithQuery" )) &&
				(userQuery.length() > 0)  )
		{
			// The search text goes through SQL.quoteString before it is placed in the LIKE
			// patterns, while the caption uses it unchanged.
			String uq = SQL.quoteString( userQuery );

			PTSetPagedQuery(
					"Restriction: " + userQuery,
					cols,
					" FROM custom_blocks "+
					" WHERE ( description like '%"+uq+"%'"+
							"       OR title like '%"+uq+"%'"+
							"       OR block_id like '%"+uq+"%' )",
							sortSql );
		}
		else {
			PTSetPagedQuery( "", cols, " FROM custom_blocks ", sortSql );
		}


	}


	@Override
	public void PTValidateRecord() throws TechException, UserException {
		
		// Preparo
		String title = pt_oC.getS("TABCUSTOM_BLOCKS_title" );
		String desc = pt_oC.getS("TABCUSTOM_BLOCKS_description");
		int id = pt_oC.getI( "TABCUSTOM_BLOCKS_id"  );
		String bid = pt_oC.getS("TABCUSTOM_BLOCKS_block_id");
		String body = pt_oC.getS("TABCUSTOM_BLOCKS_source_body");
		
		// Allineo
		pt_oC.putS("TABCUSTOM_BLOCKS_title", title);
				
		// Titolo &c
		// controlli
		if (bid.contains(" ")) {
			// The first failing check throws, so the user sees one message at a time. Later checks
			// run only after a dispatch name without spaces, a title and a description of at least
			// two characters, and unique title and dispatch name values.
			throw new UserException("The Dispatch Name cannot contain spaces.");
		}
		
		if (title.length() < 2) {
			throw new UserException(
					"The Title must be at least two characters long."
			);
		}
		
		if (desc.length() < 2) {
			throw new UserException(
					"The Description must be at least two characters long."
			);
		}
		
		// The record's own id goes into each uniqueness check along with the value, for both title
		// and block_id.
		if (isFieldValueAlreadyPresent(id, "title", title)) {
			throw new UserException(
					"The Title you entered is already present."
			);
		}
		
		if (isFieldValueAlreadyPresent(id, "block_id", bid)) {
			throw new UserException(
					"The Dispatch Name you entered is already present."
			);
		}
		
		// Validazione sorgente blocco
		String err = CustomBlkDO.validateSourceBody(body);
		// validateSourceBody returns a message string; any non-empty message becomes the user
		// error, and an empty one means the block source passed.
		if (err.length() > 0) {
			throw new UserException(err);
		}
		
	}
	
	@Override
	public void PTAfterRecordSaved(int id) throws TechException {
		// Runs after each save and invalidates the custom block cache held by ReportList.
		ReportList.invalidateCustomBlkCache();
	}
	
	@Override
	public void PTImproveLoadedRecord(int id) throws TechException,
			UserException {
		// Nothing to do here

	}

	@Override
	public void PTSetEmptyRecord() throws TechException {
		// Nothing to do here
		
	}


	@Override
	public void PTCloneThisRecord(int cloneId) throws TechException,
			UserException {
		// Title and block_id are the two fields that PTValidateRecord requires to be unique, and
		// both are passed to fixNewRecordName for the clone.
		fixNewRecordName("title");
		fixNewRecordName("block_id");
	}

	@Override
	public void PTRecordJustCloned(int origId, int newId)
			throws TechException {
		
	}


}
