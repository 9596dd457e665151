package it.garlevan.app.queuemetrics.liveData.manager;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a sample (blocking, i.e. non asynchronous) method to get the Asterisk
 * status.<br/>
 * 
 * The sequence is:<br/>
 * * set the manager URI<br/>
 * * set server name and queue codes<br/>
 * * invoke queryStatus<br/>
 * * invoke computeResults<br/>
 * <br/>
 * This will gather the raw data from Asterisk and will compute it in order to extract metrics in a
 * format suitable to be sent to QueueMetrics.<br/>
 * 
 */
public class ServerQueueStatus {
	/**
	 * Empty until setManager is called, and queryStatus connects with whatever value it holds.
	 */
	private String managerUri = "";
	/**
	 * This is written into every analysed row, so "?" appears if setServerName is never called.
	 */
	private String serverName = "?";
	/** after query has been invoked, this will be set to true if the query succeeded */
	public boolean boQueryOk = false;
	/** how much time did the query require, in milliseconds */
	public int timeToRun = 0;

	private ArrayList arCode = new ArrayList();

	/** current time in seconds, taken when the query starts */
	private int inNow = 0;
	/**
	 * set to true to get the complete log of EVERY action interacting with asterisk
	 */
	public boolean logVerbose = false;
	/**
	 * set this to true if your server is writing the Local/xxx@yyy channel of the dialing agent
	 * instead of the Agent/xxx name in the standard Asterisk style.
	 */
	public boolean boRewriteLocalChannels = false;
	/**
	 * account code that marks the channels of outgoing dialer calls
	 */
	public String ACCT_OUTGOING = "QDIALAGI";

	/**
	 * Table of QueueParams blocks
	 * 
	 * @see QUEUEPARAMS_ActionID
	 * @see QUEUEPARAMS_Weight
	 * @see QUEUEPARAMS_ServicelevelPerf
	 * @see QUEUEPARAMS_Max
	 * @see QUEUEPARAMS_Completed
	 * @see QUEUEPARAMS_Calls
	 * @see QUEUEPARAMS_Abandoned
	 * @see QUEUEPARAMS_Holdtime
	 * @see QUEUEPARAMS_Event
	 * @see QUEUEPARAMS_Queue
	 * @see QUEUEPARAMS_ServiceLevel
	 */
	public LTitledTable lttQueueParams = null;
	/**
	 * Table of QueueMember blocks
	 * 
	 * @see QUEUEMEMBER_ActionID
	 * @see QUEUEMEMBER_Status
	 * @see QUEUEMEMBER_Penalty
	 * @see QUEUEMEMBER_Membership
	 * @see QUEUEMEMBER_LastCall
	 * @see QUEUEMEMBER_Event
	 * @see QUEUEMEMBER_Queue
	 * @see QUEUEMEMBER_CallsTaken
	 * @see QUEUEMEMBER_Location
	 * @see QUEUEMEMBER_Paused
	 */
	public LTitledTable lttQueueMember = null;
	/**
	 * Table of QueueEntry blocks
	 * 
	 * @see QUEUEENTRY_ActionID
	 * @see QUEUEENTRY_CallerID
	 * @see QUEUEENTRY_Wait
	 * @see QUEUEENTRY_Position
	 * @see QUEUEENTRY_Event
	 * @see QUEUEENTRY_CallerIDName
	 * @see QUEUEENTRY_Channel
	 * @see QUEUEENTRY_Queue
	 */
	public LTitledTable lttQueueEntry = null;
	/**
	 * Table of Agents blocks
	 * 
	 * @see AGENTS_ActionID
	 * @see AGENTS_Status
	 * @see AGENTS_LoggedInChan
	 * @see AGENTS_TalkingTo
	 * @see AGENTS_LoggedInTime
	 * @see AGENTS_Event
	 * @see AGENTS_Agent
	 * @see AGENTS_Name
	 */
	public LTitledTable lttAgents = null;
	/**
	 * Table of Status blocks
	 * 
	 * @see STATUS_Account
	 * @see STATUS_Seconds
	 * @see STATUS_Extension
	 * @see STATUS_Privilege
	 * @see STATUS_State
	 * @see STATUS_Uniqueid
	 * @see STATUS_Priority
	 * @see STATUS_Context
	 * @see STATUS_ActionID
	 * @see STATUS_CallerID
	 * @see STATUS_Event
	 * @see STATUS_Channel
	 * @see STATUS_CallerIDName
	 * @see STATUS_Link
	 */
	public LTitledTable lttStatus = null;
	/**
	 * Table of info calls currently ongoing. The rows in this table contain data extracted via
	 * readVar()
	 * 
	 * @see CALLVAR_Channel
	 * @see CALLVAR_Agent
	 * @see CALLVAR_QueueName
	 */
	public LTitledTable lttCallInfo = null;
	/**
	 * Table of currently ongoing outgoing calls
	 * 
	 * @see OUTGOING_queue
	 * @see OUTGOING_agent
	 * @see OUTGOING_number
	 * @see OUTGOING_status
	 * @see OUTGOING_uptime
	 */
	public LTitledTable lttOutgoing = null;

