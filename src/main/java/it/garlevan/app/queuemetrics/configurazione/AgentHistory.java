package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

/**
* Manage table agent_history, which contains all the history info for one agent.<br/>
* This table contains:
* <ul>
* 	<li>group changes</li>
*   <li>CBT records</li>
*   <li>meeting records</li>
* </ul>
*/
public class AgentHistory {

	/**
	 * Unknown event type
	 */
	public final String EVENT_TYPE_UNKNOWN = "unknown";
	/**
	 * Agent moved between groups
	 */
	public final String EVENT_TYPE_AGENT_GROUP_CHANGE = "agroupchange";
	/**
	 * CBT event
	 */
	public final String EVENT_TYPE_CBT = "cbtevent";

	/**
	 * Stored in event_type for meeting records; matched case-insensitively when rows are decoded.
	 */
	public final String EVENT_TYPE_MEETING = "mtgevent";

	/**
	 * Column indexes into the LTable built by the history queries, which select twelve fixed
	 * columns (thirteen with the joined user name); columns 4 to 8 are placeholder zeros, filled
	 * in later by the decoders.
	 */
	public final static int EVENT_ID_COL = 0;
	public final static int EVENT_AGENT_ID_COL = 1;
	public final static int EVENT_TYPE_COL = 2;
	/**
	 * Multi-purpose field for the event
	 */
	public final static int EVENT_DATA_COL = 3;
	/**
	 * For group changes, the group the agent was before this change
	 */
	public final static int EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL = 3;
	/**
	 * For group changes, the group id the agent moved to
	 */
	public final static int EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL = 4;
	
	/**
	 * For CBT events, the id of the CBT task record
	 */
	public final static int EVENT_TYPE_CBT_TASK_ID_COL = 3;

	/**
	 * For CBT events, the title of the CBT task
	 */
	public final static int EVENT_TYPE_CBT_TASK_NAME = 4;

	/**
	 * For meeting events, the title of the task
	 */
	public final static int EVENT_TYPE_MEETING_TASK_NAME = 4;
	
	/**
	 * Notes, creating user id and creation time always come after the five placeholder columns, so
	 * these indexes are the same for every event type.
	 */
	public final static int EVENT_NOTE_COL = 9;
	public final static int EVENT_ADDEDBY_USERID_COL = 10;
	public final static int EVENT_ADDEDTIME_COL = 11;

	/**
	 * In queries with joins, the name of the user who added the record
	 */
	public final static int EVENT_ADDEDBY_USERNAME_COL = 12;

	/**
	 * Provide a human-readable description of the event
	 */
	public final static int EVENT_DESCRIPTION_COL = 13;
	
	
	
	/**
	 * Connection to the database, passed in the constructor
	 */
	private Connection conn = null;
	/**
	 * User logged in, passed by the constructor. Tracked for DML
	 */
	private LUser oU = null;
	
	/**
	 * Internal object to decode strings
	 */
	private LDecoder oDec = null;
	
	/**
	 * Initialize the object providing the JDBC connection to the db and the
	 * LUser object representing the logged-in user. The LUser object is needed to
	 * track who's performing DML operations on the table.
	 */
	public AgentHistory(Connection poConn, LUser poU) {
		this.conn = poConn;
		this.oU = poU;
	}
	
	/**
	 * The decoder is optional; without it, group names, task titles and description strings are
	 * never filled in.
	 */
	public AgentHistory(Connection poConn, LUser poU, LDecoder Dec) {
		this(poConn, poU);
		oDec = Dec;
	}
	
	
	/**
	 * Add the record of an agent change of group, identifying the agent by its code.
	 * The record is added only if the new group differs from the current one
	 * @param agentCode Agent, identified by its code
	 * @param newGroup New group to be set
	 * @param notes Notes associated to the change ( e.g. <em>Updated from CSV file</em> )
	 */
	public void addAgentGroupChange(String agentCode, int newGroup, String notes) throws TechException, OptiLockException {
		this.addAgentGroupChange( FA.fromAgentCodeToAgentId(this.conn, agentCode), newGroup, notes);
	}

