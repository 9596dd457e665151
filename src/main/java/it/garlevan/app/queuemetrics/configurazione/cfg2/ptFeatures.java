/*
 * Lists and edits call features in the call_features table through the hooks that
 * CacheAwarePagedTransactor calls. Each listed row has a relev_outcomes value holding codes
 * separated by pipes, and PTImproveResultLtable turns these into readable labels using the
 * DATI_call_status table from pt_oC. Loading, creating and cloning a record all call
 * getOutcomeCodes and initGoalYesNo, so the form has the status codes as JSON and the goal yes/no
 * choice on each of these paths. PTValidateRecord normalizes the queue key text and the feature
 * code before checking them.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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

public class ptFeatures extends CacheAwarePagedTransactor  implements
		TpfProcessorInterface  {

	public static final String[][] SORTINGS = new String[][] {
		new String[] {"nome", "ORDER BY feat_code ASC" , "ORDER BY feat_code DESC" },
		new String[] {"des", "ORDER BY feat_descr ASC" , "ORDER BY feat_descr DESC" },
		new String[] {"key", "ORDER BY read_key ASC" , "ORDER BY read_key DESC" },
		new String[] {"goal", "ORDER BY isGoal ASC" , "ORDER BY isGoal DESC" }
	};
	
	public ptFeatures() {
		PTSetup( KA.TABELLA_CALL_FEATURES,
				"TABCALL_FEATURES", "feat_id", "call_features",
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
		return EditorLoggingInfo.build(4111, 4112, "TABCALL_FEATURES_feat_code" );
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_OUTCOME" );
	}


	@Override
	public void PTSelectListSql(String recOrderMode, String userQuery)  throws TechException
	{
		// Column order matters: PTImproveResultLtable reads relev_outcomes at index 3 and writes
		// its labels to index 6, past the six selected columns.
		String cols = "feat_id, feat_code, feat_descr, relev_outcomes, read_key, isGoal ";
		String sortSql = "ORDER BY feat_code ASC";
		
		// With a WithQuery mode and non-empty text, a search for x matches rows whose feat_code,
		// feat_descr or read_key contains x.
		if ( (recOrderMode.equalsIgnoreCase( "WithQuery" )) &&
				(userQuery.length() > 0)  )
		{
			String uq = SQL.quoteString( userQuery );

			PTSetPagedQuery(
					"Restriction: " + userQuery,
					cols,
					" FROM call_features "+
					"  WHERE ( feat_code like '%"+uq+"%'"+
					" OR feat_descr like '%"+uq+"%'"+
					" OR read_key like '%"+uq+"%')",
					sortSql );
		}
		else {
			PTSetPagedQuery( "", cols, "FROM call_features  ", sortSql );
		}


	}

	/**
	 * Extend this method to manually modify a
	 * dataset immediately after it has been
	 * read from the result of the select query
	 */
	@Override
	public LTable PTImproveResultLtable(LTable tResult) throws TechException {

		for (int i=0; i<tResult.numRows(); i++) {

			StringBuilder  sb = new StringBuilder();

			// For a value such as A|B, each code is looked up in column 0 of DATI_call_status and
			// replaced by its column 1 text, giving the two labels joined by " - ". An empty value
			// yields an empty string.
			String rel = tResult.getS(i, 3);
			
			if (!rel.isEmpty()) {
				String[] items = rel.split("\\|");

				for (int j=0; j<items.length; j++) {
					sb.append(
							FA.decodificaDaLTable(items[j], pt_oC.getLt("DATI_call_status"), 0, 1, true) 
							);
					if (j!=items.length-1) {
						sb.append(" - ");
					}
				}
				
				
			}
			
			// Column 6 is written for every row, even when the row has no codes.
			tResult.putS(i, 6, sb.toString());
		}
		return super.PTImproveResultLtable(tResult);
	}

	@Override
	public void PTImproveLoadedRecord(int id) throws TechException,
	UserException {
		// relevant items
		getOutcomeCodes();
		
		// Goal yes/no
		initGoalYesNo();
	}


	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Seckey queues
		String seckeyQueues = pt_oC.getS("TABCALL_FEATURES_seckey_queues").trim().replace("\r", " ").replace("\n", " ").trim();
		pt_oC.putS("TABCALL_FEATURES_seckey_queues", seckeyQueues);
		
		// Preparo
		int feat_id = pt_oC.getI( "TABCALL_FEATURES_feat_id" );
		// The converted code is stored back before the checks, so the empty and uniqueness checks
		// see the converted form, and input that converts to nothing is rejected.
		String feat_code = FA.convertToAsteriskCompatibleCode(pt_oC.getS("TABCALL_FEATURES_feat_code"));
		pt_oC.putS("TABCALL_FEATURES_feat_code", feat_code);

		if ( feat_code.isEmpty() ) {
			throw new UserException( "The feature code you entered is empty." );
		}

		// The description only has to be defined; it is not trimmed or checked for length.
		if ( pt_oC.defined( "TABCALL_FEATURES_feat_descr" ) == false ) {
			throw new UserException( "Please enter a call outcome description" );
		}

		// feature  is unique
		if (isFieldValueAlreadyPresent(feat_id, "feat_code", feat_code)) {
			throw new UserException("The feature code you entered is already present.");
		}

	}

	@Override
	public void PTSetEmptyRecord() throws TechException {
		// The base empty record is set up first, and then the status code list and yes/no table
		// that the form uses.
		super.PTSetEmptyRecord();
		getOutcomeCodes();
		initGoalYesNo();
	}

	@Override
	public void PTCloneThisRecord(int cloneId) throws TechException,
			UserException {
		fixNewRecordName("feat_code");
		
		// relevant items
		getOutcomeCodes();
		// Goal yes/no
		initGoalYesNo();
	}

	@Override
	public void PTRecordJustCloned(int origId, int newId)
			throws TechException {
	}

	private void getOutcomeCodes() {
		// The whole DATI_call_status table is serialized to JSON under
		// FEATURES_JSON_STATUS_CODELIST.
		String j = JSON.serializeTable( pt_oC.getLt("DATI_call_status") );
		pt_oC.putS("FEATURES_JSON_STATUS_CODELIST", j);
	}
	
	private void initGoalYesNo() {
		// Two rows, code "1" with the yes label and code "0" with the no label, both looked up
		// through pt_oDec.
		LTable goalYesNo = new LTable();
		int j=0;
		goalYesNo.putS(j,0,"1");
		goalYesNo.putS(j,1,pt_oDec.k("td_yesno_yes"));
		j++;
		goalYesNo.putS(j,0,"0");
		goalYesNo.putS(j,1,pt_oDec.k("td_yesno_no"));
		pt_oC.putLt("TABCALL_FEATURES_goalyesno", goalYesNo);
	}

}