	/**
	 * Anaylized data after the query has been made. This contains information about currently
	 * logged Agents
	 * 
	 * @see MAGENTS_server
	 * @see MAGENTS_agent
	 * @see MAGENTS_status
	 * @see MAGENTS_type
	 * @see MAGENTS_queues
	 * @see MAGENTS_lstCall
	 * @see MAGENTS_tstLogon
	 * @see queryStatus
	 * @see computeResults
	 */
	public LTable ltAgents = null;
	/**
	 * Analized data after the query has been made. This contains information about currently
	 * ongoing calls (taken, waiting, outgoing)
	 * 
	 * @see MCALLS_server
	 * @see MCALLS_callerid
	 * @see MCALLS_waittime
	 * @see MCALLS_talktime
	 * @see MCALLS_queuepos
	 * @see MCALLS_agent
	 * @see MCALLS_direction
	 * @see MCALLS_tstEnter
	 * @see MCALLS_astClid
	 * @see MCALLS_queue
	 * @see MCALLS_status
	 * @see queryStatus
	 * @see computeResults
	 */
	public LTable ltCallsRt = null;
	/**
	 * Analyzed data after the query has been made. This contains a summary row for each queue
	 * 
	 * @see MQUEUES_server
	 * @see MQUEUES_queue
	 * @see MQUEUES_direction
	 * @see MQUEUES_ag_tot
	 * @see MQUEUES_ag_free
	 * @see MQUEUES_ag_paus
	 * @see MQUEUES_ag_talk
	 * @see MQUEUES_ag_bsy_oth
	 * @see MQUEUES_ag_logoff
	 * @see MQUEUES_waiting
	 * @see MQUEUES_max_wait
	 * @see queryStatus
	 * @see computeResults
	 */
	public LTable ltQueues = null;

	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the first column in the agents data
	 * table.
	 */
	public static final int MAGENTS_server = 0;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the second column in the agents data
	 * table.
	 */
	public static final int MAGENTS_agent = MAGENTS_server + 1;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the third column in the agents data
	 * table.
	 */
	public static final int MAGENTS_status = MAGENTS_agent + 1;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the fourth column in the agents data
	 * table.
	 */
	public static final int MAGENTS_type = MAGENTS_status + 1;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the fifth column in the agents data
	 * table.
	 */
	public static final int MAGENTS_queues = MAGENTS_type + 1;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the sixth column in the agents data
	 * table.
	 */
	public static final int MAGENTS_lstCall = MAGENTS_queues + 1;
	/**
	 * LTitledTable index related to <em>ltAgents</em>. This is the seventh column in the agents
	 * data table.
	 */
	public static final int MAGENTS_tstLogon = MAGENTS_lstCall + 1;

	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the first column in the calls data
	 * table.
	 */
	public static final int MCALLS_server = 0;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the second column in the calls
	 * data table.
	 */
	public static final int MCALLS_callerid = MCALLS_server + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the third column in the calls data
	 * table.
	 */
	public static final int MCALLS_waittime = MCALLS_callerid + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the fourth column in the calls
	 * data table.
	 */
	public static final int MCALLS_talktime = MCALLS_waittime + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the fifth column in the calls data
	 * table.
	 */
	public static final int MCALLS_queuepos = MCALLS_talktime + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the sixth column in the calls data
	 * table.
	 */
	public static final int MCALLS_agent = MCALLS_queuepos + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the seventh column in the calls
	 * data table.
	 */
	public static final int MCALLS_direction = MCALLS_agent + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the eighth column in the calls
	 * data table.
	 */
	public static final int MCALLS_tstEnter = MCALLS_direction + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the ninth column in the calls data
	 * table.
	 */
	public static final int MCALLS_astClid = MCALLS_tstEnter + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the tenth column in the calls data
	 * table.
	 */
	public static final int MCALLS_queue = MCALLS_astClid + 1;
	/**
	 * LTitledTable index related to <em>ltCallsRt</em>. This is the eleventh column in the calls
	 * data table.
	 */
	public static final int MCALLS_status = MCALLS_queue + 1;

	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the first column in the queues data
	 * table.
	 */
	public static final int MQUEUES_server = 0;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the second column in the queues data
	 * table.
	 */
	public static final int MQUEUES_queue = MQUEUES_server + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the third column in the queues data
	 * table.
	 */
	public static final int MQUEUES_direction = MQUEUES_queue + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the fourth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_ag_tot = MQUEUES_direction + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the fifth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_ag_free = MQUEUES_ag_tot + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the sixth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_ag_paus = MQUEUES_ag_free + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the seventh column in the queues
	 * data table.
	 */
	public static final int MQUEUES_ag_talk = MQUEUES_ag_paus + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the eigth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_ag_bsy_oth = MQUEUES_ag_talk + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the nineth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_ag_logoff = MQUEUES_ag_bsy_oth + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the tenth column in the queues data
	 * table.
	 */
	public static final int MQUEUES_waiting = MQUEUES_ag_logoff + 1;
	/**
	 * LTitledTable index related to <em>ltQueues</em>. This is the eleventh column in the queues
	 * data table.
	 */
	public static final int MQUEUES_max_wait = MQUEUES_waiting + 1;

	// Member status codes as reported by Asterisk
	public static final int ASTSTATUS_AGENT_UNKNOWN = 0;
	public static final int ASTSTATUS_AGENT_IDLE = 1;
	public static final int ASTSTATUS_AGENT_INUSE = 2;
	public static final int ASTSTATUS_AGENT_ONCALL = 3;

	public static final int ASTSTATUS_AGENT_INVALID = 4;
	public static final int ASTSTATUS_AGENT_UNAVAILABLE = 5;
	public static final int ASTSTATUS_AGENT_RINGING = 6;
	public static final int ASTSTATUS_AGENT_RINGINUSE = 7;
	public static final int ASTSTATUS_AGENT_ONHOLD = 8;

