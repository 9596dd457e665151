/*
 * Lists and edits rows of the dnis table, each with a code in dnis_k and a description in dnis_v,
 * through the hooks that CacheAwarePagedTransactor calls. doRun takes the context, decoder and
 * user from the session, sets up the base environment and then processes the requested verb.
 * PTSelectListSql supplies the list query, and PTValidateRecord checks the edited record in pt_oC
 * and normalizes its code.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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

public class ptDnis extends CacheAwarePagedTransactor  implements
		TpfProcessorInterface  {

	public static final String[][] SORTINGS = new String[][] {
		new String[] {"by_k", "ORDER BY dnis_k ASC" , "ORDER BY dnis_k DESC" },
		new String[] {"by_v", "ORDER BY dnis_v ASC" , "ORDER BY dnis_v DESC" }
	};
	
	public ptDnis() {
		PTSetup( KA.TABELLA_DNIS,
				"TABDNIS", "dnis_id", "dnis",
				30, SORTINGS );		
	}
	
	@Override
	public void doRun(HttpServletRequest _req, ServletContext _servlet, Connection _conn) throws UserException, OptiLockException, TechException {
		HttpSession hs = _req.getSession();
		LContext contesto = (LContext) hs.getAttribute( "TPF_CONTESTO" );
		LDecoder decoder = (LDecoder) hs.getAttribute( "TPF_DECODER" );
		PTSetEnvironment(contesto, _conn, (LUser) hs.getAttribute( "TPF_USER" ),
				decoder, FA.props(_servlet));

		PTProcessVerb();
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4081, 4082, "TABDNIS_dnis_k" );
	}


	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_DNIS" );
	}

	@Override
	public void PTSelectListSql(String recOrderMode, String userQuery) throws TechException {
		String cols = "dnis_id, dnis_k, dnis_v";
		String sortSql = "ORDER BY dnis_k ASC";
		
		// A WithQuery mode, in any letter case, with non-empty text filters both columns.
		// Searching 800 gives ( dnis_k like '%800%' OR dnis_v like '%800%' ), ordered by dnis_k
		// ascending.
		if ( (recOrderMode.equalsIgnoreCase( "WithQuery" )) &&
				(userQuery.length() > 0)  )
		{
			String uq = SQL.quoteString( userQuery );

			PTSetPagedQuery(
					"Restriction: " + userQuery,
					cols,
					" FROM dnis " +
					"  WHERE ( dnis_k like '%"+uq+"%'" +
					" OR dnis_v like '%"+uq+"%' )",
					sortSql );
		}
		else {
			PTSetPagedQuery( "", cols, "FROM dnis  ", sortSql );
		}
	}


	@Override
	public void PTCloneThisRecord(int cloneId) throws TechException,
			UserException {
		// Only dnis_k goes to fixNewRecordName, since it is the one field that validation requires
		// to be unique.
		fixNewRecordName("dnis_k");
	}


	@Override
	public void PTRecordJustCloned(int origId, int newId) throws TechException {
		
	}


	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Preparo
		String k = pt_oC.getS("TABDNIS_dnis_k" ).trim();
		// Both values are trimmed first, so input made only of spaces fails the empty checks
		// below.
		String v = pt_oC.getS("TABDNIS_dnis_v" ).trim();
		int dnis_id = pt_oC.getI( "TABDNIS_dnis_id"  );

		// Code
		if (k.length() == 0) {
			throw new UserException("Invalid code");
		}

		// Value
		if (v.length() == 0) {
			throw new UserException("Invalid description");
		}
		
		// Code is unique
		if (isFieldValueAlreadyPresent(dnis_id, "dnis_k", k)) {
			// Uniqueness is tested on the trimmed code as typed. Only after this check passes is
			// the lowercase form written back to pt_oC, so "  Sales " is stored as "sales".
			throw new UserException("The code you entered is already present.");
		}
		
		// Code to lowercase
		pt_oC.putS("TABDNIS_dnis_k", k.toLowerCase());
	}


}
