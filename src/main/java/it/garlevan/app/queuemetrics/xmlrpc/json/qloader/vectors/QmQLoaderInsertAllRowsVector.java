/*
 * Holds a batch of queue_log rows from the loader. Each row is one QlogRow with a time id, call
 * id, queue, agent, verb and a parameter array. The row list starts empty, so getRows is non-null
 * unless setRows is given null.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QmQLoaderInsertAllRowsVector extends QmQLoaderVectorBase {

	public static class QlogRow {
		private String timeId;
		private String callId;
		private String queue;
		private String agent;
		private String verb;
		/**
		 * No length is enforced here, so the array may be null or of any size.
		 */
		private String parameters[];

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

		/**
		 * Joins the time id, call id and verb with '|' separators. It leaves out the queue, agent
		 * and parameters, which toString includes.
		 */
		public String toDebug() {
			return Str.str(timeId, "|", callId, "|", verb);
		}

		@Override
		public String toString() {
			return "QlogRow{" +
					"timeId='" + timeId + '\'' +
					", callId='" + callId + '\'' +
					", queue='" + queue + '\'' +
					", agent='" + agent + '\'' +
					", verb='" + verb + '\'' +
					", parameters=" + Arrays.toString(parameters) +
					'}';
		}
	}

	private List<QlogRow> rows = new ArrayList<>();

	@Override
	public String getName() {
		return "Insert All Rows";
	}

	public List<QlogRow> getRows() {
		return rows;
	}

	public void setRows(List<QlogRow> rows) {
		this.rows = rows;
	}
}
