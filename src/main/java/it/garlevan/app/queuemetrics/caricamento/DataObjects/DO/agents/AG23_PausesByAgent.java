/*
 * Aggregates the pauses of all agent sessions by pause code into count, total, minimum, maximum
 * and average duration, one table row per code. init takes the sessions from an LtAgents table,
 * calcReport runs process and writes the rows, and compute chains the two. process flattens each
 * session's pauses through toPauses and groups them by code only, so pauses of different agents
 * with the same code share one row. It then sorts the groups by code.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Data object which lists types of pauses made by agents.
 */
public class AG23_PausesByAgent implements DOItem
{
	/**
	 * Set by init; calcReport reads it, so init must run first.
	 */
	private List<AgentSession> lAgentSessions = null;

	/**
	 * Column indexes of the output table, one row per pause code.
	 */
	public static final int LT_PAUSECODE =	0;
	public static final int LT_DURATION =	1;
	public static final int LT_NUM =		2;
	public static final int LT_MIN =		3;
	public static final int LT_MAX =		4;
	public static final int LT_AVG =		5;

	/**
	 * One pause taken from a session, holding its agent, its pause code after Str.s and its
	 * duration.
	 */
	protected static class OnePauseSession {
		String agentCode = "";
		String pauCode = "";
		int duration = 0;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("OnePauseSession{");
			sb.append("agentCode='").append(agentCode).append('\'');
			sb.append(", pauCode='").append(pauCode).append('\'');
			sb.append(", duration=").append(duration);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Running totals for one pause code; ordering compares the code strings, which sets the row
	 * order of the report.
	 */
	protected static class AgentTypePauseStats implements Comparable<AgentTypePauseStats> {
		String pauseCode = "";
		int duration = 0;
		int min = 0;
		int max = 0;
		int num = 0;

		/**
		 * Average duration, computed as total duration over count through U.safeDiv.
		 */
		public int avgDuration() {
			return U.safeDiv(duration, num);
		}

		@Override
		public int compareTo(AgentTypePauseStats o) {
			return pauseCode.compareTo(o.pauseCode);
		}

		public String forDbg() {
			return Str.str("P:", pauseCode, "=D:" + duration, ",N:" + num, ",mM:" + min + "/" + max);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("AgentTypePauseStats{");
			sb.append("pauseCode='").append(pauseCode).append('\'');
			sb.append(", duration=").append(duration);
			sb.append(", min=").append(min);
			sb.append(", max=").append(max);
			sb.append(", num=").append(num);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Pauses of 30 and 90 with the same code yield num 2, duration 120, min 30 and max 90.
	 */
	public List<AgentTypePauseStats> process(List<AgentSession> agentsessions) {
		return agentsessions.stream()
				.map((a) -> toPauses(a)).flatMap(List::stream)
				.collect(Collectors.groupingBy(a -> a.pauCode))
				.entrySet().stream()
				.map(entry -> {
					AgentTypePauseStats o = new AgentTypePauseStats();
					String key = entry.getKey();
					o.pauseCode =key;
					// Each group holds at least one pause, so the first pause always replaces the
					// Integer.MAX_VALUE start of min.
					o.min = Integer.MAX_VALUE;
					o.max = 0;
					entry.getValue().forEach(a -> {
						o.num++;
						o.duration += a.duration;
						if (a.duration > o.max) {
							o.max = a.duration;
						}
						if (a.duration < o.min) {
							o.min = a.duration;
						}
					});
					return o;
				})
				.sorted()
				.collect(Collectors.toList());
	}

	public List<OnePauseSession> toPauses(AgentSession as) {
		String agent = as.getAgent();
		List<AgentPause> pauses = as.detailOfAgentPauses();
		return pauses.stream().map(a -> {
			OnePauseSession duration = new OnePauseSession();
			duration.agentCode = agent;
			// The code goes through Str.s before grouping, so pauses are grouped on that value
			// rather than on the raw code.
			duration.pauCode = Str.s(a.getPauseCode());
			duration.duration = a.getDuration();
			return duration;
		}).collect(Collectors.toList());
	}

	public void init(LTable data) {
		// Casts the table to LtAgents, so the argument must be one.
		lAgentSessions = ((LtAgents) data).getArrayList();
	}

	public static LTable compute(LTable ltAgentsOrCalls) {
		AG23_PausesByAgent process = new AG23_PausesByAgent();
		process.init(ltAgentsOrCalls);
		return process.calcReport();
	}

	@Override
	public LTable calcReport() {
		List<AgentTypePauseStats> stats = process(lAgentSessions);
		LTable out = new LTable();
		for (AgentTypePauseStats stat : stats) {
			int j = out.numRows();
			out.putS(j, LT_PAUSECODE, stat.pauseCode);
			out.putI(j, LT_DURATION, stat.duration);
			out.putI(j, LT_NUM, stat.num);
			out.putI(j, LT_MIN, stat.min);
			out.putI(j, LT_MAX, stat.max);
			out.putI(j, LT_AVG, stat.avgDuration());
		}
		return out;
	}
}
