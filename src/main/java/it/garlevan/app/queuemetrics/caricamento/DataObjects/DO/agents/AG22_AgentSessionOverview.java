/*
 * Splits each agent session into segments at every boundary time of its queue sessions and pauses,
 * then computes per segment the calls taken, talk time, failed attempts and idle time. compute and
 * computeList copy the three input tables into the instance lists. computeAgentSessionOverviewList
 * then sorts those lists, builds segments session by session and finds candidate calls through
 * range searches over the sorted call lists. computeAgentSessionOverview turns the segments into
 * one LTable row each, indexed by the COL_ constants. The call lists must stay sorted on the same
 * keys the two search subclasses report, and the list method does this before any lookup.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.BinarySearchList;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentQSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Data object which lists the session segments (active or paused) of the agents.
 * Note that, as an agent may be logged on to multiple queues at once,
 * there may be several queues for the same active segment.
 */
public class AG22_AgentSessionOverview
{
	/**
	 * Column indexes of the table built by computeAgentSessionOverview, which holds one row per
	 * segment.
	 */
	public static final int COL_TYPE = 0;
	public static final int COL_AGENT = 1;
	public static final int COL_QUEUES = 2;
	public static final int COL_START = 3;
	public static final int COL_END = 4;
	public static final int COL_PAUSE_CODE = 5;
	public static final int COL_CALLS = 6;
	public static final int COL_LOST_ATTEMPTS = 7;
	public static final int COL_TALK_TIME = 8;
	public static final int COL_IDLE_TIME = 9;

	/**
	 * ACTIVE segments carry the queues the agent was on; PAUSE segments carry a pause code and a
	 * null queue list.
	 */
	enum SessionSegmentType {ACTIVE, PAUSE};

	/**
	 * Copies the inputs into fresh lists, so the in-place sorts done later reorder only these
	 * copies.
	 */
	public static LTable compute(LTable sessions, LTable tkcs, LTable lts) {
		AG22_AgentSessionOverview d = new AG22_AgentSessionOverview();
		d.lSessions = new ArrayList<>(FA.sessionsAsList(sessions));
		d.lTaken = new ArrayList<>(FA.takenAsList(tkcs));
		d.lLost = new ArrayList<>(FA.lostAsList(lts));
		return d.computeAgentSessionOverview();
	}

	/**
	 * Same setup as compute, but returns the segment objects instead of table rows.
	 */
	public static ArrayList<SessionSegment> computeList(LTable sessions, LTable tkcs, LTable lts) {
		AG22_AgentSessionOverview d = new AG22_AgentSessionOverview();
		d.lSessions = new ArrayList<>(FA.sessionsAsList(sessions));
		d.lTaken = new ArrayList<>(FA.takenAsList(tkcs));
		d.lLost = new ArrayList<>(FA.lostAsList(lts));
		return d.computeAgentSessionOverviewList();
	}

	/**
	 * Set by compute or computeList. computeAgentSessionOverviewList sorts them in place, and the
	 * search helpers read lTaken and lLost, so they must be filled before any computation.
	 */
	List<AgentSession> lSessions = new ArrayList<>();
	List<TakenCall> lTaken = new ArrayList<>();
	List<LostCall> lLost = new ArrayList<>();

	public LTable computeAgentSessionOverview() {
		ArrayList<SessionSegment> segments = computeAgentSessionOverviewList();
		LTable out = new LTable();

		for (int i = 0; i < segments.size(); ++i) {
			SessionSegment segment = segments.get(i);
			out.putS(i, COL_TYPE, segment.type.name());
			out.putS(i, COL_AGENT, segment.agent);
			// Pause segments have null queues and active segments a null pause code; both become
			// empty strings in the table.
			out.putS(i, COL_QUEUES, segment.queues != null ? String.join(",", segment.queues) : "");
			out.putI(i, COL_START, segment.start);
			out.putI(i, COL_END, segment.end);
			out.putS(i, COL_PAUSE_CODE, segment.pauseCode != null ? segment.pauseCode : "");
			out.putI(i, COL_CALLS, segment.takenCalls);
			out.putI(i, COL_LOST_ATTEMPTS, segment.lostAttempts);
			out.putI(i, COL_TALK_TIME, segment.talkTime);
			out.putI(i, COL_IDLE_TIME, segment.idleTime);
		}

		return out;
	}