	private static final Logger logger = LoggerFactory.getLogger(ServerQueueStatus.class);
	/**
	 * QueueParams tables are used to have many information on a given queue
	 * 
	 * @see lttQueueParams
	 */
	public static final String QUEUEPARAMS_ActionID = "ActionID";
	public static final String QUEUEPARAMS_Weight = "Weight";
	public static final String QUEUEPARAMS_ServicelevelPerf = "ServicelevelPerf";
	public static final String QUEUEPARAMS_Max = "Max";
	public static final String QUEUEPARAMS_Completed = "Completed";
	public static final String QUEUEPARAMS_Calls = "Calls";
	public static final String QUEUEPARAMS_Abandoned = "Abandoned";
	public static final String QUEUEPARAMS_Holdtime = "Holdtime";
	public static final String QUEUEPARAMS_Event = "Event";
	public static final String QUEUEPARAMS_Queue = "Queue";
	public static final String QUEUEPARAMS_ServiceLevel = "ServiceLevel";

	/**
	 * QueueMember tables are used to obtain data on users logged in a given queue. Extract the
	 * values using <em>lttQueueMember.getS/I/L(row,QUEUEMEMBER_X)</em>
	 * 
	 * @see lttQueueMember
	 */
	public static final String QUEUEMEMBER_ActionID = "ActionID";
	public static final String QUEUEMEMBER_Status = "Status";
	public static final String QUEUEMEMBER_Penalty = "Penalty";
	public static final String QUEUEMEMBER_Membership = "Membership";
	public static final String QUEUEMEMBER_LastCall = "LastCall";
	public static final String QUEUEMEMBER_Event = "Event";
	public static final String QUEUEMEMBER_Queue = "Queue";
	public static final String QUEUEMEMBER_CallsTaken = "CallsTaken";
	public static final String QUEUEMEMBER_Location = "Location";
	public static final String QUEUEMEMBER_Paused = "Paused";

	/**
	 * Agents tables are used to get the status of managed Agents. Extract the values using
	 * <em>lttAgents.getS/I/L(row,AGENTS_X)</em>
	 * 
	 * @see lttAgents
	 */
	public static final String AGENTS_ActionID = "ActionID";
	public static final String AGENTS_Status = "Status";
	public static final String AGENTS_LoggedInChan = "LoggedInChan";
	public static final String AGENTS_TalkingTo = "TalkingTo";
	public static final String AGENTS_LoggedInTime = "LoggedInTime";
	public static final String AGENTS_Event = "Event";
	public static final String AGENTS_Agent = "Agent";
	public static final String AGENTS_Name = "Name";

	/**
	 * Queue entry tables are used to get the status of all ongoing queue entries. Extract the
	 * values using <em>lttQueueEntry.getS/I/L(row,QUEUEENTRY_X)</em>
	 * 
	 * @see lttQueueEntry
	 */
	public static final String QUEUEENTRY_ActionID = "ActionID";
	public static final String QUEUEENTRY_CallerID = "CallerID";
	public static final String QUEUEENTRY_Wait = "Wait";
	public static final String QUEUEENTRY_Position = "Position";
	public static final String QUEUEENTRY_Event = "Event";
	public static final String QUEUEENTRY_CallerIDName = "CallerIDName";
	public static final String QUEUEENTRY_Channel = "Channel";
	public static final String QUEUEENTRY_Queue = "Queue";

	public static final String STATUS_Account = "Account";
	public static final String STATUS_Seconds = "Seconds";
	public static final String STATUS_Extension = "Extension";
	public static final String STATUS_Privilege = "Privilege";
	public static final String STATUS_State = "State";
	public static final String STATUS_Uniqueid = "Uniqueid";
	public static final String STATUS_Priority = "Priority";
	public static final String STATUS_Context = "Context";
	public static final String STATUS_ActionID = "ActionID";
	public static final String STATUS_CallerID = "CallerID";
	public static final String STATUS_Event = "Event";
	public static final String STATUS_Channel = "Channel";
	public static final String STATUS_CallerIDName = "CallerIDName";
	public static final String STATUS_Link = "Link";

	public static final String CALLVAR_Channel = "Channel";
	public static final String CALLVAR_Agent = "Agent";
	public static final String CALLVAR_QueueName = "QueueName";

	/**
	 * Information about currently ongoing outgoing calls (if any)
	 * 
	 * @see lttOutgoing
	 */
	public static final String OUTGOING_queue = "Queue";
	public static final String OUTGOING_agent = "Agent";
	public static final String OUTGOING_number = "Number";
	public static final String OUTGOING_status = "Status";
	public static final String OUTGOING_uptime = "Uptime";

	// -----------------------------------------------------------------------------
	/**
	 * sets the name of this server. This is very important, since it will be used in the reporting
	 * system.
	 */
	public void setServerName(String s) {
		serverName = s;
	}

	/**
	 * sets the URI of the Asterisk manager that queryStatus will connect to.
	 */
	public void setManager(String s) {
		managerUri = s;
	}

	// ---------------------------------------------------------------------------
	/**
	 * adds a queue code for reporting
	 */
	public void addCoda(String s) {
		// Codes are kept in order and are not de-duplicated. Each one later yields its own summary
		// row.
		arCode.add(s);
	}

