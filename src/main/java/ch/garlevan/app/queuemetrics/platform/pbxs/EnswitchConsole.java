package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchHttpClient;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchTypeNumber;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcCallsActiveList;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcCdrsList;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcCodesGet;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcPhonesList;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcQDestinations;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcQueuesList;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcRecordingRecordingsGet;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcRecordingRecordingsList;
import ch.garlevan.tpf.slicedbread.SbTools;

import com.fasterxml.jackson.core.type.TypeReference;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnswitchConsole extends BasicPbxConsole {

	private final static Logger logger = LoggerFactory.getLogger(EnswitchConsole.class);
	/**
	 * Holds the time in epoch milliseconds of the last membership or pause action, not only
	 * removals. waitSinceLastRemove() reads it, and every add, remove, pause and unpause sets it
	 * after its work is done.
	 */
	private long lastRemoveMember = 0;

	/**
	 * Placeholder call id used for agent-level log entries that belong to no call, such as
	 * ADDMEMBER, REMMEMBER and PAUSEALL.
	 */
	private final PUnqId emptyUnique = new PUnqId("QM");

	@Override
	public String defaultPropertiesTree() {
		return "platform.enswitch";
	}

	@Override
	public boolean isEnabledForThisDriver(Platform.PbxFeature f) {
		// With hotdesking on, every feature is reported as unavailable, and an error is logged on
		// each check.
		if (isHotdeskingEnabled()) {
			logger.error("Enswitch module disabled when hotdesking enabled");
			return false;
		}

		switch (f) {
			case ADDMEMBER:
			case REMOVEMEMBER:
				return getPropB(new PServer(""), "guiaddmember", false);
			case PAUSE:
			case UNPAUSE:
			case SOFTHANGUP:
			case TRANSFER:
			case ADDFEATURECODE:
			case REMOVEFEATURECODE:
			case CALLOUTCOME:
				return true;

			case CUSTOMDIAL:
				return !getPropS(new PServer(""), "dialoutPrefix", "").isEmpty();

			case SPY_INBOUND:
				return true;

			case SPY_OUTBOUND:
				// Outbound spying needs both the spy prefix and the barge prefix configured, since
				// either may be chosen per target.
				return !getPropS(new PServer(""), "dialoutSpyPrefix", "").isEmpty() && !getPropS(new PServer(""), "dialoutBargePrefix", "").isEmpty();

			default:
				return false;
		}
	}


	/**
	 * Adds the agent to the passed list of queues.
	 */
	@Override
	public void addMember(PExtension ext, PServer ser, PAgentCode code, List<PQueue> queueList) throws UserException, TechException {

		// as we are about to "ADDMEMBER" - we worry if we recently called a
		// "REMOVMEMBER" as we may have to sleep
		waitSinceLastRemove();

		// When logons toggle presence, the agent must already be a destination on each queue. Only
		// its available flag is flipped. Otherwise queue destinations are created or deleted.
		if (logonsSwitchPresence(ser)) {
			// Add to queues, set presence to open
			doSetPresenceQ(ser, code, true, null, queueList);
		}
		else {
			// Add to queues, set presence -untouched-
			doJoinQ(ser, code, null, queueList);
		}

		// Stamped after the work so the next action measures its gap from when this one finished.
		lastRemoveMember = System.currentTimeMillis();
	}



	@Override
	public void removeMember(PExtension ext, PServer ser, PAgentCode code, List<PQueue> queueList) throws UserException, TechException {
		waitSinceLastRemove();

		if (logonsSwitchPresence(ser)) {
			// Remove from queues, set presence to closed
			doSetPresenceQ(ser, code, false, null, queueList);
		}
		else {
			// Remove from queues, set presence -untouched-
			doRemQ(ser, code, null, queueList);
		}

		lastRemoveMember = System.currentTimeMillis();
	}


	/**
	 * The pause is tracked across all QueueDestinations for the agent.
	 */
	@Override
	public void pause(PExtension ext, PServer ser, PAgentCode code, PPause pause) throws UserException, TechException {
		waitSinceLastRemove();

		doSetPauseQ(ser, code, true, pause);

		lastRemoveMember = System.currentTimeMillis();
	}


	@Override
	public void unpause(PExtension ext, PServer ser, PAgentCode code) throws UserException, TechException {
		waitSinceLastRemove();

		doSetPauseQ(ser, code, false, null);

		lastRemoveMember = System.currentTimeMillis();
	}


	/**
	 * We are going to write a custom OUTCOME under the CALLSTATUS verb,
	 * and set that outcome as a tag on the call in Enswitch.
	 */
	@Override
	public void callOutcome(PServer ser, PUnqId unq, POutcome outcome) throws UserException, TechException {

		// The log entry is written before tagging, so a tag failure still leaves the outcome
		// recorded.
		writeQLogEntry(ser, unq, "", getCurrentAgentCode(),
			QlogVerb.CALLSTATUS.uc(),
			outcome.getId(), "", "");

		setOutcomeAsEnswitchCallTag(ser, unq, outcome);
	}


	/**
	 * We are going to write a custom (yeck) FTR verb.
	 * We have no Q
	 */
	@Override
	public void addFeatureCode(PServer ser, PUnqId unq, PCallFtr ftr) throws UserException, TechException {
		writeQLogEntry(ser, unq, "", getCurrentAgentCode(),
			QlogVerb.INFO.uc(),
			"FTR", ftr.getId(),
			ftr.getQlogSafeFreeText());
	}


	/**
	 * We are going to write a custom (yeck) NOFTR verb.
	 * We have no Q
	 */
	@Override
	public void removeFeatureCode(PServer ser, PUnqId unq, PCallFtr ftr) throws UserException, TechException {
		writeQLogEntry(ser, unq, "", getCurrentAgentCode(),
			QlogVerb.INFO.uc(),
			"NOFTR", ftr.getId(),
			ftr.getQlogSafeFreeText());
	}


	@Override
	public void writeInfoVar(PServer ser, PUnqId unq, PQueue ques, PVarName name, PVarValue value) throws UserException, TechException {
		// The queue comes from the caller here, so no lookup by call is needed.
		writeQLogEntry(ser, unq, ques.getQueueId(), getCurrentAgentCode(),
			QlogVerb.INFO.uc(),
			"VAR", name.getId(), value.getQlogSafeValue());
	}


	/**
	 * Transfer a call *from* an agent, to another extension
	 */
	@Override
	public void transfer(PExtension ext, PServer ser, PUnqId unq, PAgentCode code, PExtension target) throws UserException, TechException {
		doTransfer(ser, unq, target.getId());
	}


	/**
	 * Hang Up the call.
	 */
	@Override
	public void softHangup(PExtension ext, PServer ser, PUnqId unq, PAgentCode code) throws UserException, TechException {
		doSoftHangup(ser, unq);
	}


	/**
	 * Places an outgoing call to an arbitrary extension. Qs are communicated to the extensions.
	 * It is up to the GUI to supply the correct values.
	 */
	@Override
	public void customDial(PExtension fromExt, PServer ser, PQueue q, PExtension toExt) throws UserException, TechException {

		String from = fromExt.asCode();
		String qId = q.getQueueId();
		String to = toExt.asCode();
		String pfx = getPropS(ser, "dialoutPrefix", "");
		String clid = getPropS(ser, "dialoutClid", "");

		// Every "$Q" in the prefix becomes the queue id. With prefix "9$Q", queue 300 and target
		// 555, the dialled number is "9300555".
		pfx = Str.replace(pfx, "$Q", qId);

		try {
			EnswitchHttpClient ehc = buildClient(ser);
			ehc.addParm("stype", "phone")
				.addParm("snumber", from)
				.addParm("ctype", "")
				.addParm("cnumber", pfx + to)
			;
			if (!clid.isEmpty()) {
				ehc.addParm("callerid1", clid);
			}

			ehc.runQuery("calls/make", null);

		} catch (IllegalArgumentException iae) {
			logger.error("Cannot make outbound call", iae);
		}
	}


	@Override
	public void inboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer ser, PAgentCode code, PExtension targetOfSpy, PExtension targetOfCall, PUnqId unqFromMonitor, PQueue q, String language, PUnqId unqFromNewCall) throws UserException, TechException {
		if (mode != PBXConsole.SpyMode.SPY) {
			logger.error("Enswitch does not support SpyMode: "+mode+" - Using SPY instead");
		}

		try {
			doSpy(true, ser, unqFromNewCall, targetOfSpy);
		} catch (Throwable t) {
			logger.error("Error spying: " + unqFromNewCall + " " + targetOfSpy, t);
			throw new TechException("Error attempting call spy.");
		}
	}


	@Override
	public void outboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer ser, PAgentCode code, PExtension targetOfSpy, PExtension targetOfCall, PUnqId unqFromMonitor, PQueue q, String language, PUnqId unqFromNewCall) throws UserException, TechException {
		if (mode != PBXConsole.SpyMode.SPY) {
			logger.error("Enswitch does not support SpyMode: "+mode+" - Using SPY instead");
		}

		try {
			doSpy(false, ser, unqFromNewCall, targetOfSpy);
		} catch (Throwable t) {
			logger.error("Error spying: " + unqFromNewCall + " " + targetOfSpy, t);
			throw new TechException("Error attempting call spy.");
		}
	}


	private boolean logonsSwitchPresence(PServer ser) {
		// Presence switching is the default. Setting openLogons to true makes logons create and
		// delete queue destinations instead.
		return !getPropB(ser, "openLogons", false);
	}


	private EnswitchHttpClient buildClient(PServer ser) {
		String baseUrl = getPropS(ser, "http.baseurl", "");
		String login = getPropS(ser, "http.login", "");
		String password = getPropS(ser, "http.password", "");
		boolean verbose = getPropB(ser, "verbose", false);
		// All three connection settings are required. Any empty one makes every Enswitch call fail
		// with an IllegalArgumentException.
		if (baseUrl.isEmpty() || login.isEmpty() || password.isEmpty()) {
			throw new IllegalArgumentException("Enswitch module: baseUrl, login or password are empty.");
		}
		EnswitchHttpClient ehc = EnswitchHttpClient.build(baseUrl, login, password);
		ehc.setVerbose(verbose);
		return ehc;
	}



	/**
	 * Enforces a gap between logoff and logon
	 * because an "addmember" in the same second as "removemember" would be discarded
	 * by QueueMetrics as a duplicate login-logoff.
	 */
	public void waitSinceLastRemove() {
		// Elapsed milliseconds since the last add, remove, pause or unpause. It is compared
		// against one second because the log works at second resolution.
		long diff = System.currentTimeMillis() - lastRemoveMember;
		if (diff < 1000) {
			logger.warn("Sleeping a bit to avoid logging ADDMEMBERs in the same second");
			// The sleep is the rest of the second. For example, 200 ms since the last
			// action gives an 800 ms sleep. At 900 ms elapsed the sleep is 100 ms.
			SbTools.sleep((int) (1000 - diff));
		}
	}



	// -----------------------------------
	// --- Join/Leave
	// -----------------------------------

	private void doJoinQ(PServer ser, PAgentCode agentCode, PExtension ext, List<PQueue> qList) throws TechException {
		// Get list of available Qs on the server
		List<SvcQueuesList> enswitchQs = getQs(ser);

		for (PQueue q : qList) {
			String qId = getQueueId(enswitchQs, q.getQueueId());
			// Queues unknown to Enswitch come back as an empty id and are skipped, after being
			// logged.
			if (qId.length() > 0) {
				doQueuesDestinationsCreate(ser, qId, q, agentCode);
			}
		}
	}


	private void doRemQ(PServer ser, PAgentCode agentCode, PExtension ext, List<PQueue> qList) throws TechException {

		// Requested queue names are lowercased so matching against Enswitch names ignores case.
		// Any name still left after the loop was not found for this agent.
		Map<String, String> qParsable_NameId = new HashMap<>();
		for (PQueue q : qList) {
			qParsable_NameId.put(q.getQueueId().toLowerCase(), "-");
		}

		Map<String, String> qIdsUnderAgent_IdName = new HashMap<>();

		// Find all Qs on for the agent
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("dtype", "phone");
		ehc.addParm("dnumber", agentCode.getId());
		List<SvcQDestinations> qList_tmp = ehc.runQuery("queues/destinations/list", new TypeReference<List<SvcQDestinations>>() {});
		for (SvcQDestinations cq : qList_tmp) {
			// Skip unrequested Qs
			String idx = cq.queue_name.toLowerCase();
			if (!qParsable_NameId.containsKey(idx)) {
				continue;
			}
			// We look for the destination ID for that Q/Agent
			qParsable_NameId.remove(idx);
			qIdsUnderAgent_IdName.put(cq.id, cq.queue);
		}

		// As we have found QDestinations for an agent, given their queue list,
		// we can remove the agent from the QDest without checking if the agent is really logged on some Qs
		for (String qid : qIdsUnderAgent_IdName.keySet()) {
			// The log entry uses the queue name, while the delete call uses the destination id.
			doQueuesDestinationsDelete(ser, qid, agentCode, qIdsUnderAgent_IdName.get(qid));
		}

		// We send a log entry for any "failed removal"
		if (qParsable_NameId.size() > 0) {
			logger.error("Could not log off " + agentCode + " from Qs:" + qParsable_NameId.keySet() + " as not logged on in Enswitch");
		}
	}



	// -----------------------------------
	// --- Open/Closed presence
	// -----------------------------------


	/**
	 * Go open / closed, as for EXITONE / JOINONE
	 */
	private void doSetPresenceQ(PServer ser, PAgentCode agentCode, boolean isLogged, PExtension ext, List<PQueue> qList) throws TechException {
		Map<String, String> qParsable_NameId = new HashMap<>();
		for (PQueue q : qList) {
			qParsable_NameId.put(q.getQueueId().toLowerCase(), "-");
		}
		List<SvcQDestinations> qList_qd = findDestinationQsForAgent(ser, agentCode);
		for (SvcQDestinations qd : qList_qd) {
			String idx = qd.queue_name.toLowerCase();
			// Destinations on queues that were not requested are left untouched.
			if (qParsable_NameId.containsKey(idx)) {
				doAddmemberViaPauseToggle(ser, isLogged, agentCode, qd);
				qParsable_NameId.remove(idx);
			}
		}
		// We send a log entry for any "failed removal"
		if (qParsable_NameId.size() > 0) {
			logger.error("Could not set agent state " + agentCode + " as available=" + isLogged + " from Qs:" + qParsable_NameId.keySet() + " as not logged on in Enswitch");
		}
	}



	// -----------------------------------
	// --- Pause support
	// -----------------------------------

	private void doSetPauseQ(PServer ser, PAgentCode agentCode, boolean isPaused, PPause pause) throws TechException {
		List<SvcQDestinations> qList_qd = findDestinationQsForAgent(ser, agentCode);
		for (SvcQDestinations qd : qList_qd) {
			// Pausing means setting available to 0 on every destination of the agent, whatever
			// queue list the GUI had.
			updatePauseStateForAgentOnQ(ser, !isPaused, qd);
			writeQLogEntry(ser, emptyUnique, qd.queue, agentCode,
				isPaused ? QlogVerb.PAUSEALL.uc() : QlogVerb.UNPAUSEALL.uc(),
				"", "", "");
			// A pause reason is logged only for a pause with a non-empty reason code, after the
			// PAUSEALL entry.
			if (isPaused && pause != null) {
				if (!pause.getId().isEmpty()) {
					writeQLogEntry(ser, emptyUnique, qd.queue, agentCode,
						QlogVerb.PAUSEREASON.uc(),
						pause.getId(), "", "");
				}
			}
		}
	}



	// -----------------------------------
	// --- Support functions
	// -----------------------------------

	/**
	 * Find all Qs were the agent is logged on.
	 * No errors are detected in this - return could be an empty list.
	 */
	public List<SvcQDestinations> findDestinationQsForAgent(PServer ser, PAgentCode agentCode) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("dtype", "phone");
		ehc.addParm("dnumber", agentCode.getId());
		List<SvcQDestinations> qList_tmp = ehc.runQuery("queues/destinations/list", new TypeReference<List<SvcQDestinations>>() {});
		return qList_tmp;
	}


	/**
	 * Write our QLog to Enswitch
	 */
	public void writeQLogEntry(PServer ser, PUnqId unqId, String qid, PAgentCode agentCode, final String verb, final String field1, final String field2, final String field3) throws TechException {

		// Builds a pipe-separated event that always ends with a trailing pipe. For agent 101, verb
		// V and fields a, b, c the result is "Agent/101|V|a|b|c|". Empty fields still keep their
		// separators.
		String event = Str.str(  "Agent/", agentCode.getId(), "|"
							   , verb, "|"
							   , field1, "|", field2, "|", field3
							   , "|");

		// The Enswitch API receives UID (callId) and Queue name
		EnswitchHttpClient ehc = buildClient(ser);

		// Callers that have no queue pass an empty string, so the queue is resolved from the call.
		// This costs extra lookups, and an IllegalArgumentException propagates if no queue is
		// found.
		if (qid.isEmpty()) {
			qid = findQIdForCall(ser, unqId);
		}

		ehc.addParm("event", event).addParm("callid", unqId.getId()).addParm("queue", qid);
		ehc.runQuery("queues/events/create", null);
	}


	private int getPriority(PServer ser, PQueue.QueuePenalty pen) {
		switch (pen) {
			// Priority comes from the queue penalty, with defaults of 8 for main, 6 for wrap and 4
			// for spill. Any other penalty gets 1.
			case MAIN : return getPropI(ser, "qpriority.main", 8);
			case WRAP : return getPropI(ser, "qpriority.wrap", 6);
			case SPILL : return getPropI(ser, "qpriority.spill", 4);
			default : return 1;
		}
	}






	// -----------------------------------
	// --- Utility to navigate responses
	// -----------------------------------

	/**
	 * Retrieve the list of all possible Qs in the Enswitch
	 */
	private List<SvcQueuesList> getQs(PServer ser) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		List<SvcQueuesList> enswitchQs = ehc.runQuery("queues/list", new TypeReference<List<SvcQueuesList>>() {});
		return enswitchQs;
	}

	/**
	 * Given the queue list retrieved from Enswitch, locate the id of the queue
	 * whose name matches, ignoring case. Returns an empty string if not found.
	 */
	private String getQueueId(List<SvcQueuesList> enswitchQs, String qToFind) {

		for (SvcQueuesList q : enswitchQs) {
			if (q.name.equalsIgnoreCase(qToFind)) {
				return q.id;
			}
		}

		logger.error("Queue '" + qToFind + "' not found on Enswitch.");
		return "";
	}



	// ------------------------------------
	// --- Utilities
	// ------------------------------------

	private void doSoftHangup(PServer ser, PUnqId unq) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("uniqueid", unq.getId());
		ehc.runQuery("calls/hangup", null);
	}


	private void doTransfer(PServer ser, PUnqId unq, String target) throws TechException {
		EnswitchTypeNumber en = codeToNumber(ser, target);

		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("uniqueid", unq.getId())
			.addParm("ctype", en.type)
			.addParm("cnumber", en.number);
		ehc.runQuery("calls/redirect", null);
	}


	private void doSpy(boolean isInbound, PServer ser, PUnqId unq, PExtension targetToSpy) throws TechException {
		ExtSpy es = findCorrectDestinationAndSpyPrefix(ser, targetToSpy, isInbound);

		String pfx = es.prefix;
		EnswitchTypeNumber en = codeToNumber(ser, es.destination.asCode());

		try {
			EnswitchTypeNumber ag = findAgentsPhoneByCallId(ser, unq);
			EnswitchHttpClient ehc = buildClient(ser);
			ehc.addParm("uniqueid", unq.getId())
				.addParm("stype", "")
				.addParm("snumber", en.number)
				.addParm("ctype", "")
				.addParm("cnumber", pfx + ag.number);
			ehc.runQuery("calls/make", null);
		} catch (IllegalArgumentException ex) {
			logger.error("Agents phone number not found", ex);
		}
	}

	private ExtSpy findCorrectDestinationAndSpyPrefix(PServer ser, PExtension trg, boolean isInbound) {
		PExtension realTarget;
		String prefix;

		// A leading "!" marks a barge request. The "!" is stripped to get the real extension, and
		// the barge prefix is used instead of the spy prefix.
		if (trg.asCode().startsWith("!")) {
			// Barge in
			realTarget = new PExtension(trg.asCode().substring(1));

			// Inbound and outbound use separate property keys. Both default to *92 for barge and
			// *91 for spy.
			prefix = isInbound ?
					getPropS(ser, "bargePrefix", "*92") :
					getPropS(ser, "dialoutBargePrefix", "*92");
		} else {
			// Spy in - non-supervisor
			realTarget = trg;
			prefix = isInbound ?
					getPropS(ser, "spyPrefix", "*91") :
					getPropS(ser, "dialoutSpyPrefix", "*91");
		}
		return ExtSpy.build(prefix, realTarget);
	}

	private static class ExtSpy {
		public String prefix = "";
		public PExtension destination = null;
		public static ExtSpy build(String prefix, PExtension realTarget) {
			ExtSpy es = new ExtSpy();
			es.prefix = prefix;
			es.destination = realTarget;
			return es;
		}
	}




	// ------------------
	// --- Audio and call list, correspondence to QMagent and numbers
	// ------------------

	private String findQIdForCall(PServer ser, PUnqId unq) throws TechException {
		String qId = "";
		// Active calls are tried first. Closed calls are searched in the CDRs only when no active
		// queue leg matches.
		qId = findQIdForOpenCall(ser, unq);
		if (qId.isEmpty()) {
			qId = findQIdForClosedCall(ser, unq);
		}
		if (qId.isEmpty()) {
			throw new IllegalArgumentException("Could not find a queue id for unq call: " + unq);
		}
		return qId;
	}


	/**
	 * Given a QM call ID, find the queue linked to that call among
	 * the currently active calls. Returns an empty string if not found.
	 */
	protected String findQIdForOpenCall(PServer ser, PUnqId unq) throws TechException {
		List<SvcCallsActiveList> cll = getActiveCalls(ser);
		for (SvcCallsActiveList c : cll) {
			if (c.dtype.equalsIgnoreCase("queue")) {
				// A call can match on either its uniqueid or its callid. Only legs whose
				// destination type is queue count.
				if (c.uniqueid.equalsIgnoreCase(unq.getId()) || c.callid.equalsIgnoreCase(unq.getId())) {
					return c.dnumber; // as this is a queue, it is the queue id whe looking for
				}
			}
		}

		return "";
	}

	private List<SvcCallsActiveList> getActiveCalls(PServer ser) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		List<SvcCallsActiveList> cll = ehc.runQuery("calls/active/list", new TypeReference<List<SvcCallsActiveList>>() {});
		return cll;
	}


	protected String findQIdForClosedCall_through_recordings(PServer ser, PUnqId unq) throws TechException {
		// NOTE - Call searches the recording database, and this depends on all communications being recorded.
		// It may well be quite time consuming.

		int end = (int) (System.currentTimeMillis() / 1000);
		int lookback = getPropI(ser, "lookbackClosedCalls", 7200);
		int start = end - lookback;
		List<SvcRecordingRecordingsList> rl = getRecordings(ser, start, end);
		logger.error("Found recordings: " + rl);
		for (SvcRecordingRecordingsList r: rl) {
			if (r.stype.equalsIgnoreCase("queue")) {
				if (r.callid.equalsIgnoreCase(unq.getId())) {
					return r.snumber; // queue name in this case
				}
			}
		}
		return "";
	}


	/**
	 * Looks up the queue of a call in the CDRs; throws if none is found.
	 */
	protected String findQIdForClosedCall(PServer ser, PUnqId unq) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);

		ehc.addParm("callid", unq.getId())
			.addParm("dtype", "queue");

		List<SvcCdrsList> qList_tmp = ehc.runQuery("cdrs/list", new TypeReference<List<SvcCdrsList>>() {});

		for (SvcCdrsList cq : qList_tmp) {
			if (cq.dtype.equalsIgnoreCase("queue")) {
				String qn = cq.dnumber;
				if (qn.length() > 0) {
					return qn;
				}
			}
		}
		// This throws instead of returning empty, so an unknown call ends the lookup here.
		throw new IllegalArgumentException("No queue found for call " + unq);
	}



	private List<SvcRecordingRecordingsList> getRecordings(PServer ser, int start, int end) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("start", start)
			.addParm("end", end);
		List<SvcRecordingRecordingsList> rl = ehc.runQuery("recording/recordings/list", new TypeReference<List<SvcRecordingRecordingsList>>(){});
		return rl;
	}


	/**
	 * Obsolete lookup of a phone by its number through the full phone list.
	 */
	protected EnswitchTypeNumber extToName_old(PServer ser, String number) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		List<SvcPhonesList> pl = ehc.runQuery("phones/list", new TypeReference<List<SvcPhonesList>>() {});
		for (SvcPhonesList p: pl) {
			if (p.unumber.equalsIgnoreCase(number)) {
				return EnswitchTypeNumber.phone(p.name);
			}
		}

		// We just assume this is a phone number. Just in case.
		EnswitchTypeNumber en = EnswitchTypeNumber.phone(number);
		logger.error("Phone " + number + " not found. Assuming " + en);
		return en;
	}


	/**
	 * Given a PBX Number (such as #1000), find the correspond correct phone
	 */
	protected EnswitchTypeNumber codeToNumber(PServer ser, String code) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		// A 404 answer means the code does not exist. It then comes back as null and the raw code
		// is used as a phone number.
		ehc.addParm("code", code).allowedErrorResponse("404", "NotFound");

		SvcCodesGet cg = ehc.runQuery("codes/get", new TypeReference<SvcCodesGet>() {} );
		EnswitchTypeNumber en = null;
		if (cg != null) {
			en = new EnswitchTypeNumber();
			en.number = cg.dnumber;
			en.type   = cg.dtype;
		} else {
			// For example, an unknown code 1000 is dialled as phone 1000.
			en = EnswitchTypeNumber.phone(code);
			logger.error("Code " + code + " not found. Assuming " + en);
		}
		return en;
	}


	/**
	 * Find the phone of the agent connected to the given call id
	 * a Call Id can be found also in the current active call list, there
	 * should be two leg with that same callid and they should be of type "phone"
	 */
	private EnswitchTypeNumber findAgentsPhoneByCallId(PServer ser, PUnqId unq) throws TechException {
		List<SvcCallsActiveList> cl = getActiveCalls(ser);
		return doFindAgentsPhoneByCallId(unq, cl);
	}

	protected EnswitchTypeNumber doFindAgentsPhoneByCallId(PUnqId unq, List<SvcCallsActiveList> cl) throws TechException {
		// Keeps the legs sharing this callid, newest-looking first by descending uniqueid string
		// order, so later legs are checked before earlier ones.
		List<SvcCallsActiveList> cl_uid = cl.stream()
			// Callid matches
			.filter(m -> m.callid.equalsIgnoreCase(unq.getId()))
			// sorted by uniqueid, descending
			.sorted(new Comparator<SvcCallsActiveList>() {
				@Override
				public int compare(SvcCallsActiveList o1, SvcCallsActiveList o2) {
					return Str.s(o2.uniqueid).compareTo(Str.s(o1.uniqueid));
				}
			})
			.collect(Collectors.toList());

		if (cl_uid.isEmpty()) {
			throw new IllegalArgumentException("CallId "+unq+" not found  in "+cl);
		}

		for (SvcCallsActiveList m: cl_uid) {
			// A leg coming from a queue carries the agent's phone as its destination, and that
			// phone is returned at once.
			if (m.stype.equalsIgnoreCase("queue")) {
				logger.warn("Found phone " + m.dnumber + " (u:"+m.uniqueid+")  on queue for UID:" + unq);
				return EnswitchTypeNumber.phone(m.dnumber);
			}
		}

		// Failing to find that, look for a switchboard
		for (SvcCallsActiveList m: cl_uid) {
			if (m.dtype.equalsIgnoreCase("switchboard")) {
				logger.warn("Found a switchboard for UID:" + unq + " - looking further");

				// OK so we found a switchboard - it should have an un-monitored leg here
				for (SvcCallsActiveList z: cl_uid) {
					if (z.stype.equalsIgnoreCase("") && z.dtype.equalsIgnoreCase("phone")) {
						logger.warn("Found " + z.dnumber + " (u:"+z.uniqueid+") on switchboard for UID:" + unq);
						return EnswitchTypeNumber.phone(z.dnumber);
					}
				}

				throw new IllegalArgumentException("Call "+unq+" not found in switchboard in "+cl);
			}
		}

		throw new IllegalArgumentException("Call "+unq+" not found  in "+cl);
	}




	// ----------------------------------
	// --- Audio support
	// ----------------------------------

	public List<SvcRecordingRecordingsList> findCallRecording(PServer ser, PUnqId unqId, int tStamp) throws TechException {
		// Search recordings in a time window around the call
		int seconds = getPropI(ser, "audioSearchMargin", 3600);
		// The window is uneven, reaching one margin back and two forward. With tStamp 10000 and
		// margin 3600 it spans 6400 to 17200.
		int start = tStamp - seconds;
		int end = tStamp + 2 * seconds;

		List<SvcRecordingRecordingsList> il = getRecordings(ser, start, end);
		List<SvcRecordingRecordingsList> ol = matchRightAudioCall(unqId, il);

		logger.error("Found " + ol.size() + " results out of " + il.size() + " results for " + unqId + " (tst:" + start + "-" + end + ")");
		return ol;
	}

	protected List<SvcRecordingRecordingsList> matchRightAudioCall(PUnqId unqId, List<SvcRecordingRecordingsList> il) {
		List<SvcRecordingRecordingsList> ol = new ArrayList<>();
		for (SvcRecordingRecordingsList r: il) {
			// We look for matches on asterisk id, call id or unique id
			if (!(r.asteriskid.equalsIgnoreCase(unqId.getId()) ||
				  r.callid.equalsIgnoreCase(unqId.getId()) ||
				  r.uniqueid.equalsIgnoreCase(unqId.getId()))) {
				continue;
			}

			// For matching records,
			// we look for records of the agent receiving the call
			// from a queue, because that is the agent's channel we want.
			// anything else should be discarded.
			if (r.hasStypeOrDtypeAs("queue")) {
				ol.add(r);
			} else if (r.hasStypeOrDtypeAs("phone") && !r.ctype.equalsIgnoreCase("")) {
				// Phone legs with a ctype set are kept too
				ol.add(r);
			} else if (r.stype.equalsIgnoreCase("phone")) {
				ol.add(r);
			}
		}
		return ol;
	}

	public SvcRecordingRecordingsGet downloadRecording(String filename) throws TechException {
		// The server and the recording ids are all carried inside the encoded filename.
		EnswitchInputFileCoder eifc = EnswitchInputFileCoder.fromFilename(filename);
		return downloadRecording(eifc.server, eifc.recordGroupId, eifc.recordingId, eifc.unqId);
	}

	public SvcRecordingRecordingsGet downloadRecording(PServer ser, String recordGroup, String recordId, String unqId) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("recordgroup", recordGroup)
			.addParm("recordid", recordId)
			.addParm("uniqueid", unqId)
			.addParm("encoding", "base64")
			.setVerboseDisplaySizeOnly(true)
		;

		SvcRecordingRecordingsGet srrg = ehc.runQuery("recording/recordings/get", new TypeReference<SvcRecordingRecordingsGet>() {});
		logger.error("Downloaded " + srrg + " took " + ehc.getTransactionTime() + "ms download - " + ehc.getJacksonTime() + "ms deserialize ");

		// A missing answer becomes an empty object, so callers never receive null.
		if (srrg != null) {
			return srrg;
		}
		return new SvcRecordingRecordingsGet();
	}





	// ------------------------------
	// --- Low level commands
	// ------------------------------


	private boolean doQueuesDestinationsCreate(PServer ser, String qid, PQueue q, PAgentCode ac) {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("queue", qid)
			.addParm("priority", getPriority(ser, q.getPenalty()))
			.addParm("dtype", "phone")
			.addParm("dnumber", ac.getId())
			.addParm("available", 1)
			.allowedErrorResponse("400", "Agent "+ac+" already present on "+q)
		;

		try {
			ehc.runQuery("queues/destinations/create", null);
			writeQLogEntry(ser, emptyUnique, qid, ac, QlogVerb.ADDMEMBER.uc(), "", "", "");
			return true;
		} catch (TechException ex) {
			logger.error("Error logging on agent " + ac.getId() + " to queue " + q);
			return false;
		}
	}


	private boolean doQueuesDestinationsDelete(PServer ser, String qid, PAgentCode ac, String qName) {
		try {
			EnswitchHttpClient ehc = buildClient(ser);
			ehc.addParm("id", qid)
				.allowedErrorResponse("404", "Agent "+ac+" already diconnected from Q id"+qid);

			ehc.runQuery("queues/destinations/delete", null);
			writeQLogEntry(ser, emptyUnique, qName /* not id */, ac, QlogVerb.REMMEMBER.uc(), "", "", "");
			return true;
		} catch (TechException ex) {
			logger.error("Error removing on Q-id:" + qid + " " + ac, ex);
			return false;
		}
	}


	private boolean doAddmemberViaPauseToggle(PServer ser, boolean isAvail, PAgentCode ac, SvcQDestinations qd) {
		try {
			updatePauseStateForAgentOnQ(ser, isAvail, qd);
			// Availability here stands for logon. Turning it on logs ADDMEMBER and turning it off
			// logs REMMEMBER, with no PAUSE entries.
			writeQLogEntry(ser, emptyUnique, qd.queue, ac, isAvail ? QlogVerb.ADDMEMBER.uc() : QlogVerb.REMMEMBER.uc(), "", "", "");
			return true;
		} catch (TechException ex) {
			logger.error("Error updating available="+isAvail+" on Q-dest:" + qd + " " + ac, ex);
			return false;
		}
	}


	/**
	 * Update the status of an agent on one Q <br />
	 * @param qid is the destination id
	 */
	private void updatePauseStateForAgentOnQ(PServer ser, String qid, boolean isAvail, String agentCode) throws TechException {
		EnswitchHttpClient ehc = buildClient(ser);
		ehc.addParm("id", qid)
			.addParm("available", (isAvail ? "1" : "0"))
			.allowedErrorResponse("404", "Agent "+agentCode+" not found on Q id"+qid);
		ehc.runQuery("queues/destinations/update", null);
	}


	private void updatePauseStateForAgentOnQ(PServer ser, boolean isAvail, SvcQDestinations qd) throws TechException {
		updatePauseStateForAgentOnQ(ser, qd.id, isAvail, qd.dnumber);
	}


	private boolean setOutcomeAsEnswitchCallTag(PServer ser, PUnqId unq, POutcome oc) throws TechException {
		try {
			EnswitchHttpClient ehc = buildClient(ser);
			ehc.addParm("tag", oc.getId()).addParm("uniqueid", unq.getId());
			// Tag failures are only logged, so the outcome already written to the queue log stays
			// in place.
			ehc.runQuery("$/local/calltag/api/set/", null);
			return true;
		} catch (TechException ex) {
			logger.error("Error setting outcome(tag) on=" + unq + " tag:" + oc, ex);
			return false;
		}
	}
}
