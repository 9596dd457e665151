/*
 * Builds plain-text commands for the FSW connection. Most commands are a single api, bgapi, auth
 * or exit line made by fromCmd. The others are a "sendevent CUSTOM" event whose header lines carry
 * queue data. Event factories create an instance, let addQmEvent set the command and fixed
 * headers, then append "name: value" headers in call order. toString joins the command and headers
 * with newlines and ends with a blank line, and replies to these commands are never parsed.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb.NONE_UC;
import static it.garlevan.tpf.Str.first;
import static it.garlevan.tpf.Str.str;

public class FswAction extends GenericPbxCommand
{
	private String command = "";
	/**
	 * Header lines in the exact order they were added; toString emits them in this order.
	 */
	private List<String> variables = new ArrayList<String>();

	public static final String CR = "\n";
	/**
	 * Two newlines, so the last line of a command is followed by a blank line.
	 */
	public static final String EOL = CR+CR;

	@Override public boolean
		hasParsableResponse()
	{
		// Makes AstManager.sendCommand skip parsing for every FSW command.
		return false;
	}

	/**
	 * The text values are what agentSetStatus places, quoted, in the command.
	 */
	public enum AgentStatus {
		AVAILABLE("Available"),
		LOGGEDOUT("Logged Out"),
		PAUSED("On Break");

		final String fswStatus;
		AgentStatus(String fswStatus) {
			this.fswStatus = fswStatus;
		}
	}

    /**
     * Each constant carries the header name actually written, such as "qm-agent-id".
     */
    public enum FswAttributes {
        EventSubclass("event-subclass"),
        QmSource("qm-source"),
        QmVersion("qm-version"),
        QmAgentId("qm-agent-id"),
        QmQueueId("qm-queue-id"),
        QmCallId("qm-call-id"),
        QmVerb("qm-verb"),
        QmData1("qm-data1"),
        QmData2("qm-data2"),
        QmData3("qm-data3"),
        QmTenant("qm-tenant"),
        QmAgentChannel("qm-agent-channel"),
        QmDialNumber("qm-dial-number"),
        QmQueues("qm-queues"),
        QmVariable("qm-var-name"),
        QmVarValue("qm-var-value"),
        CcAction("cc-action"),
        QmStatus("qm-status"),
        ;

        final String onFsw;
        FswAttributes(String onFsw) {
            this.onFsw = onFsw;
        }
    }

    /**
     * Each name becomes the cc-action value "qm-evt-" plus the name, for example
     * "qm-evt-PAUSECODE".
     */
    public enum FswQmEvent { PAUSECODE, QLOG, ADDMEMBER, REMMEMBER, DIALOUT, PAUSEUNPAUSE }

	public FswAction
		addAttribute(FswAttributes attribute, String value)
	{
		// Produces a line such as "qm-agent-id: 101".
		variables.add(str(attribute.onFsw, ": ", value));
		return this;
	}
	public FswAction
		addAttributeIfPresent(FswAttributes attribute, String value)
	{
		// Used for optional headers: the line is added only when Str.notEmpty accepts the value.
		if (Str.notEmpty(value)) {
            addAttribute(attribute, value);
        }
		return this;
	}

    public FswAction
        addQmEvent(FswQmEvent event)
    {
        // Replaces any earlier command text; the three fixed headers are appended after any
        // headers already present.
        command = "sendevent CUSTOM";
        addAttribute(FswAttributes.EventSubclass, "garlevan::qm");
        addAttribute(FswAttributes.CcAction, str("qm-evt-",event.name()));
        addAttribute(FswAttributes.QmSource, "QUEUEMETRICS 26.10.3");
        return this;
    }

    // <editor-fold desc="Factory methods">
    public static FswAction
        setPauseCode(String agentId, String pauseCode) {
        FswAction action = new FswAction();
        action.addQmEvent(FswQmEvent.PAUSECODE);
        action.addAttribute(FswAttributes.QmAgentId, agentId);
        action.addAttribute(FswAttributes.QmStatus, pauseCode);
	    return action;
    }

    public static FswAction
        evtCustomDial(String agentChannel, String number,
                      String fromQueueId, String tenant) {
        FswAction action = new FswAction();
        action.addQmEvent(FswQmEvent.DIALOUT);
        action.addAttribute(FswAttributes.QmTenant, tenant);
        action.addAttribute(FswAttributes.QmQueueId, fromQueueId);
        action.addAttribute(FswAttributes.QmAgentChannel, agentChannel);
        action.addAttribute(FswAttributes.QmDialNumber, number);
        return action;
    }

    public static FswAction
        evtPauseUnpause(boolean pause, String agentId, String tenant, String pauseCode) {
        FswAction action = new FswAction();
        action.addQmEvent(FswQmEvent.PAUSEUNPAUSE);
        action.addAttribute(FswAttributes.QmTenant, tenant);
        action.addAttribute(FswAttributes.QmAgentId, agentId);
        // True sends the verb PAUSEALL, false sends UNPAUSEALL; the pause code header is optional.
        action.addAttribute(FswAttributes.QmVerb, pause?"PAUSEALL":"UNPAUSEALL");
        action.addAttributeIfPresent(FswAttributes.QmStatus, pauseCode);
        return action;
    }
