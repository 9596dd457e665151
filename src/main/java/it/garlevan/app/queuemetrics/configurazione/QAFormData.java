/*
 * Builds an in-memory view of one QA form, and optionally of one stored evaluation of it, from the
 * database. init drives the sequence: it resolves the form id, reads tracking info and comments,
 * and builds a row table of section header rows and item rows from QAFormInfo. It then merges item
 * attributes into those rows and, for a stored evaluation, merges in the saved item values and
 * section sums. Finally it flags unanswered items, loads section lengths and ratings, and
 * serializes rule, extra-score and non-scoring attributes. The getters only return meaningful
 * tables after init has run.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class QAFormData {
	
	/**
	 * Column indexes into ltFormData item rows. Column 0 is used only on section header rows,
	 * which hold the section name there and leave FIELD_CODE_COL empty.
	 */
	public static final int FIELD_CODE_COL = 1;
    public static final int FIELD_DESCRIPTION_COL = 2;
    public static final int FIELD_VALUE_COL = 3;
    public static final int FIELDTYPE_MANDATORYVAL_COL = 4;
    public static final int FIELDTYPE_COL = 5;
    public static final int FIELDTYPE_MULTIOPTION_COL = 6;
    public static final int FIELD_WEIGHT_COL = 7;
    public static final int FIELD_SHORTCUT_COL = 8;
    public static final int FIELD_MANDATORY_COL = 9;
    public static final int FIELD_SESSION_SHORTCUT_COL = 10;
	
	private Connection conn = null;
	private QAFormInfo QAI = null;
	private LTable ltFormData = new LTable();
	private LTable ltSectionLengths = new LTable();
	private LTable ltSectionSumsAndWeights = new LTable();
	private LTable ltRatings = new LTable();
	private LTable ltDependentRuleInfo = new LTable();
	private LTable ltExtraScoreItemsInfo = new LTable();
	private LTable ltNonScoringItemsInfo = new LTable();
	/**
	 * Stays -1 until init resolves it.
	 */
	private int formID = -1;
	/**
	 * Set by init to true when a stored evaluation id is given; the form is then shown with saved
	 * values rather than filled in fresh.
	 */
	private boolean boModeReadOnly = false;
	private boolean boShortcutPresent = false;
	private String trackAgent = "";
	private String trackDate = "";
	private String call_id = "";
	private LTable ltComments = new LTable();
	
	public QAFormData() {
		
	}
	
	/**
	 * A qadata_id of -1 opens an empty form for form_id. Any other value opens that stored record,
	 * and a negative form_id is then looked up from qa_data. Returns the form id actually used.
	 */
	public int init(Connection conn, int form_id, int qadata_id, boolean bLoadComments) throws TechException {
		this.conn = conn;
		
		// For example, qadata_id 57 gives read-only mode, while -1 gives new-entry mode.
		this.boModeReadOnly = (qadata_id!=-1);
		
		if (this.boModeReadOnly && form_id < 0)
			this.formID = QAFormData.formIDFromDataID(conn, qadata_id);
		else
			this.formID = form_id;
		
		// Loads tracking info (and optionally comments) from DB
		this.loadGeneralInfoFromDB(conn, qadata_id, bLoadComments);
		// Prepare the QA form info object
		QAI = new QAFormInfo();
		// QAI must be loaded before loadFormHeaders and loadItemsInfo, both of which read sections
		// and items from it.
		QAI.DBLoad(conn, this.formID);
		// Builds the list of items in the form according to QAI
		this.ltFormData = this.loadFormHeaders(conn, QAI);
		// Adds items info to the form structure of Strings
		LTable ltItemsInfo = QAI.loadItemsInfo(conn);
		// Item rows have to exist before their attributes, values and mandatory flags can be
		// filled in, so these steps follow loadFormHeaders.
		this.applyItemsInfo(this.ltFormData, ltItemsInfo);
		// A new form has no stored scores, so its rows keep empty values.
		if (this.boModeReadOnly) {
			// Loads eventually existing data about section sums and weights...
			loadSectionSumsAndWeights(conn, qadata_id);
			// Loads eventually existing data about form items
			LTable ltResults = loadFormResults(conn, qadata_id);
			// Adds data to the already built form structure of Strings
			applyResults(this.ltFormData, ltResults);
		}
		// Calculate mandatory values according to empty values
		this.calculateMandatoryValues();
		// Loads section lengths, for later calculations.
		loadSectionLengths();
		// Loads ratings info
		this.ltRatings = QAFormInfo.loadRatings(conn, this.formID);
		
		// Loads serialized rule info misc
		this.ltDependentRuleInfo = QAI.serializeItemsAttributes("rule");
		// The same serialization call is repeated with a different attribute name for each of the
		// three tables.
		this.ltExtraScoreItemsInfo = QAI.serializeItemsAttributes("extrascore");
		this.ltNonScoringItemsInfo = QAI.serializeItemsAttributes("nonscoring");
		
		return formID;
	}
	
	public boolean getInputModeReadOnly() {
		return this.boModeReadOnly;
	}
	
	public boolean shortcutPresent() {
		return this.boShortcutPresent;
	}
	
	public String getTrackAgent() {
		return this.trackAgent;
	}
	
	public String getTrackDate() {
		return this.trackDate;
	}
	
	public String getCallId() {
		return this.call_id;
	}
	
	public LTable getFormItemsData() {
		return this.ltFormData;
	}
	
	public LTable getSectionLengths() {
		return this.ltSectionLengths;
	}
	
	public LTable getSectionSumsAndWeights() {
		return this.ltSectionSumsAndWeights;
	}
	
	public LTable getRatings() {
		return this.ltRatings;
	}
	
	public LTable getDependentRuleInfo() {
		return this.ltDependentRuleInfo;
	}
	
	public LTable getExtraScoreItemsInfo() {
		return this.ltExtraScoreItemsInfo;
	}
	
	public LTable getNonScoringItemsInfo() {
		return this.ltNonScoringItemsInfo;
	}
	
	public LTable getCommentsTable() {
		return this.ltComments;
	}
	
	/**
	 * Joins each comment row as column 1 followed by column 4 in parentheses, with " - " between
	 * rows and none after the last. For example, rows ("Good","x") and ("Late","y") give "Good (x)
	 * - Late (y)". An empty table gives "".
	 */
	public String getCommentsString() {
		StringBuilder sb = new StringBuilder();
		String sTemp;
		for (int h=0; h < this.ltComments.numRows(); h++) {
			sTemp = this.ltComments.getS(h, 1);
			sTemp = sTemp + " (" + this.ltComments.getS(h,4) + ")";
			sb.append(sTemp);
			if (h != this.ltComments.numRows()-1)
				sb.append(" - ");
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads this.conn and this.formID, so it needs init to have set them first.
	 */
	public void loadSectionLengths() throws TechException {
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("SELECT ");
		// Columns 1 to 9 get a trailing comma and column 10 is added without one, keeping the
		// select list valid.
		for (int i = 1; i < 10; i++) {
			sbSQL.append("section_").append(i).append("_len, ");
		}
		sbSQL.append("section_").append(10).append("_len ");
		sbSQL.append("FROM qa_forms WHERE form_id='").append(this.formID).append("'");
		
		this.ltSectionLengths = SQL.selectLt(this.conn, sbSQL.toString());
	}
	
	private static int formIDFromDataID(Connection conn, int qadata_id) throws TechException {
		String sql = "SELECT D.form_id FROM qa_data as D WHERE D.qadata_id='"+qadata_id+"'";
		return SQL.selectInt(conn, sql);
	}
	
	/**
	 * Only a stored record has tracking data; for a new form, the agent, date and call id stay ""
	 * and the shortcut flag stays false.
	 */
	private void loadGeneralInfoFromDB(Connection conn, int qadata_id, boolean bLoadComments) throws TechException {
		this.boShortcutPresent = false;
		
		if (boModeReadOnly) {
			String sql = "";
			sql = sql + "SELECT ";
			sql = sql + " D.shortcut_present, ";
			sql = sql + " D.sys_user_creazione, ";
			sql = sql + " D.sys_dt_creazione, ";
			sql = sql + " D.call_id ";
			sql = sql + "  FROM qa_data as D ";
			sql = sql + " WHERE D.form_id =  '" + this.formID + "' ";
			sql = sql + "   AND D.qadata_id = '" + qadata_id + "'";
			// The result columns are 0 shortcut flag, 1 creating user id, 2 creation timestamp and
			// 3 call id.
			LTable lt = SQL.selectLt(conn, sql);
			
			// Any nonzero stored flag counts as true.
			this.boShortcutPresent = (lt.getI(0,0)!=0);
			this.trackDate = lt.getS(0,2);
			this.call_id = lt.getS(0,3);
			
			// The creating user id is mapped to that user's real name for display.
			String agentSql = "SELECT `real_name` FROM `arch_users` WHERE `user_id` = '" + SQL.quoteString(lt.getS(0,1)) + "'";
			LTable ltAgentInfo = SQL.selectLt(conn, agentSql);
			this.trackAgent = ltAgentInfo.getS(0,0);
			
			if (bLoadComments)	{
				// Comments are keyed by the record's call id together with the form id.
				this.ltComments = commentsHandler.readComments(conn, lt.getS(0,3), ""+this.formID);
			}
		}
	}
	
	/** Loads the list of the fields of a form from QAI, builds 
        a list data structure, and returns it. **/
    private LTable loadFormHeaders(Connection conn, QAFormInfo QAI) throws TechException {
        LTable lt = new LTable();
        String sSect = "";
        String sField = "";
        int h = 0;

        // The row counter h runs across all ten sections. For example, section A with 2 items, an
        // empty section B and section C with 1 item give rows 0 (A), 1 and 2 (A's items), 3 (C)
        // and 4 (C's item); B gets no header row.
        for (int i=0; i < 10; i++) {
            sSect = QAI.getSectionName(i);
            if (QAI.countItemsPerSection(sSect)>0) {
                lt.putS(h, 0, sSect);
                h = h + 1;
                for (int j=0; j < QAI.countItemsPerSection(sSect); j++) {
                    sField = QAI.fetchElement(sSect, j);
                    lt.putS(h, FIELD_CODE_COL, sField);
                    lt.putS(h, FIELD_DESCRIPTION_COL, QAI.decodeItemName(conn, sField));
                    h = h + 1;
                }
            }
        }

        return lt;
    }
    
    /** Adds presence/weight information to a list of QA Form fields. **/
    private void applyItemsInfo(LTable ltFormItems, LTable ltItemsInfo) {
        String sItemCode = "";
        int h = 0;
        String sXInfo = "";
        
        // Scans all 130 item-info slots. Slots with an empty code, and codes that have no row in
        // the form, are skipped.
        for (int i=0; i < 130; i++) {
            sItemCode = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 0);
            if (sItemCode.length()!=0) {
                h = ltFormItems.find(FIELD_CODE_COL, sItemCode);
                if (h>-1) {
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 1);
                    ltFormItems.putS(h, FIELDTYPE_COL, sXInfo);
                    
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 2);
                    ltFormItems.putS(h, FIELDTYPE_MULTIOPTION_COL, sXInfo);
                    
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 3);
                    // Weight and the three flag columns are parsed as integers, so non-numeric
                    // info here throws NumberFormatException.
                    ltFormItems.putI(h, FIELD_WEIGHT_COL, Integer.parseInt(sXInfo));
                    
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 4);
                    ltFormItems.putI(h, FIELD_SHORTCUT_COL, Integer.parseInt(sXInfo));
                    
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 5);
                    ltFormItems.putI(h, FIELD_MANDATORY_COL, Integer.parseInt(sXInfo));
                    
                    sXInfo = QAFormInfo.retrieveItemInfo(ltItemsInfo, i, 6);
                    ltFormItems.putI(h, FIELD_SESSION_SHORTCUT_COL, Integer.parseInt(sXInfo));
            
                }
            }
        }
    }
    
    /** Loads section sums and section weights from DB. **/
    private void loadSectionSumsAndWeights(Connection conn, int qadata_id) throws TechException {
        String sSQL;
        String sFieldsToRead = "";
        LTable ltRead;

        // Create the SELECT statement...

        for (int i=1; i <= 10; i++) {
            // Columns alternate per section, so score_i lands at index 2*(i-1) and sectionweight_i
            // at 2*(i-1)+1.
            sFieldsToRead = sFieldsToRead + " score_" + i + ", ";
            sFieldsToRead = sFieldsToRead + " sectionweight_" + i + ", ";
        }

        sSQL = "";
        sSQL = sSQL + "SELECT " + sFieldsToRead;
        // The final DUMMY column absorbs the comma left after the last generated field.
        sSQL = sSQL + " D.form_id AS DUMMY ";
        sSQL = sSQL + " FROM qa_data as D, qa_forms as F ";
        // The join with qa_forms restricts the result to records whose form still exists.
        sSQL = sSQL + " WHERE D.form_id = F.form_id ";
        sSQL = sSQL + "   AND D.qadata_id = '" + qadata_id + "'";

        ltRead = SQL.selectLt(conn, sSQL);

        this.ltSectionSumsAndWeights = ltRead;
    }
    
    /** Returns an LTable listing item code and value (only if filled in) for each item. **/
    private LTable loadFormResults(Connection conn, int qadata_id) throws TechException {
        String sSQL;
        String sFieldsToRead = "";
        LTable ltRead;
        LTable ltOut = new LTable();

        String sField = "";

        // Each of the 130 slots reads three columns: the item code, its value, and an ISNULL flag
        // that is 1 when the value is null. Slot i therefore sits at 3i, 3i+1 and 3i+2; for
        // example, item_5 is at 12, 13 and 14.
        for (int i=0; i<130; i++) {
            sFieldsToRead = sFieldsToRead + " item_" + (i+1) + ", ";
            sFieldsToRead = sFieldsToRead + " itemval_" + (i+1) + ", ";
            sFieldsToRead = sFieldsToRead + " ISNULL(itemval_" + (i+1) + "), ";
        }

        // Create the SELECT statement...

        sSQL = "";
        sSQL = sSQL + "SELECT " + sFieldsToRead;
        sSQL = sSQL + " D.form_id AS DUMMY ";
        sSQL = sSQL + " FROM qa_data as D, qa_forms as F ";
        sSQL = sSQL + " WHERE D.form_id = F.form_id ";
        sSQL = sSQL + "   AND D.qadata_id = '" + qadata_id + "'";

        ltRead = SQL.selectLt(conn, sSQL);

        for (int i=0; i<130; i++) {
            sField = ltRead.getS(0, 0+i*3);
            ltOut.putS(i, 0, sField);
            
            // When the flag is not 0, column 1 is left unset, so applyResults sees an empty string
            // instead of a zero score.
            if (ltRead.getI(0, 2+i*3)==0)
                // only accept values for fields that were filled in
                ltOut.putI(i, 1, ltRead.getI(0, 1+i*3));
        }

        return ltOut;
    }
    
    /** Adds stored item values to a list of QA Form fields. **/
    private void applyResults(LTable ltFormItems, LTable ltResults) {
        String sItemCode = "";
        int h = 0;
        String sXInfo = "";

        for (int i=0; i < ltFormItems.numRows(); i++) {
            // Section header rows have no code and are skipped. An item with no
            // matching result keeps its value empty.
            sItemCode = ltFormItems.getS(i, FIELD_CODE_COL);
            if (sItemCode.length()>0) {
                // Looks up the result row whose column 0 holds this item's code.
                h = ltResults.find(0, sItemCode);
                if (h>-1) {
                    sXInfo = ltResults.getS(h, 1);  // this column is empty for unfilled fields, else contains a value.
                    if (sXInfo.length()!=0)
                        ltFormItems.putI(i,FIELD_VALUE_COL,ltResults.getI(h, 1));
                }
            }
        }
    }
    
    /**
     * Sets column FIELDTYPE_MANDATORYVAL_COL to 1 on item rows that have no value in read-only
     * mode, and to 0 otherwise. Header rows are left untouched.
     */
    private void calculateMandatoryValues() {
    	for (int h=0; h < this.ltFormData.numRows(); h++) {
    		if (this.ltFormData.getS(h, FIELD_CODE_COL).length() != 0) {
    			// For example, an unanswered item in a stored record gives 1, while every item of
    			// a new form gives 0. The non-short-circuit & yields the same boolean result as &&
    			// here.
    			boolean boMandatory = ((this.ltFormData.getS(h, FIELD_VALUE_COL).length()==0) & this.boModeReadOnly);
    			this.ltFormData.putI(h, FIELDTYPE_MANDATORYVAL_COL, (boMandatory) ? 1 : 0);
    		}
    	}
    }

}
