/*
 * Provides the list, edit and clone screens for the QA items kept in the qa_forms_items table,
 * using the same CacheAwarePagedTransactor flow as the forms screen. doRun moves the session
 * context, decoder and user into the base class and calls PTProcessVerb. The list can be filtered
 * by code or description. PTValidateRecord normalizes the item code, the weight and the ddranges
 * field in pt_oC before it checks them. PTImproveLoadedRecord adds the table of forms that use the
 * item.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.html.QAItemTypeHandler;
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
 * Provider for class: qa_forms_items
 * 
 */
public class ptQAItems extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	// ======================================================================================
	// ======================================================================================
	// === TPF VARS SECTION - BEGIN
	// ======================================================================================
	// ======================================================================================
	
	// List of sortings for this transactor. Default one must be first (position 0)
	public static final String[][] SORTINGS = {
		// Abbr.  ORDER BY ...                ... DESC
		{ "itc", "ORDER BY item_code ASC"    , "ORDER BY item_code DESC" },
		{ "itd", "ORDER BY item_desc ASC"    , "ORDER BY item_desc DESC" }
	};
	
	// ======================================================================================
	// ======================================================================================
	// === TPF VARS SECTION - END
	// ======================================================================================
	// ======================================================================================

	// Constructor
	public ptQAItems() {
		super();
		// Registers the field table, the TABQA_FORMS_ITEMS key prefix, the item_id key column, the
		// database table and SORTINGS; the default order is by item code ascending.
		PTSetup(KA.TABELLA_QA_FORMS_ITEMS, "TABQA_FORMS_ITEMS", "item_id", "qa_forms_items", 30, SORTINGS);
	}

	// The main TPF entry point
	public void doRun( HttpServletRequest req, ServletContext oContext, Connection oConn ) throws UserException, OptiLockException, TechException {
		HttpSession oSession = req.getSession();
		LContext oC = (LContext) oSession.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) oSession.getAttribute("TPF_DECODER");
		LUser oUt = (LUser) oSession.getAttribute("TPF_USER");
		// Unlike the forms transactor, this one reads no extra request parameter and keeps the
		// decoder only as a local.
		PTSetEnvironment(oC, oConn, oUt, oDec, FA.props(oContext));
		PTProcessVerb();
	}

	/** editor logging configuration for this transactor */
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() { 
		// The third argument is the context key of the item code.
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(4181, 4182, "TABQA_FORMS_ITEMS_item_code");
	}

	public List<String> requiredSecurityKeys() {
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
		String what = " item_id, item_code, item_desc, weight, shortcut, valuetype, ddranges, mandatory, ses_shortcut";
		String sOrderClause = SORTINGS[0][1];
		String what_from = "";			
		// An empty search string, or any verb other than WithQuery, lists every item.
		if ( verb.equalsIgnoreCase("WithQuery") && s1.length() > 0 ) {
			String qsql = SQL .quoteString( s1 );
			what_from =       " FROM qa_forms_items ";
			// The quoted text is matched anywhere in the code or the description.
			what_from = what_from + " WHERE ( item_code like '%" + qsql + "%' ";
			what_from = what_from + "       OR item_desc like '%" + qsql + "%' ) ";
			PTSetPagedQuery( "Restriction: " + s1 , what, what_from, sOrderClause );
		} else {
			what_from =       " FROM qa_forms_items ";
			PTSetPagedQuery( "", what, what_from, sOrderClause );
		}
	}
	
	// Validation
	public void PTValidateRecord() throws TechException,  UserException {
		// Always to upper
		pt_oC .putS( "TABQA_FORMS_ITEMS_item_code", pt_oC .getS( "TABQA_FORMS_ITEMS_item_code" ) .toUpperCase() );
		// An empty weight defaults to "1". A weight that is not empty is kept as entered.
		if ( pt_oC .getS( "TABQA_FORMS_ITEMS_weight" ).isEmpty() ) pt_oC .putS( "TABQA_FORMS_ITEMS_weight", "1" );
	
		// The code is read after it is upper-cased, so the checks and the duplicate lookup below
		// see the upper-case form.
		String sCode = pt_oC.getS( "TABQA_FORMS_ITEMS_item_code" );
		String sDesc = pt_oC.getS( "TABQA_FORMS_ITEMS_item_desc" );
		int iId      = pt_oC.getI( "TABQA_FORMS_ITEMS_item_id" );
		if ( sCode.length() < 1 )
			throw new UserException( "An Engagement Code must be entered." );
		if ( sDesc.length() < 1 )
			throw new UserException( "A description must be entered" );
		// The first character must be a letter and the rest letters or digits: "Q1" passes, while
		// "1Q" and "Q-1" fail.
		if ( !sCode .matches( "[a-zA-Z][a-zA-Z0-9]*" ) )
			throw new UserException( "The Engagement Code must contain only alphanumeric characters and can't start with a number" );

		// ---- Duplicate check
		String sSQL = "SELECT COUNT(*) FROM qa_forms_items WHERE item_code='" + SQL .quoteString( sCode ) + "'"; 
		// An existing item is not compared with its own row. The codes are compared exactly, and
		// both were stored upper-cased by this method.
		if ( iId > 0 ) sSQL = sSQL + " AND item_id <> '" + iId + "'";
		if ( U .cint( SQL .selectScalare( pt_conn, sSQL ) ) > 0 )
			throw new UserException( "That Engagement Code is already present." );

		// Enumerated?
		String sEnumer = QAItemTypeHandler .ValidateMultiOptionString(
				pt_oC.getS( "TABQA_FORMS_ITEMS_ddranges" ), pt_oC.getS( "TABQA_FORMS_ITEMS_valuetype" ) );
		// ddranges is replaced by the string that ValidateMultiOptionString returns for the
		// current ddranges and valuetype values.
		pt_oC .putS( "TABQA_FORMS_ITEMS_ddranges", sEnumer );
	}

	// Load the list of forms where this item is used
    public void PTImproveLoadedRecord(int rid) throws TechException, UserException {
        // The code is read back from the database by id, not taken from the context.
        String itemCode = SQL .selectScalare( pt_conn, "SELECT `item_code` FROM `qa_forms_items` WHERE `item_id` = " + rid );
        String poss = "SELECT form_id, nome_form, is_locked FROM `qa_forms` WHERE ";
        // Builds one OR condition over the columns item_1 to item_30. For code X this gives
        // "item_1 = 'X'  OR  item_2 = 'X' ..." up to item_30.
        for( int j=1; j<=30; j++ ) {
        	if ( j > 1 ) poss += " OR ";
        	poss += " item_" + j + " = '" + SQL .quoteString( itemCode ) + "' ";
        }
        LTable ll = SQL .selectLt(pt_conn, poss );
        // The matching forms go into the context as rows of form_id, nome_form and is_locked.
        pt_oC .putLt( "TABQA_FORMS_ITEMS__usedWhere", ll );
    }

	// Initialize an empty form
	public void PTSetEmptyRecord() throws TechException  {
		// Removes the context key in column 1 of every row of the field table, so that a new item
		// starts with no leftover values.
		for( int j=0; j<KA .TABELLA_QA_FORMS_ITEMS.length; j++ ) pt_oC.remove( KA .TABELLA_QA_FORMS_ITEMS[j][1] );
	}
	
	// After cloning the record we need to change its name so it is different
	public void PTCloneThisRecord(int rid) throws TechException,   UserException  {
		// Gives the copy a different item_code before it is saved, so it passes the duplicate
		// check in PTValidateRecord.
		fixNewRecordName( "item_code" );
	}
	
	// After the record has been cloned, this is called
	public void PTRecordJustCloned(int rid_orig, int rid_new) throws TechException {
	}

}