	/**
	 * Add the record of an agent change of group, identifying the agent by its id_agente.
	 * The record is added only if the new group differs from the current one<br/>
	 * This method does not check access to the id_agent, and assumes the calling module does it
	 * @param agentId Agent Id
	 * @param newGroup New group to be set
	 * @param notes Notes associated to the change ( e.g. <em>Updated from CSV file</em> )
	 */
	public void addAgentGroupChange(int agentId, int newGroup, String notes) throws TechException, OptiLockException {

		// Only the newest row is needed, so the log is read newest first; with no history the
		// current group counts as 0.
		LTable lt = this.getAgentGroupChangeLog(agentId, null, null, true);
		int currentGroup = 0;
		if (lt.numRows() > 0) {
			currentGroup = lt.getI(0, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL);
		}
		// An agent with no history who is set to group 0 gets no record, because the current group
		// also defaults to 0.
		if (currentGroup == newGroup) {
			// je n'insiste pas!
			return;
		}
		
		// The payload is "old|new", for example "3|7" for a move from group 3 to group 7;
		// decodeAgentGroupChangePayload splits it back into columns 3 and 4.
		String message = currentGroup + "|" + newGroup;
		
		String strSql = "INSERT INTO `agent_history` "
			+ "(`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES "
			+ "(NULL , '" + agentId + "', '" + EVENT_TYPE_AGENT_GROUP_CHANGE + "', "
			+ "'" + message + "', '" + SQL.quoteString(notes) + "',#INS_VALS#); ";
		
		// The #INS_COLS# and #INS_VALS# placeholders are left for SQL.insertSql to expand with the
		// tracking columns for oU.
		SQL.insertSql(this.conn, strSql, this.oU);
	}
		

	/**
	 * Insert a new record collecting the information of a CBT task being run
	 * @param agentId Agent, identified by its id
	 * @param taskId The id of the task that was run
	 * @param notes Textual description of the event (e.g. <em>Task delayed</em> )
	 */
	public void addCBTEvent(int agentId, int taskId, String notes) throws TechException, OptiLockException {
		

		
		// The task id is stored as text in event_data and read back from column 3 when decoding.
		String strSql = "INSERT INTO `agent_history` "
			+ "(`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES "
			+ "(NULL, '" + agentId + "', '" + EVENT_TYPE_CBT + "', "
			+ "'" + taskId + "', '" + SQL.quoteString(notes) + "',#INS_VALS#); ";
		
		SQL.insertSql(this.conn, strSql, this.oU);
	}