//</editor-fold>
	
	public static FswAction
		hangup(String channel)
	{
		return fromCmd(str("api uuid_kill ", channel) );
	}	
	
	public static FswAction
		transfer(String channel, String ext, String context)
	{
		// Example: channel c1, ext 200, context default gives "bgapi uuid_transfer c1 200 XML
		// default".
		return fromCmd(str("bgapi uuid_transfer ", channel, " ", ext, " XML ", context));
	}
	
	public static FswAction
		originate(String params)
	{
		return fromCmd(str("bgapi originate ", params));
	}	

	@Override
	public String
		toString()
	{
        List<String> parts = new ArrayList<String>();
        parts.add(command);
        parts.addAll(variables);
		// Example: a command made by logoff has no headers and renders as "exit\n\n".
		return str(Str.join(parts,CR), EOL);
	}

	@Override
    public String waitForStopWord()
	{
		// The reply terminator matches the blank line that ends each command.
		return(EOL);
	}

	private static FswAction
		fromCmd(String cmd)
	{
		FswAction action = new FswAction();
		// No headers are added, so the command is a single line.
		action.command = cmd;

		return action;
	}

    /**
     * Sets the status of a mod_callcenter agent.
     */
    public static FswAction
    agentSetStatus(String agentName, AgentStatus status) {
        // The status text is wrapped in single quotes; two of the three values contain a space.
        return fromCmd(str("api callcenter_config agent set status ", agentName, " '", status.fswStatus, "'"));
    }

    public static FswAction
    login(String password) {
        return fromCmd(str("auth ", password));
    }

    public static FswAction
    logoff() {
        return fromCmd("exit");
    }

    public static FswAction
    evtSetOutcome(String tenant, String currentCallId, String outcome) {
        // The outcome travels as qm-data1; data2 and data3 are empty, so their headers are left
        // out.
        return customQlog(tenant, currentCallId, "", "", QlogVerb.CALLSTATUS.lc(), outcome, "", "");
    }

    public static FswAction
    evtSetTag(String tenant, String currentCallId, String tag) {
        return customQlog(tenant, currentCallId, "", "", QlogVerb.INFO.lc(), "tag", tag,  "");
    }

    public static FswAction
    evtSetVariable(String tenant, String currentCallId, String queueId,
                   String variableKey, String variableValue) {
        // The variable name goes in qm-data2 and its value in qm-data3, with "var" in qm-data1.
        return customQlog(tenant, currentCallId, queueId, "", QlogVerb.INFO.lc(), "var",
                variableKey, variableValue);
    }

    public static FswAction
    evtAddFeature(String tenant, String currentCallId, String feature, String variables) {
        return customQlog(tenant, currentCallId, "", "", QlogVerb.INFO.lc(), "ftr", feature, variables);
    }

    public static FswAction
    evtRemFeature(String tenant, String currentCallId, String feature) {
        return customQlog(tenant, currentCallId, "", "", QlogVerb.INFO.lc(), "noftr", feature,  "");
    }

    public static FswAction
    evtAddQueues(String tenant, String agentId, List<PQueue> queues) {
        // Shares setQueues with evtRemQueues; only the event type differs.
        return setQueues(true, agentId, queues, tenant);
    }

    public static FswAction
    evtRemQueues(String tenant, String agentId, List<PQueue> queues) {
        return setQueues(false, agentId, queues, tenant);
    }



    private static FswAction
    customQlog(String tenant, String callId, String queueId,
               String agentId, String verb,
               String data1, String data2, String data3) {
		FswAction action = new FswAction();
		action.addQmEvent(FswQmEvent.QLOG);
		action.addAttribute(FswAttributes.QmTenant, tenant);
        // Str.first chooses between the given id and a placeholder: NONE_UC for agent and queue,
        // the literal NONE for the call id.
        action.addAttribute(FswAttributes.QmAgentId, first(agentId, NONE_UC));
        action.addAttribute(FswAttributes.QmQueueId, first(queueId, NONE_UC));
        action.addAttribute(FswAttributes.QmCallId, first(callId, "NONE"));
        action.addAttribute(FswAttributes.QmVerb, verb);
        // Empty data fields produce no header at all, not an empty one.
        action.addAttributeIfPresent(FswAttributes.QmData1, data1);
        action.addAttributeIfPresent(FswAttributes.QmData2, data2);
        action.addAttributeIfPresent(FswAttributes.QmData3, data3);
		return action;
    }

	private static FswAction
	setQueues(boolean add, String agentId, List<PQueue> queues, String tenant) {
		// Sorting makes the same set of queues give the same string whatever the list order; for
		// example, q2 and q1 give "q1|q2", and an empty list gives an empty value.
		String queuesIds = queues.stream()
                .map(q -> q.getQueueId())
                .sorted()
				.collect(Collectors.joining("|"));
		FswAction action = new FswAction();
		action.addQmEvent(add ? FswQmEvent.ADDMEMBER : FswQmEvent.REMMEMBER);
		action.addAttribute(FswAttributes.QmTenant, tenant);
        action.addAttribute(FswAttributes.QmAgentId, first(agentId, NONE_UC));
		action.addAttribute(FswAttributes.QmQueues, queuesIds);
		return action;
	}
}
