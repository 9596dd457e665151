/*
 * Saves one quality-assessment popup as a new `qa_data` row, using the fields held in the session
 * context. The save happens only when the mode is not D or A and the user has QA_TRACK. `doRun`
 * takes the context, decoder and user from the session and passes them to `doRunExternal`. Outside
 * mode U, a matching row for the same form, call, agent and queue blocks the insert and sets
 * `QAE_FORM_ALREADY_FILLED_ERR` instead. Both save paths end in the static `saveData`, which
 * builds the column and value lists, runs the insert and puts its result into `QAE_loadById`.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class savePopupData implements TpfProcessorInterface{

	private static final Logger logger = LoggerFactory.getLogger(savePopupData.class);
	
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
		HttpSession ses = request.getSession();
		
		// Cache local variables for our convenience
		LContext cx = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser usr =(LUser) ses.getAttribute("TPF_USER");
		
		// run the real code
		doRunExternal(cx, dec, usr, con);
	}
	
	/**
	 * Takes the session objects as arguments, so it can also run outside a servlet request. Mode X
	 * reads the answers from the form definition and requires a completed form. Any other saving
	 * mode builds the answers from the context alone.
	 */
	public void doRunExternal(LContext cx, LDecoder d, LUser usr, Connection con) throws TechException, OptiLockException {
		
		String mode = cx.getS("QAE_mode");
		
		// if we're deleting or are acquiring data, don't save
		// if we do not have QA_TRACK rights, don't go ahead
		if ( 
				(mode.compareToIgnoreCase("D") != 0) &&
				(mode.compareToIgnoreCase("A") != 0) &&
				usr.hasKey("QA_TRACK")) {
		
			String call_id = cx.getS("QAE_astclid");
			String call_tst = cx.getS("QAE_call_tst");
			int form_id = cx.getI("QAE_formId");
			String caller = cx.getS("QAE_caller");
			String queue = cx.getS("QAE_queue");
			String agent = cx.getS("QAE_agent");
			int agentGroup = cx.getI("QAE_agent_group_id");
			String stcode = cx.getS("QAE_stcode");
			String frmStatus = cx.getS("QAE_frmStatus");
			String graderType;
			
			boolean exists = false;
			
			// Mode U skips the duplicate check, so it always inserts a fresh row, even when a
			// matching one exists.
			if (mode.compareToIgnoreCase("U")!=0) {
				exists = checkIfAlreadyExists(con, usr, form_id, call_id, agent, queue);
			}
			
			if (!exists) {
				if (mode.compareToIgnoreCase("X") != 0) {
					// QA_ASAGENT is checked before QA_ASCALLER, so a user holding both keys is
					// saved as AGENT. A user with neither is saved as GRADER.
					graderType = GraderType.GRADER.toDatabaseValue();
					// Depending on how we came here (with grader,agent,caller permissions),
					// the value of graderType will not always be the same
					if (usr.hasKey("QA_ASAGENT")){
						graderType = GraderType.AGENT.toDatabaseValue();
					} else if (usr.hasKey("QA_ASCALLER")){
						graderType = GraderType.CALLER.toDatabaseValue();
					}
					
					saveData(call_id, call_tst, caller, queue, form_id, agent, agentGroup, stcode, frmStatus, graderType, con, cx, usr, d);
				} else {
					// acquire items from the "would be popup"; the form must be complete
					QAFormData fd = new QAFormData();
					// The form data must be initialised before `QAPopupDO` reads it, which happens
					// just below.
					fd.init(con, form_id, -1, false);
					
					// On this path the value stored as grader type comes from `QAR_stAddedBy`, not
					// from the user's permission keys.
					String saveAs = cx.getS("QAR_stAddedBy");
					
					QAPopupDO qapdo = new QAPopupDO();
					qapdo.init(fd, cx, d, usr);
					
					// Anything other than the exact string "1" counts as incomplete, throws, and
					// inserts nothing.
					if (qapdo.renderFormCompleted().compareTo("1")!=0) {
						throw new TechException("Score information not complete. It's impossible to store QA info for this form.");
					} else {
						saveData(qapdo, call_id, call_tst, caller, queue, form_id, agent, agentGroup, stcode, frmStatus, saveAs, con, cx, usr);
					}
				}
			} else {
				// No row is written; the flag is left in the context for the page to report.
				cx.putS("QAE_FORM_ALREADY_FILLED_ERR", "1");
			}
		}
	}
	
	protected boolean checkIfAlreadyExists(Connection con, LUser usr, int qadata_id ) throws TechException {
		// try to check if the qa_data entry already exists
		int nn = SQL.selectInt(con, "SELECT COUNT(*) FROM `qa_data` WHERE `qadata_id` = '" + qadata_id  + "'");
		return nn!=0;
	}
	
	/**
	 * Returns true when one or more rows match all four keys. The string keys pass through
	 * `SQL.quoteString` before they are concatenated into the query.
	 */
	protected boolean checkIfAlreadyExists(Connection con, LUser usr, int form_id, String call_id, String user_id , String queue ) throws TechException {
		// try to check if the qa_data entry already exists
		int nn = SQL.selectInt(con, "SELECT COUNT(*) FROM `qa_data` WHERE `form_id` = '" + form_id + "' AND `call_id` = '" + SQL.quoteString(call_id) + "' AND `call_agent` = '" + SQL.quoteString(user_id) + "' AND `call_queue` = '" + SQL.quoteString(queue) + "'");
		return nn!=0;
	}
	
	private void saveData(String call_id, String call_tst, String caller, String queue, int form_id, String agent, int agentGroup, String stcode, String frmStatus, String saveBy, Connection con, LContext cx, LUser usr, LDecoder d) throws TechException, OptiLockException {
		
		logger.info("QAE_ltSectionLengths {}",cx.getLt("QAE_ltSectLengths").dumpAsTable());
		
		QAPopupDO qapdo = new QAPopupDO();
		// Unlike the X path, the popup object here is built without a form definition.
		qapdo.init(cx, d, usr);
		
		saveData(qapdo, call_id, call_tst, caller, queue, form_id, agent, agentGroup, stcode, frmStatus, saveBy, con, cx, usr);
	}
	
	/**
	 * `s1` (columns) and `s2` (values) grow in step, and each piece ends in ", ". Because of that,
	 * the `#INS_COLS#` and `#INS_VALS#` markers placed after them complete both lists. `cx` may be
	 * null; then the insert still runs but nothing is stored back.
	 */
	protected static void  saveData(QAPopupDO qapdo, String call_id, String call_tst, String caller, String queue, int form_id, String agent, int agentGroup, String stcode, String frmStatus, String saveBy, Connection con, LContext cx, LUser usr) throws TechException, OptiLockException {
		
		int i, n1;
		boolean shortcutPresent = qapdo.isShortcutPresent();
		
		// basic data
		String s1 = " call_id, call_tst, call_caller, call_queue, form_id, call_agent, call_agent_group_id, call_status_code, status, shortcut_present, grader_type, ";
		// These are the 11 fixed values, in the same order as the columns in `s1`; numbers are
		// quoted too. The shortcut flag becomes '1' or '0', and `saveBy` fills `grader_type`.
		String s2 = " '"+ SQL.quoteString(call_id)+"',  '"+SQL.quoteString(call_tst) +"',  '"+SQL.quoteString(caller)+"',  '"+SQL.quoteString(queue)+"',  '"+form_id+"',  '"+SQL.quoteString(agent)+"',  '"+agentGroup +"',  '"+SQL.quoteString(stcode)+"',  '"+SQL.quoteString(frmStatus)+"',  '"+(shortcutPresent?"1":"0")+"',  '"+SQL.quoteString(saveBy) +"', ";
		
		// When `form_id` is zero or negative, nothing is inserted and `QAE_loadById` is left
		// unchanged.
		if (form_id > 0) {
	
			// answers
			for (i=0; i<130; i++) {
				String aval = qapdo.getItemValue(i);
				if (aval.compareToIgnoreCase("NULL")!= 0) {
					s1 += " itemval_" + (i + 1) + ", ";
					s2 += " '" + SQL.quoteString(aval) + "', ";
				}
			}
			
			
			// score and weight
			for (i=0; i<10; i++) {
				n1 = qapdo.getSectionScore(i);
				s1 += "score_" + (i + 1) + ", ";
				s2 += " '" + n1 + "', ";
			}
	
			// The weights are written the same way, to `sectionweight_1` through
			// `sectionweight_10`.
			for (i=0; i<10; i++) {
				n1 = qapdo.getSectionWeight(i);
				s1 += "sectionweight_" + (i + 1) + ", ";
				s2 += " '" + n1 + "', ";
			}
			
			// The string returned by `SQL.insertSql` is what later code reads from `QAE_loadById`.
			String fs1 = SQL.insertSql(con, "INSERT INTO qa_data ( " + s1 + " #INS_COLS# ) VALUES ( " + s2 + " #INS_VALS# ) ", usr);
			if(cx != null){
				cx.putS("QAE_loadById", fs1);
			}
		}
	}
	
}