	/**
	 * Insert a new record collecting the information of a Meeting task being run
	 * @param agentId Agent, identified by its id
	 * @param taskId The id of the task that was run
	 * @param notes Textual description of the event (e.g. <em>Task delayed</em> )
	 */
	public void addMeetingEvent(int agentId, int taskId, String notes) throws TechException, OptiLockException {
		

		String strSql = "INSERT INTO `agent_history` "
			+ "(`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES "
			+ "(NULL, '" + agentId + "', '" + EVENT_TYPE_MEETING + "', "
			+ "'" + taskId + "', '" + SQL.quoteString(notes) + "',#INS_VALS#); ";
		
		SQL.insertSql(this.conn, strSql, this.oU);
	}
	
	
	/**
	 * Extract <b>only</b> agent-group change data for an agent.
	 * @param agentId The agent's id_agente
	 * @param from Optional starting date for the report, or <code>null</code>
	 * @param to Optional ending date for the report, or <code>null</code>
	 * @param orderAsc True to order data by date, newest first
	 * @return A "far" LTable with the group changes of the agent
	 * @throws TechException
	 */
	public LTable getAgentGroupChangeLog(int agentId, Date from, Date to, boolean orderAsc ) throws TechException {
		
		// The literal zeros pad the row so the column indexes match the joined queries; this query
		// has no user-name column, so column 12 is absent.
		String sql = "SELECT `id_history`,`agent_id`,`event_type`, `event_data`, 0, 0, 0, 0, 0, `notes`,`sys_user_creazione`,`sys_dt_creazione`  "
			+ "FROM `agent_history` WHERE `event_type` = '" + EVENT_TYPE_AGENT_GROUP_CHANGE + "' "
			+ "AND `agent_id` = '" + agentId + "' ";
		if (from != null) {
			sql = sql + " AND `sys_dt_creazione` >= '" + U.gtData("yyyy-MM-dd HH:mm:ss", from) + "' ";
		}
		if (to != null) {
			// The closing quote follows a trailing space, so the upper bound is compared as
			// "yyyy-MM-dd HH:mm:ss " with that space included.
			sql = sql + " AND `sys_dt_creazione` <= '" + U.gtData("yyyy-MM-dd HH:mm:ss", to) + " '";
		}
		if (orderAsc) {
			// Rows are sorted newest first only when orderAsc is true; otherwise the database
			// order applies and row 0 need not be the latest change.
			sql = sql + " ORDER BY `sys_dt_creazione` DESC";
		}
		
		LTable lt = SQL.selectLt(this.conn, sql);
		decodeEventDependentData(lt);
		
		return lt;
	}
	
	
	/**
	 * Extracs history data for a particular agent.
	 * @param agentName The agent's AGENT (e.g. like <code>SIP/5001</code>)
	 * @param from Optional starting date for the report, or <code>null</code>
	 * @param to Optional ending date for the report, or <code>null</code>
	 * @param orderAsc True to order data by date, newest first
	 * @return A "far" LTable with all history data for all events.<br/>
	 * For group changes:<br/>
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL</code>&nbsp;the old group id
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL</code>&nbsp;&nbsp;the new group id 
	 * <br/>For CBT and meeting events:
	 * <br/><code>EVENT_TYPE_CBT_TASK_ID_COL</code>&nbsp;the id of the CBT task recording
	 * <br/><code>EVENT_TYPE_CBT_TASK_NAME</code>&nbsp;&nbsp;the description of the CBT or meeting task
	 * <br/>For all events, notes and timestamp:
	 * <br/><code>EVENT_NOTE_COL</code>the text that was recorded as optional notes
	 * <br/><code>EVENT_ADDEDTIME_COL</code>time when the record was added
	 * <br/><code>EVENT_ADDEDBY_USERNAME_COL</code>name of the user who added the event record
	 * @throws TechException
	 */
	public LTable getAgentHistory(String agentName, Date from, Date to, boolean orderAsc ) throws TechException {
	
		// The LEFT JOIN keeps events whose creating user has no arch_users row; in that case the
		// user name is null.
		String sql = "SELECT `AI`.`id_history`,`AI`.`agent_id`,`AI`.`event_type`, `AI`.`event_data`, 0, 0, 0, 0, 0, `AI`.`notes`"
			+ ",`AI`.`sys_user_creazione`,`AI`.`sys_dt_creazione`, `AU`.`real_name` " 
			+ " FROM `agenti_noti` as AN, `agent_history` as AI LEFT JOIN `arch_users` as AU ON "
			+ "`AU`.`user_id` = AI.sys_user_creazione " 
			+ " WHERE `AI`.`agent_id` = `AN`.`id_agente` AND `AN`.`nome_agente`= '" + SQL.quoteString(agentName) + "' ";
		if (from != null) {
			sql = sql + " AND `AI`.`sys_dt_creazione` >= '" + U.gtData("yyyy-MM-dd HH:mm:ss", from) + "' ";
		}
		if (to != null) {
			sql = sql + " AND `AI`.`sys_dt_creazione` <= '" + U.gtData("yyyy-MM-dd HH:mm:ss", to) + " '";
		}
		if (orderAsc) {
			sql = sql + " ORDER BY `AI`.`sys_dt_creazione` DESC";
		}
		
		LTable lt = SQL.selectLt(this.conn, sql);
		decodeEventDependentData(lt);
		
		return lt;
	}
	