	public ArrayList<SessionSegment> computeAgentSessionOverviewList() {
		ArrayList<SessionSegment> segments = new ArrayList<>();

		// sort sessions and calls
		Collections.sort(lSessions, new Comparator<AgentSession>() {
			@Override
			public int compare(AgentSession o1, AgentSession o2) {
				return o1.getAgent().compareTo(o2.getAgent());
			}
		});
		// Taken calls are ordered by answer time (enter plus wait) and lost calls by enter time,
		// the same keys BinarySearchListTaken and BinarySearchListLost report, so the range
		// lookups follow the list order.
		Collections.sort(lTaken, Comparator.comparingInt(a -> (a.getTstEnter() + a.getWaitLen())));
		Collections.sort(lLost, Comparator.comparingInt(a -> a.getTstEnter()));
		// Collections.sort is stable, so sessions with the same start keep the agent order from
		// the previous sort.
		Collections.sort(lSessions, Comparator.comparingInt(a -> a.getTstStart()));

		// parse all agent sessions
		for (AgentSession session : lSessions) {
			List<SessionSegment> agentSessionSegments = new ArrayList<>();
			List<AgentQSession> qSessions = session.detailOfAgentSessions();
			List<AgentPause> pauseSessions = session.detailOfAgentPauses();
			// Every start and end of a queue session or pause becomes a boundary, kept ascending
			// and without duplicates; queue sessions 100-300 and 200-300 plus a pause 150-180 give
			// 100, 150, 180, 200, 300.
			SortedSet<Integer> intervals = new TreeSet<>();
			HashMap<Integer, List<AgentPause>> startToPause = new HashMap<>();
			HashMap<Integer, List<AgentQSession>> startToSession = new HashMap<>();

			// sort and index the intervals
			Collections.sort(qSessions, Comparator.comparingInt(a -> a.getTstStart()));
			Collections.sort(pauseSessions, Comparator.comparingInt(a -> a.getTstStart()));
			for (AgentQSession qSession : qSessions) {
				intervals.add(qSession.getTstStart());
				if (startToSession.containsKey(qSession.getTstStart())) {
					startToSession.get(qSession.getTstStart()).add(qSession);
				} else {
					ArrayList<AgentQSession> sessions = new ArrayList<>();
					sessions.add(qSession);
					startToSession.put(qSession.getTstStart(), sessions);
				}
				intervals.add(qSession.getTstEnd());
			}
			for (AgentPause pause : pauseSessions) {
				intervals.add(pause.getTstStart());
				if (startToPause.containsKey(pause.getTstStart())) {
					startToPause.get(pause.getTstStart()).add(pause);
				} else {
					ArrayList<AgentPause> pauses = new ArrayList<>();
					pauses.add(pause);
					startToPause.put(pause.getTstStart(), pauses);
				}
				intervals.add(pause.getTstEnd());
			}

			// create a skeleton of all intervals individualised for agent, queue (and pause code)
			intervals.stream().forEach((thisStart) -> {
				if (startToPause.containsKey(thisStart)) {
					AgentPause pause = startToPause.get(thisStart).get(0);
					agentSessionSegments.add(new SessionSegment(SessionSegmentType.PAUSE, session.getAgent(), null, pause.getTstStart(), pause.getTstEnd(), pause.getPauseCode(),
							0, 0, 0, 0));
				} else {
					SessionSegment segment = new SessionSegment(SessionSegmentType.ACTIVE, session.getAgent(), new ArrayList<>(), thisStart, 0, null,
							0, 0, 0, 0);
					for (AgentQSession sess : qSessions) {
						if (sess.getTstStart() <= thisStart && sess.getTstEnd() > thisStart) {
							segment.queues.add(sess.getQueue());
						}
					}
					agentSessionSegments.add(segment);
				}
			});

			// fill in the blanks!
			for (int i = 0; i < agentSessionSegments.size(); ++i) {
				SessionSegment segment = agentSessionSegments.get(i);

				if (i < agentSessionSegments.size() - 1) {
					segment.end = agentSessionSegments.get(i + 1).start;
				}

				// Candidates come from a range search on answer or enter time; taken calls are
				// also filtered by agent.
				ArrayList<TakenCall> takenCalls = getValidTakenCallsForSessionSegment(segment);
				ArrayList<LostCall> lostCalls = getValidLostCallsForSessionSegment(segment);

				// parse out calls
				for (TakenCall call : takenCalls) {
					// A taken call counts in the segment where it was answered, with answer time
					// in [start, end).
					if (call.getTstEnter() + call.getWaitLen() >= segment.start && call.getTstEnter() + call.getWaitLen() < segment.end) {
						// we have a call starting while this segment is valid for our agent in this queue
						if (call.getCallLen() < segment.end - call.getTstStart()) {
							// we have a call which lasted less than the whole segment, so its duration is its actual talktime dur
							segment.talkTime += call.getCallLen();
						} else {
							// a call which is too long for this segment, must use just the portion which fits fully in the segment itself
							int planned = segment.end - (call.getTstEnter() + call.getWaitLen());
							// For a segment 100-200 and a call answered at 150, with getTstStart
							// also 150 and length 80, the test 80 < 50 fails, so planned is 50:
							// talkTime grows by 50 and extraTalkTime by the remaining 30.
							segment.talkTime += planned;
							segment.extraTalkTime += call.getCallLen() - planned;
						}
						// Counted once per call, however its talk time is split.
						segment.takenCalls++;
					}
				}

				// parse out lost calls (and attempts)
				for (LostCall call : lostCalls) {
					// Lost calls are not filtered by agent when fetched; only events whose class
					// is exactly AttemptEvent, of type NOANSWER and for this agent, are
					// considered.
					for (CallEvent event : call.getCallEvents()) {
						// we're always looking for Attempts
						if (event.getClass().equals(AttemptEvent.class)) {
							AttemptEvent attempt = (AttemptEvent) event;
							if (attempt.getType() == AttemptEvent.Type.NOANSWER) {
								// no ANSWER means it's a failed attempt on this agent
								if (attempt.getAgent().equals(session.getAgent())) {
									// Each matching attempt inside [start, end) counts separately,
									// so a lost call that rang this agent twice in the segment
									// adds two.
									if (attempt.getTimestamp() >= segment.start && attempt.getTimestamp() < segment.end) {
										// the segment is valid == if attempt time stamp >= seg.start AND < seg.end
										segment.lostAttempts++;
									}
								}
							}
						}
					}
				}

				// the idle time then is the segment duration - each call's talktime
				if (segment.type == SessionSegmentType.ACTIVE) {
					// Only active segments get idle time: a segment 100-400 with 120 of talk gives
					// 180. Pause segments keep 0.
					segment.idleTime = segment.end - segment.start - segment.talkTime;
				}
			}

			segments.addAll(agentSessionSegments);
		}

		// Drops active segments with no queues, such as the one opened at 300 in the example, then
		// orders the segments of all agents by start.
		ArrayList<SessionSegment> out = (ArrayList<SessionSegment>) segments.stream()
				.filter(a -> (a.type == SessionSegmentType.PAUSE || a.queues.size() > 0))
				.collect(Collectors.toList());
		Collections.sort(out, Comparator.comparingInt(a -> a.start));
		return out;
	}

