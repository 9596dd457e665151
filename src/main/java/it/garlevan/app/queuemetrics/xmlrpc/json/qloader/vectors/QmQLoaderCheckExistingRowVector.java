/*
 * Describes a queue_log row to look up: time id, call id, queue, agent, verb and the data fields,
 * each set through its own setter. The insert vector extends this class and keeps the same fields.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import java.util.Arrays;

/**
 * Asks whether a queue_log row is already stored; the answer's result is the count found.
 */
public class QmQLoaderCheckExistingRowVector extends QmQLoaderVectorBase {

	private String timeId;
	private String callId;
	private String queue;
	private String agent;
	private String verb;
	/**
	 * data1..data5; may be null or shorter.
	 */
	private String[] parameters;

	@Override
	public String getName() {
		// The insert subclass overrides this with "Insert Row", so the name tells the two commands
		// apart.
		return "Check Existing Row";
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a missing parameters array, so a vector whose data
		// fields were never set still prints without error.
		return getClass().getSimpleName() + "{timeId='" + timeId + "', callId='" + callId + "', queue='" + queue
				+ "', agent='" + agent + "', verb='" + verb + "', parameters=" + Arrays.toString(parameters) + '}';
	}
}
