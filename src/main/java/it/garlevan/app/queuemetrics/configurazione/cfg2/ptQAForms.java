/*
 * Provides the list, edit and clone screens for the QA forms kept in the qa_forms table, on top of
 * the CacheAwarePagedTransactor base class. doRun loads the context, decoder and user from the
 * HTTP session, hands them to the base class, and then calls PTProcessVerb. The PT methods below
 * supply the list SQL, the record checks and the context values the editor works on. The list
 * query joins qa_data to count data rows per form, and PTImproveResultLtable fills in the three
 * columns that query leaves at zero. Record values live in pt_oC under keys that start with
 * TABQA_FORMS_. PTSetEmptyRecord or PTImproveLoadedRecord fill them, and PTValidateRecord checks
 * and tidies them before they are saved.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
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

/** 
 * 
 * Provider for class: qa_forms
 * 
 */
public class ptQAForms extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	
	// ====================================================================================
	// === Internal fields
	// ====================================================================================
	
	private LDecoder oDec      = null;

    // ======================================================================================
	// ======================================================================================
	// === TPF VARS SECTION - BEGIN
	// ======================================================================================
	// ======================================================================================
	
	// List of sortings for this transactor. Default one must be first (position 0)
	public static final String[][] SORTINGS = {
		// Abbr.  ORDER BY ...                        ... DESC
        { "nom", "ORDER BY nome_form ASC"            , "ORDER BY nome_form DESC" },
        { "se1", "ORDER BY section_1 ASC"            , "ORDER BY section_1 DESC" },
        { "se2", "ORDER BY section_2 ASC"            , "ORDER BY section_2 DESC" },
        { "se3", "ORDER BY section_3 ASC"            , "ORDER BY section_3 DESC" },
        { "se4", "ORDER BY section_4 ASC"            , "ORDER BY section_4 DESC" },
        { "se5", "ORDER BY section_5 ASC"            , "ORDER BY section_5 DESC" },
        { "se6", "ORDER BY section_6 ASC"            , "ORDER BY section_6 DESC" },
        { "se7", "ORDER BY section_7 ASC"            , "ORDER BY section_7 DESC" },
        { "se8", "ORDER BY section_8 ASC"            , "ORDER BY section_8 DESC" },
        { "se9", "ORDER BY section_9 ASC"            , "ORDER BY section_9 DESC" },
        { "se10", "ORDER BY section_10 ASC"          , "ORDER BY section_10 DESC" },
        { "sec", "ORDER BY seckey_input ASC"         , "ORDER BY seckey_input DESC" },
        { "sei", "ORDER BY seckey_report ASC"        , "ORDER BY seckey_report DESC" },
        { "lok", "ORDER BY is_locked ASC"            , "ORDER BY is_locked DESC" },
        { "vis", "ORDER BY seckey_queues ASC"        , "ORDER BY seckey_queues DESC" },
        { "num", "ORDER BY count( D.form_id ) ASC"   , "ORDER BY count( D.form_id ) DESC" }
	};

	// ======================================================================================
	// ======================================================================================
	// === TPF VARS SECTION - END
	// ======================================================================================
	// ======================================================================================

	// Constructor
	public ptQAForms() {
		super();
		// Hands the base class the field table, the TABQA_FORMS context key prefix, the key
		// column, the database table and SORTINGS; row 0 of SORTINGS becomes the default order.
		PTSetup(KA.TABELLA_QA_FORMS, "TABQA_FORMS", "form_id", "qa_forms", 30, SORTINGS);
	}

	// The main TPF entry point
	public void doRun( HttpServletRequest req, ServletContext oContext, Connection oConn ) throws UserException, OptiLockException, TechException {
		// All three objects come from the session, so they must be stored there before any request
		// reaches this transactor.
		HttpSession oSession = req.getSession();
		LContext oC = (LContext) oSession.getAttribute("TPF_CONTESTO");
		// The decoder is also kept in a field because PTSetEmptyRecord reads it later in the same
		// request.
		oDec = (LDecoder) oSession.getAttribute("TPF_DECODER");
		LUser oUt = (LUser) oSession.getAttribute("TPF_USER");
		// A non-zero first extra parameter is stored as QFI_formId; a zero leaves whatever
		// QFI_formId already held.
		int l = oC.getI( "TPF_XPAR1" );
		if ( l != 0 ) oC.putI( "QFI_formId", l );
		// The environment must be set before PTProcessVerb, because the methods it drives read
		// pt_oC and pt_conn.
		PTSetEnvironment(oC, oConn, oUt, oDec, FA.props(oContext));

		PTProcessVerb();

	}

	/** editor logging configuration for this transactor */
    public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() { 
      // The third argument is the context key holding the form name.
      return CacheAwarePagedTransactor.EditorLoggingInfo.build(4171, 4172, "TABQA_FORMS_nome_form");
    }     	


	public List<String> requiredSecurityKeys() {
		// USR_QAEDIT is the only key this transactor asks for.
		return Str .iListOf( "USR_QAEDIT" );
	}
	
	// Context tables setup - nothing to do here
	private void setupTabelleContesto(Connection oConn, LContext oC) throws TechException {
	}
	
	// =========================================================================================
	// =========================================================================================
	// Provided methods section
	// =========================================================================================
	// =========================================================================================
	
	// This method is for selecting the correct SQL for the
	// main record list.

	// verb: WithQuery (show records matching s1); anything else lists all records
	public void PTSelectListSql( String verb, String s1) throws TechException {
		// The trailing columns locked_flag, n_sections and has_prompt are placeholders at indexes
		// 18 to 20; PTImproveResultLtable overwrites them after the query runs.
		String what = " F.form_id, nome_form, seckey_input, seckey_report," +
				" is_locked, section_1, section_2, section_3, section_4, section_5, section_6, section_7, section_8, section_9, section_10," +
				" count( D.form_id ) AS n_forms, seckey_queues," +
				" ai_prompt, 0 AS locked_flag, 0 AS n_sections, 0 AS has_prompt ";
		// The list always starts with the default order, ascending by form name.
		String sOrderClause = SORTINGS[0][1];
		String what_from = "";			
		// WithQuery with an empty s1 falls through to the unfiltered list.
		if ( verb.equalsIgnoreCase("WithQuery") && s1.length() > 0 ) {
			// The search text is quoted once and then reused in every LIKE clause, each one
			// wrapped in % so that it matches anywhere in the column.
			String qsql = SQL .quoteString( s1 );
			what_from = " FROM qa_forms AS F " +
			    " LEFT JOIN qa_data AS D ON D.form_id = F.form_id " +
			    " WHERE ( nome_form     LIKE '%" + qsql + "%' " +
					"      OR seckey_input  LIKE '%" + qsql + "%' " +
					"      OR seckey_report LIKE '%" + qsql + "%' " +
					"      OR section_1     LIKE '%" + qsql + "%' " +
					"      OR section_2     LIKE '%" + qsql + "%' " +
					"      OR section_3     LIKE '%" + qsql + "%' " +
					"      OR section_4     LIKE '%" + qsql + "%' " +
					"      OR section_5     LIKE '%" + qsql + "%' " +
					"      OR section_6     LIKE '%" + qsql + "%' " +
					"      OR section_7     LIKE '%" + qsql + "%' " +
					"      OR section_8     LIKE '%" + qsql + "%' " +
					"      OR section_9     LIKE '%" + qsql + "%' " +
					"      OR section_10    LIKE '%" + qsql + "%' " +
					"       ) " +
			  " GROUP BY F.form_id, nome_form, seckey_input, seckey_report," +
			    " is_locked, section_1, section_2, section_3, section_4, section_5, section_6, section_7, section_8, section_9, section_10," +
			    " seckey_queues, ai_prompt ";
			// The LEFT JOIN keeps forms that have no qa_data rows, and count(D.form_id) counts
			// only non-null matches, so such forms show 0. The GROUP BY is needed because of that
			// aggregate.
			PTSetPagedQuery( "Restriction: " + s1 , what, what_from, sOrderClause );
		} else {
			what_from = " FROM qa_forms AS F " +
				" LEFT JOIN qa_data AS D ON D.form_id = F.form_id " +
				" GROUP BY F.form_id, nome_form, seckey_input, seckey_report," +
				" is_locked, section_1, section_2, section_3, section_4, section_5, section_6, section_7, section_8, section_9, section_10," +
				" seckey_queues, ai_prompt ";
			PTSetPagedQuery( "", what, what_from, sOrderClause );
		}
		// Set the highest rating to 100
		pt_oC.putI( "TABQA_FORMS_rating_4", 100 );
	}
	
	// This is to be used to transform the output of the record list, after SQL retrieval.
	// Sets the locked flag, the number of sections and whether a prompt is present.
	@Override
	public LTable PTImproveResultLtable(LTable oLtIn) throws TechException {
		// Column indexes follow the select list: 4 is is_locked, 5 to 14 are section_1 to
		// section_10, and 17 is ai_prompt.
		int j = 0;
		for( int i=0; i<oLtIn.numRows(); i++ ) {
			// Column 18 gets 1 only for "y" in any case; "n", empty or any other value gives 0.
			oLtIn.putI(i, 18, oLtIn.getS(i,4).equalsIgnoreCase("y") ? 1 : 0);
			// The counter restarts for each row. For example, a row with section_1 to section_3
			// filled and the rest empty gets 3 in column 19.
			j = 0;
			for( int t=5; t<=14; t++ )
				if ( Str.notEmpty( oLtIn.getS( i, t ) ) ) j++;
			oLtIn.putI(i, 19, j);
			// Column 20 gets 1 when ai_prompt is not empty.
			oLtIn.putI(i, 20, Str.notEmpty( oLtIn.getS( i, 17 ) ) ? 1 : 0 );
		}
		return oLtIn;
	}	
	
	// General validation. Also cleans up the queue list and the rating labels.
	public void PTValidateRecord() throws TechException,  UserException {
		String sFormName = pt_oC.getS( "TABQA_FORMS_nome_form" );
		String sSec1     = pt_oC.getS( "TABQA_FORMS_section_1" );
		// The form id is 0 or less for a record not yet saved.
		int iFormId      = pt_oC.getI( "TABQA_FORMS_form_id" );
		if ( sFormName.length() < 1 )
			throw new UserException( "The form name must be entered." );
		if ( sSec1.length() < 1 )
			throw new UserException( "The name for first section must be set" );

		// ---- Duplicate check
		String sSQL = "SELECT COUNT(*) FROM qa_forms WHERE nome_form='" + SQL .quoteString( sFormName ) + "'"; 
		// For an existing form its own row is excluded, so saving a form under its current name
		// does not count as a duplicate. A new form is checked against every row.
		if ( iFormId > 0 ) sSQL = sSQL + " and form_id <> '" + iFormId + "'";
		// The name is compared exactly, using the quoted text.
		if ( U .cint( SQL .selectScalare( pt_conn, sSQL ) ) > 0 )
			throw new UserException( "The form name you entered is already present." );
		
		// ---- Consistency checks for ratings
		int i1 = pt_oC.getI( "TABQA_FORMS_rating_1" );
		int i2 = pt_oC.getI( "TABQA_FORMS_rating_2" );
		int i3 = pt_oC.getI( "TABQA_FORMS_rating_3" );
		// Each of the first three ratings must be 1 to 99, and they must rise strictly. The
		// defaults 25, 50 and 75 pass; 50, 50, 75 fails the Issue/Improvement check.
		if ( i1 <= 0 || i1 >= 100 )
			throw new UserException( "Rating for 'Issue' must be between 1 and 100" );
		if ( i2 <= 0 || i2 >= 100 )
			throw new UserException( "Rating for 'Improvement' must be between 1 and 100" );
		if ( i3 <= 0 || i3 >= 100 )
			throw new UserException( "Rating for 'Meets' must be between 1 and 100" );
		if ( i1 >= i2 )
			throw new UserException( "Rating for 'Issue' must be lower than the one for 'Improvement'" );
		if ( i2 >= i3 )
			throw new UserException( "Rating for 'Improvement' must be lower than the one for 'Meets'" );
		
		// ---- Fix whitespaces etc
		String sList = pt_oC.getS( "TABQA_FORMS_seckey_queues" );
		// Carriage returns and line feeds become spaces, so a queue list typed over several lines
		// is saved as one line. It is trimmed before and after the replace.
		sList = sList .trim() .replace("\r", " " ) .replace("\n", " " ) .trim();
		// i runs from 1 to 4, so both the long and the short label of all four ratings are passed
		// through FA.sanitizeForJSONContent.
		for( int i=1; i<5; i++ ) {
			pt_oC.putS( "TABQA_FORMS_rating_" + i + "_label",
					FA .sanitizeForJSONContent( pt_oC .getS( "TABQA_FORMS_rating_" + i + "_label" )) );
			pt_oC.putS( "TABQA_FORMS_rating_" + i + "_labelshort",
					FA .sanitizeForJSONContent( pt_oC .getS( "TABQA_FORMS_rating_" + i + "_labelshort" )) );
		}
		// The cleaned queue list is written back only after every check above has passed; a
		// UserException leaves the context value unchanged.
		pt_oC .putS( "TABQA_FORMS_seckey_queues", sList );
	}

	// Loads the record count and the items of each section
	public void PTImproveLoadedRecord(int rid) throws TechException, UserException  {
		
		// Load the list of lockable values
		initTableLockYesNo();
		
		// Record count for this form where we are editing!
		String sSQL = "SELECT count(*) AS C FROM `qa_data` WHERE form_id = " + rid;
		// The count of qa_data rows that use this form goes into the context as a string.
		pt_oC .putS( "TABQA_FORMS_howmanyrecords",  SQL .selectScalare( pt_conn, sSQL ) );
		
		// Enumerate the items of each section in the form
		QAFormInfo oFi = new QAFormInfo();
		// QAFormInfo is loaded from the database for the record id. Its section names then drive
		// the item lookups below.
		oFi .DBLoad( pt_conn, rid );
		// Sections are indexed 0 to 9 in QAFormInfo but exposed as itemslist_1 to itemslist_10.
		// Each is a one-column LTable with one row per item, so a section with no items gives an
		// empty table.
		for( int j=0; j<10; j++ ) {
			String sSection = oFi .getSectionName( j );
			int k = oFi .countItemsPerSection( sSection );
			LTable oL = new LTable();
			for( int i=0; i<k; i++ ) {
				oL .putS( i, 0, oFi .fetchElement( sSection, i ) );
			}
			pt_oC .putLt( "TABQA_FORMS_itemslist_" + (j+1), oL );
		}
	}
	
	// Initialize an empty form
	public void PTSetEmptyRecord() throws TechException  {
		// Removes the context key in column 1 of every row of the field table, so that no value
		// from an earlier record is left behind.
		for( int j=0; j<KA .TABELLA_QA_FORMS.length; j++ ) pt_oC.remove( KA .TABELLA_QA_FORMS[j][1] );
		pt_oC .putI( "TABQA_FORMS_howmanyrecords", 0 );
		pt_oC .putI( "TABQA_FORMS_rating_1", 25 );
		pt_oC .putI( "TABQA_FORMS_rating_2", 50 );
		pt_oC .putI( "TABQA_FORMS_rating_3", 75 );
		// Rating 4 is not checked in PTValidateRecord, so 100 is accepted here.
		pt_oC .putI( "TABQA_FORMS_rating_4", 100 );  // here, 100 will be OK
		// For the labels, use the decoder if available
		if ( oDec != null ) {
			pt_oC .putS( "TABQA_FORMS_rating_1_label", oDec .k( "qa_lvl_issue" ) );
			pt_oC .putS( "TABQA_FORMS_rating_2_label", oDec .k( "qa_lvl_req" ) );
			pt_oC .putS( "TABQA_FORMS_rating_3_label", oDec .k( "qa_lvl_meets" ) );
			pt_oC .putS( "TABQA_FORMS_rating_4_label", oDec .k( "qa_lvl_exc" ) );
			pt_oC .putS( "TABQA_FORMS_rating_1_labelshort", oDec .k( "qa_n_issue" ) );
			pt_oC .putS( "TABQA_FORMS_rating_2_labelshort", oDec .k( "qa_n_improvem" ) );
			pt_oC .putS( "TABQA_FORMS_rating_3_labelshort", oDec .k( "qa_n_meets" ) );
			pt_oC .putS( "TABQA_FORMS_rating_4_labelshort", oDec .k( "qa_n_exceeds" ) );
		}
		// Build the locking LTable
		initTableLockYesNo();
	}
	
	// Build the locking LTable
	private void initTableLockYesNo() {
		LTable oT = new LTable();
		// Row 0 holds "y", the value PTImproveResultLtable reads as locked; row 1 holds "n".
		// Column 0 is the stored code and column 1 its display text.
		oT .putS( 0, 0, "y" );
		oT .putS( 0, 1, "Yes - no further data input allowed" );
		oT .putS( 1, 0, "n" );
		oT .putS( 1, 1, "No" );
		pt_oC .putLt( "TABQA_FORMS_lockyesno", oT );
	}
	
	// When we clone the record we need to fix its name so it is different
	public void PTCloneThisRecord(int rid) throws TechException,   UserException  {
		// Runs before the clone is saved, so the copy gets a form name that differs from the
		// original and passes the duplicate check in PTValidateRecord.
		fixNewRecordName( "nome_form" );
	}
	
	// After the record has been cloned, this is called
	public void PTRecordJustCloned(int rid_orig, int rid_new) throws TechException {
	}
	
}
