/*
 * Lists and edits rows of the ivr table, each with a code in ivr_k and a description in ivr_v,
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

public class ptIvr extends CacheAwarePagedTransactor  implements
		TpfProcessorInterface  {

	public static final String[][] SORTINGS = new String[][] {
		new String[] {"by_k", "ORDER BY ivr_k ASC" , "ORDER BY ivr_k DESC" },
		new String[] {"by_v", "ORDER BY ivr_v ASC" , "ORDER BY ivr_v DESC" }
	};
	
	public ptIvr() {
		PTSetup( KA.TABELLA_IVR,
				"TABIVR", "ivr_id", "ivr",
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
		return EditorLoggingInfo.build(4121, 4122, "TABIVR_ivr_k" );
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_IVR" );
	}


	@Override
	public void PTSelectListSql(String recOrderMode, String userQuery)  throws TechException
	{
		String cols = "ivr_id, ivr_k, ivr_v";
		String sortSql = "ORDER BY ivr_k ASC";
		
		// A WithQuery mode, in any letter case, with non-empty text filters both columns.
		// Searching 12 gives ( ivr_k like '%12%' OR ivr_v like '%12%' ), ordered by ivr_k
		// ascending.
		if ( (recOrderMode.equalsIgnoreCase( "WithQuery" )) &&
				(userQuery.length() > 0)  )
		{
			String uq = SQL.quoteString( userQuery );

			PTSetPagedQuery(
					"Restriction: " + userQuery,
					cols,
					" FROM ivr " +
					"  WHERE ( ivr_k like '%"+uq+"%'" +
					" OR ivr_v like '%"+uq+"%' )",
					sortSql );
		}
		else {
			PTSetPagedQuery( "", cols, "FROM ivr  ", sortSql );
		}
	}



	@Override
	public void PTCloneThisRecord(int cloneId) throws TechException,
			UserException {
		// Only ivr_k goes to fixNewRecordName, since it is the one field that validation requires
		// to be unique.
		fixNewRecordName("ivr_k");
		
	}

	@Override
	public void PTRecordJustCloned(int origId, int newId) throws TechException {
		
	}


	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Preparo
		String k = pt_oC.getS("TABIVR_ivr_k" ).trim();
		// Both values are trimmed first, so input made only of spaces fails the empty checks
		// below.
		String v = pt_oC.getS("TABIVR_ivr_v" ).trim();
		int ivr_id = pt_oC.getI( "TABIVR_ivr_id"  );

		// Code
		if (k.length() == 0) {
			throw new UserException("Invalid code");
		}

		// Value
		if (v.length() == 0) {
			throw new UserException("Invalid description");
		}
		
		// Code is unique
		if (isFieldValueAlreadyPresent(ivr_id, "ivr_k", k)) {
			// Uniqueness is tested on the trimmed code as typed. Only after this check passes is
			// the lowercase form written back to pt_oC, so " Menu1 " is stored as "menu1".
			throw new UserException("The code you entered is already present.");
		}

		// Code to lowercase
		pt_oC.putS("TABIVR_ivr_k", k.toLowerCase());

	}


}