	/**
	 * Extract <b>only</b> agent-group change data for an agent.
	 * @param agentName The agent's AGENT (e.g. like <code>SIP/5001</code>)
	 * @param from Optional starting date for the report, or <code>null</code>
	 * @param to Optional ending date for the report, or <code>null</code>
	 * @param orderAsc True to order data by date, newest first
	 * @return A "far" LTable with the group changes of the agent.<br/>
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL</code>&nbsp;the old group id
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL</code>&nbsp;&nbsp;the new group id 
	 * <br/>Notes and timestamp:
	 * <br/><code>EVENT_NOTE_COL</code>the text that was recorded as optional notes
	 * <br/><code>EVENT_ADDEDTIME_COL</code>time when the record was added
	 * <br/><code>EVENT_ADDEDBY_USERNAME_COL</code>name of the user who added the event record
	 * @throws TechException
	 */
	public LTable getAgentGroupChangeLog(String agentName, Date from, Date to, boolean orderAsc ) throws TechException {
		
		String sql = "SELECT `AI`.`id_history`,`AI`.`agent_id`,`AI`.`event_type`, `AI`.`event_data`, 0, 0, 0, 0, 0, `AI`.`notes`"
			+ ",`AI`.`sys_user_creazione`,`AI`.`sys_dt_creazione`, `AU`.`real_name` " 
			+ " FROM `agenti_noti` as AN, `agent_history` as AI LEFT JOIN `arch_users` as AU ON "
			+ "`AU`.`user_id` = AI.sys_user_creazione " 
			+ " WHERE `event_type` = '" + EVENT_TYPE_AGENT_GROUP_CHANGE + "' "
			+ "AND `AI`.`agent_id` = `AN`.`id_agente` AND `AN`.`nome_agente`= '" + SQL.quoteString(agentName) + "' ";
		if (from != null) {
			sql = sql + " AND `AI`.`sys_dt_creazione` >= '" + U.gtData("yyyy-MM-dd HH:mm:ss", from) + "' ";
		}
		if (to != null) {
			sql = sql + " AND `AI`.`sys_dt_creazione` <= '" + U.gtData("yyyy-MM-dd HH:mm:ss", to) + " '";
		}
		if (orderAsc) {
			sql = sql + " ORDER BY `AI`.`sys_dt_creazione` DESC";
		}
		
		LTable lt = SQL.selectLt(this.conn, sql);
		decodeEventDependentData(lt);
		
		return lt;
	}

	/**
	 * Post-process an LTable with the results of an event-agnostic query
	 * @param lt A "far" LTable with all history data for all events<br/>
	 * For group changes:<br/>
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL</code>&nbsp;the old group id
	 * <br/><code>EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL</code>&nbsp;&nbsp;the new group id 
	 * <br/>For CBT and meeting events:
	 * <br/><code>EVENT_TYPE_CBT_TASK_ID_COL</code>&nbsp;the id of the CBT task recording
	 * <br/><code>EVENT_TYPE_CBT_TASK_NAME</code>&nbsp;&nbsp;the description of the CBT or meeting task
	 * <br/>For all events, notes and timestamp:
	 * <br/><code>EVENT_NOTE_COL</code>the text that was recorded as optional notes
	 * <br/><code>EVENT_ADDEDTIME_COL</code>time when the record was added
	 * <br/><code>EVENT_ADDEDBY_USERNAME_COL</code>name of the user who added the event record
	 * @throws TechException
	 */
	protected void decodeEventDependentData(LTable lt) throws TechException {
		// Rows whose type matches none of the known constants are left as read, with no
		// description.
		for (int j=0; j < lt.numRows(); j++) {
			String type = lt.getS(j,EVENT_TYPE_COL);
			if (type.compareToIgnoreCase(EVENT_TYPE_AGENT_GROUP_CHANGE) == 0) {
				this.decodeAgentGroupChangePayload(lt, j);
				// The payload must be decoded first, because the description looks up the group
				// found in column 4.
				this.decodeAgentGroupEventString(lt, j);
			} else if (type.compareToIgnoreCase(EVENT_TYPE_CBT) == 0) {
				this.decodeCBTPayload(lt, j);
				this.decodeCBTEventString(lt, j);
			} else if (type.compareToIgnoreCase(EVENT_TYPE_MEETING) == 0) {
				this.decodeMeetingPayload(lt, j);
				this.decodeMeetingEventString(lt, j);
			}
		}
	}
	
	
	/**
	 * For each group change event, move the old and new group id in appropriate columns
	 * @param lt
	 * @param j
	 */
	protected void decodeAgentGroupChangePayload(LTable lt, int j) {
		// il payload è nella forma A|B, dove A è il vecchio gruppo e B il nuovo
		ArrayList ar = U.split(lt.getS(j, EVENT_DATA_COL), "|");
		// A payload that does not split into exactly two parts blanks column 3 and leaves the
		// placeholder zeros in place.
		if (ar.size() == 2) {
			String from = (String) ar.get(0);
			String to = (String) ar.get(1);
			lt.putS(j, EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL, from);
			lt.putS(j, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL, to);
		} else {
			lt.putS(j, EVENT_DATA_COL, "");
		}
	}

	/**
	 * Add a human-readable label for the moved-to group
	 * @param lt
	 * @param j
	 */
	protected void decodeAgentGroupEventString(LTable lt, int j) throws TechException {
		
		if (this.oDec == null) return;
		String buf = this.oDec.k("agt_history_groupchange") + " ";
		
		
		// Ora selezionao il nome del gruppo
		String sql = "SELECT group_name FROM agent_groups WHERE id_group = " + lt.getI(j, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL);
		// If the group no longer exists, no description is set.
		LTable tbl = SQL.selectLt(this.conn, sql);
		if (tbl.numRows() != 0) {
			lt.putS(j, EVENT_DESCRIPTION_COL, buf + tbl.getS(0,0));
		}
	}
	