	/**
	 * This is the master method of the class, that issue the query to Asterisk and gather the
	 * results.
	 */
	public void queryStatus() {
		Date adesso = new Date();
		// Wall-clock seconds since the epoch, taken once before connecting. Every derived start
		// time is inNow minus an elapsed time, so all rows share one reference even though the
		// query takes time. For example, inNow 1000 and a wait of 30 give a start of 970.
		inNow = (int) (adesso.getTime() / 1000);

		boQueryOk = false;
		AstManager astMan = null;

		long inStart = System.currentTimeMillis();
		astMan = new AstManager();
		astMan.setVerbose(logVerbose);

		try {
			astMan.connectFromUri(managerUri);

			astMan.sendCommand(MgrAction.QueueStatus());
			lttQueueParams = astMan.getBlock("QueueParams");
			lttQueueMember = astMan.getBlock("QueueMember");
			lttQueueEntry = astMan.getBlock("QueueEntry");

			astMan.sendCommand(MgrAction.Agents());
			lttAgents = astMan.getBlock("Agents");

			// ******************************************************
			// Status per ottenere tutti i canali in corso
			// per ciascuno, se e' uno statico, leggeremo la variabile
			// di contesto QueueName per vedere se e' per questo sito
			// ******************************************************
			astMan.sendCommand(MgrAction.Status());
			lttStatus = astMan.getBlock("Status");

			// *****************************************************
			// Cicliamo sulle solo chiamate in corso, e andiamo a
			// leggere la variabile di riferimento per sapere il
			// nome della coda
			// *****************************************************
			lttCallInfo = new LTitledTable();
			// Each agent whose Agents status is AGENT_ONCALL gets one lttCallInfo row. The Status
			// row whose Channel equals "Agent/<id>" gives the bridged channel in its Link.
			// QueueName is read from that linked channel, not from the agent channel. If no Status
			// row matches, the link is "" and readVar is still called with it.
			for (int q = 0; q < lttAgents.numRows(); q++) {
				if (lttAgents.getS(q, AGENTS_Status).equalsIgnoreCase("AGENT_ONCALL")) {
					// this is an ongoing call
					String strAgent = "Agent/" + lttAgents.getS(q, AGENTS_Agent);
					String strLink = lttFindValue(lttStatus, STATUS_Channel, strAgent, STATUS_Link, "");

					String strQueue = astMan.readVar(strLink, CALLVAR_QueueName);

					int inLast = lttCallInfo.numRows();
					lttCallInfo.putS(inLast, CALLVAR_Channel, strLink);
					lttCallInfo.putS(inLast, CALLVAR_Agent, strAgent);
					lttCallInfo.putS(inLast, CALLVAR_QueueName, strQueue);
					logger.info("Age:" + strAgent + " Chan: " + strLink + " Queue:" + strQueue);
				}
			}

			// now, check all channels that are up and have been
			// assigned to agents.. in this case, Status_Seconds
			// should be zero
			for (int q = 0; q < lttQueueMember.numRows(); q++) {
				// Status 2 is the in-use member code, matching ASTSTATUS_AGENT_INUSE. This catches
				// static members that have no Agent/ entry. Their calls are recorded in
				// lttCallInfo by the channel found for their location.
				if (lttQueueMember.getI(q, QUEUEMEMBER_Status) == 2) {
					String strAgent = lttQueueMember.getS(q, QUEUEMEMBER_Location);
					// This is a prefix match because a live channel name carries a suffix after
					// the member location. Only the first Status row starting with the location is
					// used, so a location that is a prefix of another may pick the other's
					// channel.
					int inLoc = lttFindValStartsWith(lttStatus, STATUS_Channel, strAgent);
					if (inLoc > -1) {
						String strLink = lttStatus.getS(inLoc, STATUS_Channel);
						String strQueue = astMan.readVar(strLink, CALLVAR_QueueName);

						int inLast = lttCallInfo.numRows();
						lttCallInfo.putS(inLast, CALLVAR_Channel, strLink);
						lttCallInfo.putS(inLast, CALLVAR_Agent, strAgent);
						lttCallInfo.putS(inLast, CALLVAR_QueueName, strQueue);
						logger.info("Age:" + strAgent + " Chan: " + strLink + " Queue:" + strQueue);
					}
				}
			}

			// ******************************************************
			// Generiamo la tabella di tutte le chiamate in uscita
			// (Outgoing)
			// ******************************************************
			lttOutgoing = new LTitledTable();
			for (int q = 0; q < lttStatus.numRows(); q++) {
				// Only channels whose account code equals ACCT_OUTGOING, ignoring case, and that
				// have been up for more than zero seconds count as dialer calls.
				if (lttStatus.getS(q, STATUS_Account).equalsIgnoreCase(ACCT_OUTGOING) && (lttStatus.getI(q, STATUS_Seconds) > 0)) {
					String strLink = lttStatus.getS(q, STATUS_Channel);
					String strQueue = astMan.readVar(strLink, "QDIALER_QUEUE");
					// A channel without a non-empty QDIALER_QUEUE variable is left out of
					// lttOutgoing. Agent and number are read only for channels that pass this
					// test.
					if ((strQueue != null) && (strQueue.length() > 0)) {
						int inLoc = lttOutgoing.numRows();
						lttOutgoing.putS(inLoc, OUTGOING_agent, astMan.readVar(strLink, "QDIALER_AGENT"));
						lttOutgoing.putS(inLoc, OUTGOING_number, astMan.readVar(strLink, "QDIALER_NUMBER"));
						lttOutgoing.putS(inLoc, OUTGOING_queue, strQueue);

						lttOutgoing.putI(inLoc, OUTGOING_uptime, lttStatus.getI(q, STATUS_Seconds));
						lttOutgoing.putS(inLoc, OUTGOING_status, lttStatus.getS(q, STATUS_State));
					}
				}
			}

			// ******************************************************
			// Disconnettiamo
			// ******************************************************
			astMan.sendCommand(MgrAction.LogOff());
			astMan.disconnect();
			// This is set only after every command, including LogOff and disconnect, has completed
			// without a TechException. On an exception, the raw tables keep whatever was assigned
			// before the failing step.
			boQueryOk = true;

		} catch (TechException te) {
			logger.error("", te);
			boQueryOk = false;
		}

		// This is measured on both the success and the failure path. It covers connection, all
		// commands and every readVar round trip.
		timeToRun = (int) (System.currentTimeMillis() - inStart);
	}