	/**
	 * Builds a new search wrapper over lTaken on each call and keeps the calls in the segment's
	 * range that belong to the segment's agent; an empty lTaken returns before any search.
	 */
	private ArrayList<TakenCall> getValidTakenCallsForSessionSegment(SessionSegment segment) {
		if (lTaken.size() == 0) {
			return new ArrayList<>();
		}
		BinarySearchListTaken btkc = new BinarySearchListTaken();
		btkc.setList(lTaken);
		ArrayList<TakenCall> subList = new ArrayList<>(btkc.getElementsBetween(segment.start, segment.end));
		return (ArrayList<TakenCall>) (subList.stream().filter((a) -> a.getAgent().equals(segment.agent)).collect(Collectors.toList()));
	}

	/**
	 * Returns every lost call in the segment's range for any agent; the caller checks the agent on
	 * each attempt.
	 */
	private ArrayList<LostCall> getValidLostCallsForSessionSegment(SessionSegment segment) {
		if (lLost.size() == 0) {
			return new ArrayList<>();
		}
		BinarySearchListLost bLost = new BinarySearchListLost();
		bLost.setList(lLost);
		return new ArrayList<>(bLost.getElementsBetween(segment.start, segment.end));
	}

	/**
	 * The search key is answer time, matching the sort of lTaken; getObjectFor builds a probe call
	 * that carries only the searched value as enter time.
	 */
	public static class BinarySearchListTaken extends BinarySearchList<TakenCall> {
		@Override
		public TakenCall getObjectFor(int val) {
			TakenCall obj = new TakenCall();
			obj.setTstEnter(val);
			return obj;
		}

		@Override
		public int getValueFor(TakenCall obj) {
			return obj.getTstEnter() + obj.getWaitLen();
		}
	}

	/**
	 * The search key is enter time, matching the sort of lLost.
	 */
	public static class BinarySearchListLost extends BinarySearchList<LostCall> {
		@Override
		public LostCall getObjectFor(int val) {
			LostCall obj = new LostCall();
			obj.setTstEnter(val);
			return obj;
		}

		@Override
		public int getValueFor(LostCall obj) {
			return obj.getTstEnter();
		}
	}
}