	/**
	 * Fetch the name of the task for CBT events, and add it to the proper column ({@link AgentHistory#EVENT_TYPE_CBT_TASK_NAME}).
	 * If the task cannot be loaded, the column is left unchanged
	 * @param lt
	 * @param j
	 */
	protected void decodeCBTPayload(LTable lt, int j) throws TechException {
		
		if (this.oDec == null) return;
		
		// The task id is read from column 3 before column 4 is overwritten with the title.
		int taskId = lt.getI(j, EVENT_TYPE_CBT_TASK_ID_COL);
		
		// Ora provo a caricare il task out of the box
		TrainingTask task = (TrainingTask)TaskFactory.loadTask(this.conn, this.oDec, this.oU, taskId);
		// When the task cannot be loaded, column 4 keeps its placeholder zero, which then appears
		// in the description.
		if (task == null) {
			return;
		}
		
		lt.putS(j, EVENT_TYPE_CBT_TASK_NAME, task.getTitle());
	}
	
	/**
	 * Set the description of CBT events in the proper column. 
	 * Note that method {@link AgentHistory#decodeCBTPayload(LTable, int)} needs to be called before
	 * @param lt
	 * @param j
	 */
	protected void decodeCBTEventString(LTable lt, int j) {
		
		if (this.oDec == null) return;
		
		String buf = this.oDec.k("agt_history_cbt") + " ";
		lt.putS(j, EVENT_DESCRIPTION_COL, buf + lt.getS(j, EVENT_TYPE_CBT_TASK_NAME));
	}
	
	
	/**
	 * Fetch the name of the task for meeting events, and add it to the proper column ({@link AgentHistory#EVENT_TYPE_MEETING_TASK_NAME}).
	 * If the task cannot be loaded, the column is left unchanged
	 * @param lt
	 * @param j
	 */
	protected void decodeMeetingPayload(LTable lt, int j) throws TechException {
		
		if (this.oDec == null) return;
		
		// Meeting records keep their task id in the same column as CBT records.
		int taskId = lt.getI(j, EVENT_TYPE_CBT_TASK_ID_COL);
		
		// Ora provo a caricare il task out of the box
		MeetingTask task = (MeetingTask)TaskFactory.loadTask(this.conn, this.oDec, this.oU, taskId);
		if (task == null) {
			return;
		}
		
		lt.putS(j, EVENT_TYPE_MEETING_TASK_NAME, task.getTitle());
	}
	
	/**
	 * Set the description of meeting events in the proper column. 
	 * Note that method {@link AgentHistory#decodeMeetingPayload(LTable, int)} needs to be called before
	 * @param lt
	 * @param j
	 */
	protected void decodeMeetingEventString(LTable lt, int j) {
		
		if (this.oDec == null) return;
		
		String buf = this.oDec.k("agt_history_mtn") + " ";
		lt.putS(j, EVENT_DESCRIPTION_COL, buf + lt.getS(j, EVENT_TYPE_MEETING_TASK_NAME));
	}

	
	/**
	 * Get the number of full days which have passed since the last group change
	 * @param agentName Agent name
	 * @param lastWeek Current date
	 * @return The number of full 24-hour periods which have passed since the last group change
	 * @throws TechException in case of errors
	 */
	public int getDaysInTheLastGroup(String agentName, Date lastWeek) throws TechException {
		// The log is read newest first, so row 0 is the latest change on or before lastWeek.
		LTable lt = this.getAgentGroupChangeLog(agentName, null, lastWeek, true);
		// l'ultimo cambiamento di gruppo è alla riga 0
		Date lastChange = new Date(0);
		// Se trovo il record riconosco il tempo di UPDATE
		if (lt.numRows() > 0) {
			// Only the date part is parsed, so the change counts as happening at midnight of that
			// day.
			lastChange = U.stringToDate(lt.getS(0, EVENT_ADDEDTIME_COL), "yyyy-MM-dd");
		}
		// Ora faccio qualche conto
		return (int)((lastWeek.getTime() - lastChange.getTime() ) / (24*3600*1000));
	}

}