	// ***************************************************************************
	// ETL computes the results.. this is where the real stuff happens
	// ***************************************************************************
	public void computeResults() {
		// After a failed query the analysed tables are not rebuilt. They keep the values from the
		// last successful run, or stay null if there was none.
		if (!boQueryOk) {
			return;
		}

		ltAgents = new LTable();
		ltCallsRt = new LTable();
		ltQueues = new LTable();

		// Queue codes are processed in insertion order and all write into the same three tables.
		// An agent in several queues therefore shares one ltAgents row. A code added twice
		// produces duplicate summary and call rows.
		for (int i = 0; i < arCode.size(); i++) {
			String strSite = (String) arCode.get(i);
			caricaRigaRiassunto(strSite);
			caricaAgentiLoggati(strSite);
			caricaChiamateInAttesa(strSite);
			caricaChiamateInCorso_Agenti(strSite);
			caricaChiamateInCorso_Statici(strSite);

			caricaChiamateOutgoing(strSite);
		}
	}

	// ***************************************************************
	/**
	 * This class contains some temporary info that is being accumulated as Asterisk data is read.<br/>
	 * It is important to be able to get a meaningful summary of the Agents status in a given queue
	 * 
	 */
	// ***************************************************************
	public static class AgentTypeStats {
		public int nAgPaused = 0;
		public int nAgSpeak = 0;
		public int nAgFree = 0;
		public int nAgNotLog = 0;

		/**
		 * Status 0 and 1 count as free or paused depending on the paused flag. Status 2 and 3
		 * count as speaking, and 4 and 5 as not logged. Any other status, such as 6, 7 or 8, is
		 * counted in no bucket.
		 */
		public void computeAgentKind(int inStatus, int inPaused) {
			if ((inStatus == 1) || (inStatus == 0)) {
				// idle or unknown agents
				if (inPaused > 0) {
					nAgPaused++;

				} else {
					nAgFree++;

				}

			} else if ((inStatus == 3) || (inStatus == 2)) {
				nAgSpeak++;
			} else if ((inStatus == 5) || (inStatus == 4)) {
				nAgNotLog++;
			}
		}
	}

	// **********************************************************************
	/**
	 * This class contains some temporary info on the waits.
	 * 
	 */
	// **********************************************************************
	public static class WaitStats {
		public int nCallsWaiting = 0;
		public int maxWait = 0;

		public void computeNewWait(int inWait) {
			nCallsWaiting++;
			if (inWait > maxWait) {
				maxWait = inWait;
			}
		}
	}

	// *******************************************************************
	private int contaChiamateOutgoing(String strSite) {
		int inOut = 0;

		for (int i = 0; i < lttOutgoing.numRows(); i++) {
			if (lttOutgoing.getS(i, OUTGOING_queue).equalsIgnoreCase(strSite)) {
				inOut++;
			}
		}
		return inOut;
	}

	private void caricaRigaRiassuntoInbound(String strSite) {
		AgentTypeStats ats = new AgentTypeStats();
		for (int q = 0; q < lttQueueMember.numRows(); q++) {
			if (lttQueueMember.getS(q, QUEUEMEMBER_Queue).equalsIgnoreCase(strSite)) {
				ats.computeAgentKind(lttQueueMember.getI(q, QUEUEMEMBER_Status), lttQueueMember.getI(q, QUEUEMEMBER_Paused));
			}
		}
		WaitStats ws = new WaitStats();
		for (int q = 0; q < lttQueueEntry.numRows(); q++) {
			if (lttQueueEntry.getS(q, QUEUEENTRY_Queue).equalsIgnoreCase(strSite)) {
				ws.computeNewWait(lttQueueEntry.getI(q, QUEUEENTRY_Wait));
			}
		}
		int inTalking2 = countAgentsTalkingForThisQueue(strSite);
		// Agents busy on some call that was not attributed to this queue. For example, 5 speaking
		// members with 3 Agent/ calls for this queue give 2.
		int inTalkingOther = ats.nAgSpeak - inTalking2;
		// The total leaves out not-logged members and any status outside 0 to 5.
		int inAgTot = ats.nAgSpeak + ats.nAgFree + ats.nAgPaused;

		int inSlot = ltQueues.numRows();
		ltQueues.putS(inSlot, MQUEUES_server, serverName);
		ltQueues.putS(inSlot, MQUEUES_queue, strSite);
		ltQueues.putS(inSlot, MQUEUES_direction, "inbound");
		ltQueues.putI(inSlot, MQUEUES_ag_tot, inAgTot);
		ltQueues.putI(inSlot, MQUEUES_ag_talk, inTalking2);
		ltQueues.putI(inSlot, MQUEUES_ag_free, ats.nAgFree);
		ltQueues.putI(inSlot, MQUEUES_ag_paus, ats.nAgPaused);
		ltQueues.putI(inSlot, MQUEUES_ag_bsy_oth, inTalkingOther);
		ltQueues.putI(inSlot, MQUEUES_ag_logoff, ats.nAgNotLog);
		ltQueues.putI(inSlot, MQUEUES_waiting, ws.nCallsWaiting);
		ltQueues.putI(inSlot, MQUEUES_max_wait, ws.maxWait);
	}

