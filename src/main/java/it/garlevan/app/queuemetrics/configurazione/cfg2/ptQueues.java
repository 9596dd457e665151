/*
 * Drives the paged list and edit form for queue definitions stored in code_possibili. In the list,
 * the agent-members column is replaced by a summary that counts members, both spill-off groups and
 * report_to agents, with a star added when any member or spill-off name is missing from
 * agenti_noti. Saving normalises pipe-separated fields, numbers and alarm expressions, rejects
 * duplicate aliases and checks the AMO settings. Loading a record adds AGAW flags and lists of
 * unknown agents to the context. One AgentValidator per instance caches agent lookups across all
 * these steps, and its statistics are logged after each request.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.LDbChecker;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptQueues extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	static final Logger logger = LoggerFactory.getLogger(ptQueues.class);
	
	/**
	 * Created once per transactor. It is shared by the list and load steps, so names already
	 * looked up are not queried again.
	 */
	private AgentValidator cachedAgentValidator;

	/**
	 * Each row maps a sort code to its ascending and descending ORDER BY clause.
	 */
	public static final String[][] SORTINGS={
		{"ali","ORDER BY nome_coda ASC",            "ORDER BY nome_coda DESC"},
		{"que","ORDER BY composizione_coda ASC",    "ORDER BY composizione_coda DESC"},
		{"wra","ORDER BY wrapuptime ASC",           "ORDER BY wrapuptime DESC"},
		{"ann","ORDER BY announcement_duration ASC","ORDER BY announcement_duration DESC"},
		{"key","ORDER BY visibility_key  ASC",      "ORDER BY visibility_key DESC"},
		{"frp","ORDER BY q_frontpage ASC",          "ORDER BY q_frontpage DESC"},
	};


	public ptQueues() {
		cachedAgentValidator = new AgentValidator();
		PTSetup(KA.TABELLA_CODE_POSSIBILI,"TABCODE_POSSIBILI","id_coda","code_possibili",30,SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext  oC          = (LContext )session.getAttribute("TPF_CONTESTO");
		LDecoder  oDec        = (LDecoder )session.getAttribute("TPF_DECODER");
		// Reads the context, decoder and user from the session, then takes the same path as
		// external callers.
		doRunExternal(oC,conn,(LUser)session.getAttribute("TPF_USER"),oDec,FA.props(context));
	}
	
	/**
	 * Entry point for calls coming from outside the TPF framework. Redo the
	 * minimum environment settings necessary to run and refresh the basic data.
	 * 
	 * @param oC
	 * @param conn
	 * @param oU
	 * @param oDec
	 * @param oProps
	 * @throws TechException
	 * @throws UserException
	 * @throws OptiLockException
	 */
	public void doRunExternal(LContext oC, Connection conn,LUser oU,LDecoder oDec, LProperties oProps) throws TechException, UserException, OptiLockException {
		// setupTabelleContesto is only called when the DATI_locations_agenti table in the context
		// has no rows. Its body is empty.
		if (oC.getLt("DATI_locations_agenti").numRows()==0) setupTabelleContesto(conn,oC); // Mai entrato in sala operativa, impostare le tabelle possibili
		PTSetEnvironment(oC,conn,oU,oDec,oProps);
		// Logs the cache statistics after the verb has been processed, so they include the lookups
		// this request made.
		PTProcessVerb();
		logger.info("Uso cache:"+cachedAgentValidator.statsBanner());
	}

	
	@Override
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(4001, 4002, "TABCODE_POSSIBILI_nome_coda");
	}
	
	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("USR_QUEUE");
	}

	private void setupTabelleContesto(Connection conn,LContext oC) throws TechException {
		// Nothing to set up
	}

	@Override
	public void PTSelectListSql(String sSearchType, String sSearchWhat) throws TechException {
		// The literal '-' becomes column 6, a placeholder that PTImproveResultLtable overwrites
		// with the agent summary. Column 12 is report_to.
		String sCols       = " id_coda, nome_coda, composizione_coda, "+
				"agenti_membri, agenti_spilloff_1, agenti_spilloff_2,  '-' as liv_agenti, "+
		        "wrapuptime, announcement_duration, visibility_key, q_direction, q_frontpage, "+
		        "report_to,  wb_campaigns, wb_recallmaxdays";
		String sOrdCols    = "ORDER BY nome_coda ASC";
		// Alias, queue composition and visibility key are matched by substring. Empty search text
		// lists every queue.
		if (sSearchType.equalsIgnoreCase("WithQuery") && sSearchWhat.length()>0) {
			String sQuoted=SQL.quoteString(sSearchWhat);
			PTSetPagedQuery(
				"Restriction: "+sSearchWhat, // Descrizione
				sCols,  // Campi visualizzati in griglia
				" FROM code_possibili "+ // Tabelle di origine
				" WHERE ( "+ 
				"nome_coda like '%"+sQuoted+"%'"+
				"       OR composizione_coda like '%"+sQuoted+"%'"+
				"       OR visibility_key like '%"+sQuoted+"%' )",
				sOrdCols
			);
		} else {
			PTSetPagedQuery(
				"", // Descrizione
				sCols,  // Campi visualizzati in griglia
				" FROM code_possibili ",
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
		// Per poter visualizzare bene l'elenco degli agenti, dobbiamo mostrare
		// un riassunto dei coinvolgimenti degli agenti.
		for (int n = 0; n < oTResultSet.numRows(); n++) {
			// Load number of agents for this queue
			int nMembri = contaElementi(oTResultSet.getS(n,3));
			// Columns 4 and 5 are the first and second spill-off agent lists.
			int nSpill1 = contaElementi(oTResultSet.getS(n,4));
			int nSpill2 = contaElementi(oTResultSet.getS(n,5));
			// Column 12 is report_to, the agents shown the queue's reports, counted as R(n).
			int nPowerAg = contaElementi(oTResultSet.getS(n,12));
			String sTot = "";
			// If all four counts are 0, the summary cell gets a non-breaking space instead of "0 -
			// 0 - 0", so it is not left empty.
			if ((nMembri+nSpill1+nSpill2+nPowerAg)==0) {
				sTot = "&nbsp;";
			} else {
				// Example: two members, no spill-offs, three in report_to give "2 - 0 - 0- R(3)".
				sTot=""+nMembri+" - "+nSpill1+" - "+nSpill2;
				if (nPowerAg!=0) sTot+="- R("+nPowerAg+")";
			}
			// Only members and the two spill-off lists are checked against known agents; report_to
			// is not.
			boolean bInvalidAgents=
				cachedAgentValidator.checkAgentsValidity(pt_conn,oTResultSet.getS(n,3)).length() != 0 ||
				cachedAgentValidator.checkAgentsValidity(pt_conn,oTResultSet.getS(n,4)).length() != 0 ||
				cachedAgentValidator.checkAgentsValidity(pt_conn,oTResultSet.getS(n,5)).length() != 0
			;
			// The star marks a row in which at least one of the three checked lists has a name
			// that agenti_noti does not contain.
			oTResultSet.putS(n,6,sTot + (bInvalidAgents ? " *":""));
			// Column 12 is overwritten with a 1/0 invalid-agent flag. This works only because
			// report_to was counted from that same column above.
			oTResultSet.putI(n,12, bInvalidAgents ? 1:0);
		}
		return oTResultSet;
	}
	

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		if (!pt_oC.defined("TABCODE_POSSIBILI_nome_coda"))
			throw new UserException("Please enter an Alias for your queue");
		if (!pt_oC.defined("TABCODE_POSSIBILI_composizione_coda"))
			throw new UserException("Please enter a pipe-separated set of queues to be considered");
		// Non-numeric or padded text is rewritten to its integer form before saving, so " 15 "
		// becomes "15".
		integerRewrite(pt_oC,"TABCODE_POSSIBILI_announcement_duration");
		integerRewrite(pt_oC,"TABCODE_POSSIBILI_wrapuptime");
		// Special validation on alarms
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_calls_y","Number of calls in queue - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_calls_y","Number of agents on call - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_wait_y","Number of agents waiting - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_pause_y","Number of agents paused - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_waittime_y","Call wait duration - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_talktime_y","Call talking duration - Yellow alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_calls_r","Number of calls in queue - Red alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_calls_r","Number of agents on call - Red alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_wait_r","Number of agents waiting - Red alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_ag_pause_r","Number of agents paused - Red alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_waittime_r","Call wait duration - Red alarm");
		validateAlarm(pt_oC,"TABCODE_POSSIBILI_sl_talktime_r","Call talking duration - Red alarm");
		
		
		// The alias is trimmed before the duplicate check, so "Sales " and "Sales" count as the
		// same alias.
		pt_oC.putS("TABCODE_POSSIBILI_nome_coda",pt_oC.getS("TABCODE_POSSIBILI_nome_coda").trim());
		pt_oC.putI("TABCODE_POSSIBILI_wb_recallmaxdays",validateMaxRecallDays(pt_oC.getI("TABCODE_POSSIBILI_wb_recallmaxdays")));
		// Queue composition and campaigns are normalised into single-pipe lists; see
		// validatePipedArguments.
		pt_oC.putS("TABCODE_POSSIBILI_composizione_coda",validatePipedArguments(pt_oC.getS("TABCODE_POSSIBILI_composizione_coda")));
		pt_oC.putS("TABCODE_POSSIBILI_wb_campaigns",validatePipedArguments(pt_oC.getS("TABCODE_POSSIBILI_wb_campaigns")));
		
		// Usual check for duplicity
		int nKey = pt_oC.getI("TABCODE_POSSIBILI_id_coda");
		String sV1 = pt_oC.getS("TABCODE_POSSIBILI_nome_coda");
		// nKey is the record's own id, which lets the duplicate check skip the row being edited.
		if (isFieldValueAlreadyPresent(nKey, "nome_coda", sV1))
			throw new UserException("The queue you entered is already present. Check if a queue named "+
					sV1+" already exists.");
		
		// Check AMO
		if (pt_oC.getI("TABCODE_POSSIBILI_amo_enabled")>0) {
			// AMO needs an outbound direction, compared case-insensitively, and a non-empty set of
			// valid outcomes.
			if (!pt_oC.getS("TABCODE_POSSIBILI_q_direction").equalsIgnoreCase("outbound")) {
				throw new UserException("AMO can only be enabled on outbound queues");
			}
			if (Str.isEmpty(pt_oC.getS("TABCODE_POSSIBILI_amo_recall_valid_outcomes"))) {
				throw new UserException("You need to configure valid outcomes for AMO");
			}
		}
	}
	
	private int validateMaxRecallDays(int nDays) throws UserException {
		// Values above 365 are rejected. Zero or negative values, including an empty field, become
		// 365. For example, 0 gives 365, 30 stays 30 and 400 throws.
		if (nDays>365) {
			throw new UserException("The maximum recall period is 365 days.");
		}
		if (nDays<=0) nDays=365;
		return nDays;
	}
	
	private String validatePipedArguments(String sPipedArgs) {
		// Newlines, carriage returns and commas become pipes, spaces next to a pipe are dropped,
		// and repeated pipes collapse to one. Each loop repeats until no match is left. For
		// example, " a, b\nc " becomes "a, b|c", then "a| b|c", then "a|b|c".
		sPipedArgs = sPipedArgs.trim();
		// Turn all forms of separators into single |
		while (sPipedArgs.indexOf("\n")>-1) sPipedArgs = U.subst(sPipedArgs, "\n", "|");
		while (sPipedArgs.indexOf("\r")>-1) sPipedArgs = U.subst(sPipedArgs, "\r", "|");
		while (sPipedArgs.indexOf(",")>-1) sPipedArgs = U.subst(sPipedArgs, ",", "|");
		while (sPipedArgs.indexOf(" |")>-1) sPipedArgs = U.subst(sPipedArgs, " |", "|");
		while (sPipedArgs.indexOf(" \n")>-1) sPipedArgs = U.subst(sPipedArgs, " \n", "|");
		while (sPipedArgs.indexOf(" \r")>-1) sPipedArgs = U.subst(sPipedArgs, " \r", "|");
		while (sPipedArgs.indexOf("  ")>-1) sPipedArgs = U.subst(sPipedArgs, "  ", " ");
		while (sPipedArgs.indexOf("| ")>-1) sPipedArgs = U.subst(sPipedArgs, "| ", "|");
		while (sPipedArgs.indexOf("||")>-1) sPipedArgs = U.subst(sPipedArgs, "||", "|");
		return sPipedArgs;
	}
	
	/**
	 * After having loaded the record, make a few transformations as needed
	 */
	@Override
	public void PTImproveLoadedRecord(int nKey) throws TechException,  UserException {
		int bAgActive =0;
		
		// Check if the queue is active or not for AGAW purposes
		String sCompo =         pt_oC.getS("TABCODE_POSSIBILI_composizione_coda");
		// AGAW is runnable only for a single, non-empty queue name with no pipe or wildcard. For
		// example, "sales" gives 1, while "sales|support" and "s*" give 0.
		if (   sCompo.indexOf("|") ==-1
			&& sCompo.indexOf("*") ==-1
			&& sCompo.indexOf("?") ==-1
			&& sCompo.length() >0)
		bAgActive=1;
		
		// Count the AGAW alarms that are set up
		int nQuanti = 0;
		// Adds up the visibility flags of the queue's AGAW alarm row into a single number of
		// alarms that are set up.
		String sQ = "SELECT "+
				" q_qconv_p_visible +"+
				" q_conv_p_visible +"+
				" q_acl_visible +"+
				" q_wrap_visible +"+
				" q_avgwait_visible +"+
				" q_maxwait_visible +"+
				" q_n_calls_visible +"+
				" q_cph_visible +"+
				" q_qcph_visible +"+
				" q_sph_visible +"+
				"  "+
				" qconv_p_visible +"+
				" conv_p_visible +"+
				" acl_visible +"+
				" wrap_visible +"+
				" n_calls_visible +"+
				" cph_visible +"+
				" qcph_visible +"+
				" sph_visible "+
				" AS n_alarms "+
				" FROM agaw_alarms WHERE queue_id = "+nKey;
		nQuanti = U.cint(SQL.selectScalare(pt_conn, sQ));
		
		// Place it
		pt_oC.putS("TABCODE_POSSIBILI_agaw_runnable",  bAgActive!=0 ? "1":"0");
		pt_oC.putI("TABCODE_POSSIBILI_agaw_n_alarms",nQuanti);
		// Each *_invalid key receives the pipe-joined names from that list that are not known
		// agents, or an empty string when all of them are known.
		pt_oC.putS("TABCODE_POSSIBILI_agenti_membri_invalid", cachedAgentValidator.checkAgentsValidity(pt_conn,pt_oC.getS("TABCODE_POSSIBILI_agenti_membri")));
		pt_oC.putS("TABCODE_POSSIBILI_agenti_spilloff_1_invalid", cachedAgentValidator.checkAgentsValidity(pt_conn,pt_oC.getS("TABCODE_POSSIBILI_agenti_spilloff_1")));
		pt_oC.putS("TABCODE_POSSIBILI_agenti_spilloff_2_invalid", cachedAgentValidator.checkAgentsValidity(pt_conn,pt_oC.getS("TABCODE_POSSIBILI_agenti_spilloff_2")));
	}
	
	private int contaElementi(String sEli) {
		// Counts the pieces U.split returns for a pipe-separated list. For example, "a|b|c" gives
		// 3.
		ArrayList<String> aE = U.split(sEli,"|");
		return aE.size();
	}
	
	@SuppressWarnings("unused")
	private String checkAgentsValidity_(String sEli) throws TechException {
		ArrayList<String> aE = U.split(sEli,"|");
		StringBuilder sInvalids = new StringBuilder();
		for (int nx=0; nx < aE.size(); nx++) {
			String sE = aE.get(nx);
			String sQ = "SELECT COUNT(*) FROM agenti_noti WHERE nome_agente='"+SQL.quoteString(sE)+"'";
			int nQuanti = SQL.selectInt(pt_conn, sQ);
			if (nQuanti==0) {
				sInvalids.append(sE).append("|");
			}
		}
		String sRet = sInvalids.toString();
		if (sRet.length()!=0) sRet = sRet.substring(0, sRet.length()-1);
		return sRet;
	}
	
	
	
	public static void validateAlarm(LContext oC, String sName,String sInFaccia) throws UserException {
		// Empty input is left as it is. "-", "No" and "None" clear the alarm. All other input
		// loses its spaces and is stored back in the context before it is parsed.
		String sVal = oC.getS(sName).trim();
		if (sVal.length()==0) return;
		if (sVal.equalsIgnoreCase("-") || sVal.equalsIgnoreCase("No") || sVal.equalsIgnoreCase("None")) {
			oC.putS(sName,"");
			return;
		}
		sVal=U.subst(sVal," ",""); //Remove spaces
		// If you have not specified a comparison symbol, it is assumed to be a >. Now check
		if (sVal.indexOf("<")==-1
			  && sVal.indexOf("=")==-1
			  && sVal.indexOf(">")==-1) {
			// A bare value is treated as a lower bound. For example, "10" becomes ">10", while "<=
			// 5" becomes "<=5" and keeps its operator.
			sVal=">"+sVal;
		}
		oC.putS(sName,sVal);
		// Use algebraic expression to validate content
		try {
			// Parsing the expression serves only as a format check: a TechException becomes a
			// UserException that names the alarm by its label.
			EspressioneAlgebrica oMilo = new EspressioneAlgebrica();
			oMilo.impostaEspr(sVal,1);
		} catch (TechException e1) {
			throw new UserException("Invalid format for alarm: '"+sInFaccia+"'. Consult the user manual for the allowed expression format.");
		}
	}
	
	
	private void integerRewrite(LContext oC,String sCode) {
		oC.putS(sCode,""+U.cint(oC.getS(sCode).trim()));
	}
	
	/**
	 * On selection of the "new record" button basic parameters can be setup automatically
	 */
	@Override
	public void PTSetEmptyRecord() throws TechException {
		// Defaults for a new queue: AMO off, 3 recall attempts, 1200 recall seconds, stepping
		// "lic" and "*" as valid outcomes. These also satisfy the outcomes check in
		// PTValidateRecord if AMO is later enabled.
		pt_oC.putI("TABCODE_POSSIBILI_amo_enabled",0);
		pt_oC.putI("TABCODE_POSSIBILI_amo_recall_max_attempts",3);
		pt_oC.putI("TABCODE_POSSIBILI_amo_recall_sec",1200);
		pt_oC.putS("TABCODE_POSSIBILI_amo_recall_stepping","lic");
		pt_oC.putS("TABCODE_POSSIBILI_amo_recall_valid_outcomes","*");
	}
	

	@Override
	public void PTCloneThisRecord(int nKey) throws TechException, UserException {
		// The clone's nome_coda is adjusted through fixNewRecordName. That keeps it apart from the
		// source's alias, which the duplicate check in PTValidateRecord would otherwise reject.
		fixNewRecordName("nome_coda");
	}
	
	@Override
	public void PTRecordJustCloned(int nNewKey, int nSourceKey) throws TechException {
		// Nothing to do
	}

	
	/**
	 * Checks a list of agents, for validity. The list is expected to be a pipe-separated
	 * collection of agent names. The checker keeps an internal memory representation of
	 * which agents exist, so that subsequent calls are faster.
	 */
	private static class AgentValidator extends LDbChecker<String> {
		public AgentValidator() {
			// The lookup is keyed on nome_agente, and the query template for agenti_noti is passed
			// to the LDbChecker base class.
			setup("nome_agente","SELECT nome_agente FROM agenti_noti WHERE ##KEY_IN_VALS##");
		}

		@Override
		public String asContainer(LTitledTable rs, int x) {
			// Each row that is found is represented by its agent name.
			return rs.getS(x,"nome_agente");
		}

		public String checkAgentsValidity(Connection conn,String sEli) throws TechException {
			List<String> aE = Str.split(sEli,"|");
			// The loop reads the result by the index of each input name and treats null as not
			// found. It therefore relies on solve returning one entry per name, in the same order.
			List<String> aNamesFound = solve(conn, aE);
			List<String> aNamesToReport = new ArrayList<String>();
			for (int nx=0; nx < aE.size(); nx++) {
				String sE = aE.get(nx);
				String sF = aNamesFound.get(nx);
				if (sF==null) {
					aNamesToReport.add(sE);
				}
			}
			// Unknown names are joined with pipes. For example, "a|b|c" where only b is unknown
			// returns "b". If every name is known, the result is empty.
			return Str.join(aNamesToReport, "|");
		}
	}
	


	
}
