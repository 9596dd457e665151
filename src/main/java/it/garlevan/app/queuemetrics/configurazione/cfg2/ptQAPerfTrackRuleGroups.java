/*
 * Backs the paged list and edit form for QA performance-tracking rule groups, stored in
 * qa_perftrack_rulegroups. The list shows each group with a count of its enabled rules. Whenever a
 * group is loaded, created, saved or cloned, its rule set is moved through QAPerfTrackRules and
 * kept in the context under the _ruleslist key, which the rules grid reads and writes. doRun first
 * deals with a delete request, which is only carried out when the marked id matches the loaded
 * record. It then hands every request to the paged transactor's normal verb processing.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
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

public class ptQAPerfTrackRuleGroups extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	
	/**
	 * Each row maps a sort code to its ascending and its descending ORDER BY clause, and is handed
	 * to PTSetup together with the table, the key column and a page size of 30.
	 */
	public static final String[][] SORTINGS={
		{"rulid","ORDER BY id_rulegroup ASC",      "ORDER BY id_rulegroup DESC"},
		{"rul",  "ORDER BY rule_name ASC",         "ORDER BY rule_name DESC"},
	};
	/**
	 * Prefix for every context key this editor reads or writes, such as
	 * TABQA_PERFTRACKRULEGROUPS_rule_name and TABQA_PERFTRACKRULEGROUPS_ruleslist.
	 */
	private static final String stTabPrefix        = "TABQA_PERFTRACKRULEGROUPS";

	public ptQAPerfTrackRuleGroups() {
		PTSetup(KA.TABELLA_QA_PERFTRACK_RULEGROUPS,stTabPrefix,"id_rulegroup","qa_perftrack_rulegroups",30,SORTINGS);
	}
	
	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext  oC          = (LContext )session.getAttribute("TPF_CONTESTO");
		LDecoder  oDec        = (LDecoder )session.getAttribute("TPF_DECODER");
		// The delete branch below uses pt_conn, pt_oU and pt_oC, so the environment is set before
		// it runs.
		PTSetEnvironment(oC,conn,(LUser)session.getAttribute("TPF_USER"),oDec,FA.props(context));
		// Run special actions outside the page system
		if (oC.getS("TPF_XPAR1").compareToIgnoreCase("d") == 0) { // Delete request
			int n2D = oC.getI(stTabPrefix+"_id_rulegroup_CANCELLARE");
			int candidateK = oC.getI(stTabPrefix+"_id_rulegroup");
			if (n2D != 0) {
				// The delete only runs when the id marked for deletion is non-zero and equals the
				// id of the loaded record. A mismatch, such as 5 against 7, falls through and
				// nothing is deleted.
				if (n2D!=candidateK) { // Avoid record deletions
				} else {  // Perform delete
					QAPerfTrackRules  qapt = new QAPerfTrackRules(pt_conn,pt_oU);
					qapt.deleteRuleSetDefinition(n2D);
					// After the delete, the grid is reset to the definition for key 0, the same
					// one PTSetEmptyRecord loads.
					LTable rulesList = qapt.loadRuleSetDefinition(0, oDec);
					pt_oC.putLt(stTabPrefix+"_ruleslist", rulesList);
				}
			}
		}
		// Run the regular transactor
		PTProcessVerb();
	}
	
	@Override
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(4191, 4192, stTabPrefix+"_rule_name");
	}
	
	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("QA_PERF_RULES");
	}

	@Override
	public void PTSelectListSql(String sSearchType, String sSearchWhat) throws TechException {
		String sCols       = "id_rulegroup, rule_name, rule_description, visibility_key";
		String sOrdCols    = "ORDER BY id_rulegroup ASC";
		// The id is compared against the whole search text, while name and description match by
		// substring. For example, "12" finds group 12 and any group whose name or description
		// contains "12". Empty search text lists every row.
		if (sSearchType.equalsIgnoreCase("WithQuery") && sSearchWhat.length()>0) {
			String sQuoted=SQL.quoteString(sSearchWhat);
			PTSetPagedQuery(
				"Restriction: "+sSearchWhat, // Descrizione
				sCols,  // Campi visualizzati in griglia
				" FROM qa_perftrack_rulegroups  "+ // Tabelle di origine
				" WHERE ( id_rulegroup = '"+sQuoted+"'"+
				" OR rule_name like '%"+sQuoted+"%'"+
				" OR rule_description like '%"+sQuoted+"%')",
				sOrdCols
			);
		} else {
			PTSetPagedQuery(
				"", // Descrizione
				sCols,  // Campi visualizzati in griglia
				"FROM qa_perftrack_rulegroups  ",
				sOrdCols
			);
		}
	}
	

	/**
	 * After the query has been run, the resulting table can be modified as
	 * needed. 
	 */
	@Override
	public LTable PTImproveResultLtable(LTable oTResultSet) throws TechException {
		super.PTImproveResultLtable(oTResultSet);
		// Load the number of enabled rules for each group
		for (int n = 0; n < oTResultSet.numRows(); n++) {
			// Column 0 holds id_rulegroup. Only rules with enabled = 1 are counted, one query per
			// listed row, and the count is written into column 4.
			String sQAgents = "SELECT COUNT(*) FROM `qa_perftrack_rules` WHERE id_rulegroup = "+
					oTResultSet.getI(n,0)+" AND enabled = 1";
			oTResultSet.putS(n,4,SQL.selectScalare(pt_conn,sQAgents));
		}
		return oTResultSet;
	}
	
	
	@Override
	public void PTImproveLoadedRecord(int nKey) throws TechException,  UserException {
		super.PTImproveLoadedRecord(nKey);
		// Load the rule set definition of this group
		QAPerfTrackRules rules = new QAPerfTrackRules(pt_conn,pt_oU);
		// The group's stored rules are placed under _ruleslist so the edit grid opens with them.
		LTable rulesList = rules.loadRuleSetDefinition(nKey, pt_oDec);
		pt_oC.putLt(stTabPrefix+"_ruleslist", rulesList);
	}
	
	@Override
	public void PTSetEmptyRecord() throws TechException  {
		QAPerfTrackRules rules = new QAPerfTrackRules(pt_conn,pt_oU);
		LTable rulesList = rules.loadRuleSetDefinition(0, pt_oDec);
		pt_oC.putLt(stTabPrefix+"_ruleslist", rulesList);
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// Check for a valid name and description
		if (!pt_oC.defined(stTabPrefix+"_rule_name"))
			throw new UserException("Please enter a valid name");
		if (!pt_oC.defined(stTabPrefix+"_rule_description"))
			throw new UserException("Please enter a valid description");
		// Parse the rules grid
		LTable rulesList = new GridSmartTable(stTabPrefix+"_rl","",stTabPrefix+"_ruleslist",pt_oC,pt_oDec).parse();
		// Validate its content
		QAPerfTrackRules rules = new QAPerfTrackRules(pt_conn,pt_oU);
		// The rules grid is parsed from the submitted context and the whole save is rejected if
		// QAPerfTrackRules judges it invalid.
		if (!rules.validateRuleSetDefinition(rulesList)) {
			throw new UserException("Invalid rule definition. Please check the provided rules syntax and retry");
		}
	}
	
	
	@Override
	public void PTAfterRecordSaved(int nKey) throws UserException {
		// Parse the rules grid
		LTable rulesList = new GridSmartTable(stTabPrefix+"_rl","",stTabPrefix+"_ruleslist",pt_oC,pt_oDec).parse();
		// Validate its content
		QAPerfTrackRules rules = new QAPerfTrackRules(pt_conn,pt_oU);
		// This runs after the group row itself has been saved under nKey, so the grid is parsed
		// and checked again. An invalid grid is not written but is still put back into the
		// context. A TechException from the save is rethrown as a UserException so the message
		// reaches the user.
		boolean bValid = rules.validateRuleSetDefinition(rulesList);
		// Save it
		try {
			if (bValid) {
				// Save the definition inside the database
				rulesList = rules.saveRuleSetDefinition(pt_conn,rulesList,nKey,false);
			}
		} catch (TechException e) {
			// We have a problem
			throw new UserException("Error saving rule set definitions: "+e.getMessage());
		}
		// Put it in the session data
		pt_oC.putLt(stTabPrefix+"_ruleslist", rulesList);
	}
	
	
	@Override
	public void PTCloneThisRecord(int nKey) throws TechException, UserException {
		// The clone's rule_name is adjusted through fixNewRecordName before the new row is
		// written.
		fixNewRecordName("rule_name");
	}
	
	@Override
	public void PTRecordJustCloned(int nNewKey, int nSourceKey) throws TechException {
		// Save a copy of the rule definitions
		QAPerfTrackRules rules = new QAPerfTrackRules(pt_conn,pt_oU);
		// Copies the source group's rules onto the new key. The last argument is true here,
		// whereas PTAfterRecordSaved passes false.
		LTable rulesList = rules.loadRuleSetDefinition(nSourceKey, pt_oDec);
		rules.saveRuleSetDefinition(pt_conn, rulesList, nNewKey, true);
	}
	


}