	// *******************************************************************
	private void caricaRigaRiassunto(String strSite) {
		// se per questa coda ci sono chiamate in uscita, la consideriamo
		// outbound invece di inbound
		int inOut = contaChiamateOutgoing(strSite);
		// A queue with at least one current dialer call is reported as outbound. Its member and
		// wait data are then ignored, and the number of outgoing calls stands in for both the
		// total and the talking agents.
		if (inOut == 0) {
			caricaRigaRiassuntoInbound(strSite);

		} else {
			int inSlot = ltQueues.numRows();
			ltQueues.putS(inSlot, MQUEUES_server, serverName);
			ltQueues.putS(inSlot, MQUEUES_queue, strSite);
			ltQueues.putS(inSlot, MQUEUES_direction, "outbound");
			ltQueues.putI(inSlot, MQUEUES_ag_tot, inOut);
			ltQueues.putI(inSlot, MQUEUES_ag_talk, inOut);
			ltQueues.putI(inSlot, MQUEUES_ag_free, 0);
			ltQueues.putI(inSlot, MQUEUES_ag_paus, 0);
			ltQueues.putI(inSlot, MQUEUES_ag_bsy_oth, 0);
			ltQueues.putI(inSlot, MQUEUES_ag_logoff, 0);
			ltQueues.putI(inSlot, MQUEUES_waiting, 0);
			ltQueues.putI(inSlot, MQUEUES_max_wait, 0);
		}
	}

	// *******************************************************************
	private void caricaAgentiLoggati(String strSite) {
		for (int i = 0; i < lttQueueMember.numRows(); i++) {
			// is it a valid agent for this site ?
			if (lttQueueMember.getS(i, QUEUEMEMBER_Queue).equalsIgnoreCase(strSite)) {
				// Members with status 4 or 5 are not listed as logged-in agents.
				if ((lttQueueMember.getI(i, QUEUEMEMBER_Status) != 5) && (lttQueueMember.getI(i, QUEUEMEMBER_Status) != 4)) {
					// add the agent to the agents table
					String strAgName = lttQueueMember.getS(i, QUEUEMEMBER_Location);
					String strLogonTime = "";
					if (strAgName.startsWith("Agent/")) {
						// The logon time comes from the Agents table, looked up by the bare id
						// after "Agent/". It is "0" when there is no match or when the member is
						// not an Agent/ location.
						strLogonTime = lttFindValue(lttAgents, AGENTS_Agent, strAgName.substring("Agent/".length()), AGENTS_LoggedInTime, "0");
					} else {
						strLogonTime = "0";
					}

					String strPaus = decodeAgentStatus(lttQueueMember.getS(i, QUEUEMEMBER_Status), lttQueueMember.getS(i, QUEUEMEMBER_Paused));

					// The row is looked up case-insensitively by the agent name. If none
					// exists, a new row holding only that column is appended.
					int inSlot = ltFind(ltAgents, MAGENTS_agent, agentName(strAgName));
					// The site is prepended to whatever queue list the row already holds, so an
					// agent seen in q1 and then q2 ends up with q2 before q1.
					ltAgents.putS(inSlot, MAGENTS_queues, strSite + " " + ltAgents.getS(inSlot, MAGENTS_queues));
					ltAgents.putS(inSlot, MAGENTS_agent, agentName(strAgName));
					ltAgents.putS(inSlot, MAGENTS_tstLogon, strLogonTime);
					ltAgents.putS(inSlot, MAGENTS_lstCall, "");
					ltAgents.putS(inSlot, MAGENTS_status, strPaus);
					ltAgents.putS(inSlot, MAGENTS_server, serverName);
				}
			}
		}
	}

	// ***************************************************************************
	private void caricaChiamateInAttesa(String strSite) {
		// copy queue entries as waiting calls in the calls table
		// for this site
		for (int i = 0; i < lttQueueEntry.numRows(); i++) {
			if (lttQueueEntry.getS(i, QUEUEENTRY_Queue).equalsIgnoreCase(strSite)) {
				int inTappe = ltCallsRt.numRows();
				String strChan = lttQueueEntry.getS(i, QUEUEENTRY_Channel);
				// QUEUEENTRY_Channel and STATUS_Channel are both "Channel", so this finds the
				// Status row of the waiting caller's channel. The unique id falls back to "*" when
				// none is found.
				String strUid = lttFindValue(lttStatus, QUEUEENTRY_Channel, strChan, STATUS_Uniqueid, "*");
				int inWait = lttQueueEntry.getI(i, QUEUEENTRY_Wait);
				// Entry time is the query time minus the seconds already waited.
				int inStart = inNow - inWait;
				String strCallerId = lttQueueEntry.getS(i, QUEUEENTRY_CallerID);
				String strPos = lttQueueEntry.getS(i, QUEUEENTRY_Position);

				ltCallsRt.putS(inTappe, MCALLS_server, serverName);
				ltCallsRt.putS(inTappe, MCALLS_agent, "");
				ltCallsRt.putS(inTappe, MCALLS_callerid, strCallerId);
				ltCallsRt.putS(inTappe, MCALLS_direction, "inbound");
				ltCallsRt.putS(inTappe, MCALLS_queuepos, strPos);
				ltCallsRt.putI(inTappe, MCALLS_talktime, 0);
				ltCallsRt.putI(inTappe, MCALLS_waittime, inWait);
				ltCallsRt.putS(inTappe, MCALLS_status, "W");
				ltCallsRt.putI(inTappe, MCALLS_tstEnter, inStart);
				ltCallsRt.putS(inTappe, MCALLS_astClid, strUid);
				ltCallsRt.putS(inTappe, MCALLS_queue, strSite);
			}
		}
	}

