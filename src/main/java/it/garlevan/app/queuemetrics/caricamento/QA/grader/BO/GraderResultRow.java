/*
 * A grader row that also carries an optional table of audio calls, null until set; its toString
 * prints only that table and none of the inherited row fields.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.tpf.common.containers.LTable;

public class GraderResultRow
		extends GraderRow {

	private LTable audioCalls = null;

	public LTable getAudioCalls() {
		return audioCalls;
	}

	public void setAudioCalls(LTable audioCalls) {
		this.audioCalls = audioCalls;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder("GraderResultRow");
		sb.append("{");
		sb.append("audioCalls=").append(audioCalls);
		sb.append('}');
		return sb.toString();

	}

}