	// ***************************************************************************
	private void caricaChiamateOutgoing(String strSite) {

		for (int i = 0; i < lttOutgoing.numRows(); i++) {
			if (lttOutgoing.getS(i, OUTGOING_queue).equalsIgnoreCase(strSite)) {
				int inWait = lttOutgoing.getI(i, OUTGOING_uptime);
				int inStart = inNow - inWait;

				int inTappe = ltCallsRt.numRows();

				ltCallsRt.putS(inTappe, MCALLS_server, serverName);
				ltCallsRt.putS(inTappe, MCALLS_callerid, lttOutgoing.getS(i, OUTGOING_number));
				ltCallsRt.putS(inTappe, MCALLS_direction, "outbound");
				// Outgoing calls always report queue position 1 and no Asterisk unique id.
				ltCallsRt.putI(inTappe, MCALLS_queuepos, 1);
				ltCallsRt.putI(inTappe, MCALLS_tstEnter, inStart);
				ltCallsRt.putS(inTappe, MCALLS_astClid, "*");
				ltCallsRt.putS(inTappe, MCALLS_queue, strSite);

				// A channel not in state Up is taken as still ringing. Its uptime is reported as
				// wait time with status OW; once the channel is up, the uptime becomes talk time
				// with status OT.
				boolean youGotLuck = isChannelUp(lttOutgoing.getS(i, OUTGOING_status));
				if (!youGotLuck) {
					// status is ringing...
					ltCallsRt.putS(inTappe, MCALLS_agent, lttOutgoing.getS(i, OUTGOING_agent));
					ltCallsRt.putS(inTappe, MCALLS_status, "OW");
					ltCallsRt.putI(inTappe, MCALLS_talktime, 0);
					ltCallsRt.putI(inTappe, MCALLS_waittime, inWait);

				} else {
					// status is active...
					ltCallsRt.putS(inTappe, MCALLS_agent, lttOutgoing.getS(i, OUTGOING_agent));
					ltCallsRt.putS(inTappe, MCALLS_status, "OT");
					ltCallsRt.putI(inTappe, MCALLS_talktime, inWait);
					ltCallsRt.putI(inTappe, MCALLS_waittime, 0);
				}
			}
		}
	}

	// ***************************************************************************
	private void caricaChiamateInCorso_Agenti(String strSite) {
		// add every agent that has a call assigned to the calls
		// table, if the call belongs to this site
		for (int i = 0; i < lttAgents.numRows(); i++) {
			if (lttAgents.getS(i, AGENTS_Status).equalsIgnoreCase("AGENT_ONCALL")) {
				String agent = "Agent/" + lttAgents.getS(i, AGENTS_Agent);
				// Queue and channel come from the first lttCallInfo row for this agent. The call
				// is kept only when that queue matches the site, ignoring case.
				String queue = lttFindValue(lttCallInfo, CALLVAR_Agent, agent, CALLVAR_QueueName, "");
				String channel = lttFindValue(lttCallInfo, CALLVAR_Agent, agent, CALLVAR_Channel, "");
				String callerid = lttFindValue(lttStatus, STATUS_Channel, channel, STATUS_CallerID, "");

				// The talk time is the Seconds value of the agent's linked channel. When the
				// channel is not in lttStatus, an empty string is passed to U.cint.
				int tt = U.cint(lttFindValue(lttStatus, STATUS_Channel, channel, STATUS_Seconds, ""));
				int wt = 0;
				int start = inNow - tt;
				String uid = lttFindValue(lttStatus, STATUS_Channel, channel, STATUS_Uniqueid, "");

				if (queue.equalsIgnoreCase(strSite)) {
					// put it into the calls table
					int inTappe = ltCallsRt.numRows();
					ltCallsRt.putS(inTappe, MCALLS_server, serverName);
					ltCallsRt.putS(inTappe, MCALLS_agent, agentName(agent));
					ltCallsRt.putS(inTappe, MCALLS_callerid, callerid);
					ltCallsRt.putS(inTappe, MCALLS_direction, "inbound");
					ltCallsRt.putS(inTappe, MCALLS_queuepos, "");
					ltCallsRt.putI(inTappe, MCALLS_talktime, tt);
					ltCallsRt.putI(inTappe, MCALLS_waittime, wt);
					ltCallsRt.putS(inTappe, MCALLS_status, "AG");
					ltCallsRt.putI(inTappe, MCALLS_tstEnter, start);
					ltCallsRt.putS(inTappe, MCALLS_astClid, uid);
					ltCallsRt.putS(inTappe, MCALLS_queue, strSite);

				}
			}
		}
	}

	// ***************************************************************************
	private void caricaChiamateInCorso_Statici(String strSite) {

		// ******************************************************
		// En passant, we check all channels that are up and have
		// been assigned to agents.. in this case, Status_Seconds
		// should be zero
		// ******************************************************
		for (int q = 0; q < lttQueueMember.numRows(); q++) {
			// Static members are matched the same way as in queryStatus: the first channel
			// starting with the member location. Only channels in state UP whose lttCallInfo queue
			// equals the site are reported.
			if (lttQueueMember.getI(q, QUEUEMEMBER_Status) == 2) { // 2 = AST_DEVICE_INUSE
				String strAgent = lttQueueMember.getS(q, QUEUEMEMBER_Location);
				int inLoc = lttFindValStartsWith(lttStatus, STATUS_Channel, strAgent);
				if (inLoc>-1) {
					String strLink = lttStatus.getS(inLoc, STATUS_Channel);
					if (lttStatus.getS(inLoc, STATUS_State).equalsIgnoreCase("UP")) {
						if (lttFindValue(lttCallInfo, CALLVAR_Channel, strLink, CALLVAR_QueueName, "").equalsIgnoreCase(strSite)) {
							String callerid = lttStatus.getS(inLoc, STATUS_CallerID);
							int tt = U.cint(lttStatus.getS(inLoc, STATUS_Seconds));
							// Zero seconds on the member channel falls back to the Seconds of the
							// channel that links to it, which is the other leg of the call. The
							// default is "0" when no channel links to it.
							if (tt == 0) {
								tt = U.cint(lttFindValue(lttStatus, STATUS_Link, strLink, STATUS_Seconds, "0"));
							}
							int wt = 0;
							int inStart = inNow - tt;
							String strUniqueId = lttStatus.getS(inLoc, STATUS_Uniqueid);

							int inTappe = ltCallsRt.numRows();
							ltCallsRt.putS(inTappe, MCALLS_server, serverName);
							ltCallsRt.putS(inTappe, MCALLS_agent, agentName(strAgent));
							ltCallsRt.putS(inTappe, MCALLS_callerid, callerid);
							ltCallsRt.putS(inTappe, MCALLS_direction, "inbound");
							ltCallsRt.putS(inTappe, MCALLS_queuepos, "");
							ltCallsRt.putI(inTappe, MCALLS_talktime, tt);
							ltCallsRt.putI(inTappe, MCALLS_waittime, wt);
							ltCallsRt.putS(inTappe, MCALLS_status, "ST");
							ltCallsRt.putI(inTappe, MCALLS_tstEnter, inStart);
							ltCallsRt.putS(inTappe, MCALLS_astClid, strUniqueId);
							ltCallsRt.putS(inTappe, MCALLS_queue, strSite);
						}
					}
				}
			}
		}
	}

	// *******************************************************************
	private int countAgentsTalkingForThisQueue(String strSite) {
		int inTalking2 = 0;
		// This counts only Agent/ members on call whose recorded QueueName equals the site. Static
		// members are not included.
		for (int q = 0; q < lttAgents.numRows(); q++) {
			if (lttAgents.getS(q, AGENTS_Status).equalsIgnoreCase("AGENT_ONCALL")) {
				String agent = "Agent/" + lttAgents.getS(q, AGENTS_Agent);
				String queue = lttFindValue(lttCallInfo, CALLVAR_Agent, agent, CALLVAR_QueueName, "");
				if (queue.equalsIgnoreCase(strSite)) {
					inTalking2++;
				}
			}
		}
		return inTalking2;
	}

	// ***************************************************************************
	private int ltFind(LTable lt, int inCol, String strDato) {
		int inTappe = lt.numRows();
		for (int i = 0; i < inTappe; i++) {
			if (lt.getS(i, inCol).equalsIgnoreCase(strDato)) {
				return i;
			}
		}

		int inNew = lt.numRows();
		lt.putS(inNew, inCol, strDato);
		return inNew;
	}

	// ***************************************************************************
	private String lttFindValue(LTitledTable lt, String colToFind, String valToFind, String colOutput, String valDefault) {
		int inTappe = lt.numRows();
		for (int i = 0; i < inTappe; i++) {
			if (lt.getS(i, colToFind).equalsIgnoreCase(valToFind)) {
				return lt.getS(i, colOutput);
			}
		}
		return valDefault;
	}

	// ***************************************************************************
	private int lttFindValStartsWith(LTitledTable lt, String colToFind, String valToFind) {
		int inTappe = lt.numRows();
		for (int i = 0; i < inTappe; i++) {
			if (lt.getS(i, colToFind).startsWith(valToFind)) {
				return i;
			}
		}
		return -1;
	}

	// ***************************************************************************
	private String agentName(String agent) {
		// When rewriting is on, a Local channel becomes an Agent name. For example,
		// "Local/101@ctx" splits on "/" to give "101@ctx", then on "@" to give "101", producing
		// "Agent/101". All other names are returned unchanged.
		if (boRewriteLocalChannels && agent.startsWith("Local/")) {
			String a = arGet(U.split(arGet(U.split(agent, "/"), 1), "@"), 0);
			return "Agent/" + a;
		} else {
			return agent;
		}
	}

	/**
	 * Any exception, including an index outside the list, yields "" instead of propagating.
	 */
	private String arGet(ArrayList ar, int i) {
		String s = "";
		try {
			s = (String) ar.get(i);
		} catch (Exception ee) {
		}
		return s;
	}

	// ***************************************************************************
	private String decodeAgentStatus(String inStatus, String inPaused) {
		// The paused flag only changes the text for status 0 and 1. Codes outside 0 to 8 come back
		// as the raw value followed by "(?)".
		int i = U.cint(inStatus);
		boolean pause = (U.cint(inPaused) > 0);

		switch (i) {
		case 0:
			return pause ? "Pause D" : "Idle Dyn";
		case 1:
			return pause ? "Pause" : "Idle";
		case 2:
			return "In use";
		case 3:
			return "Call";
		case 4:
			return "Invalid";
		case 5:
			return "Unavailable";
		case 6:
			return "Ring";
		case 7:
			return "Ring In Use";
		case 8:
			return "On Hold";
		default:
			return inStatus + "(?)";
		}
	}

	/**
	 * This compares case-insensitively with "Up". Any other state, for example ringing, counts as
	 * not up.
	 */
	private boolean isChannelUp(String strAcclStatus) {
		return strAcclStatus.equalsIgnoreCase("Up");
	}
}
