/*
 * Serializable value holder for one segment of an agent's session. It records the segment's type
 * from AG22_AgentSessionOverview.SessionSegmentType, its start and end, its queues and pause code,
 * and its call and time counts, all as public mutable fields.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import java.io.Serializable;
import java.util.List;

/**
 * helper container class for a segment in a session
 *
 */
public class SessionSegment implements Serializable

{
	public AG22_AgentSessionOverview.SessionSegmentType type;
	public String agent;
	public List<String> queues;
	public int start;
	public int end;
	public String pauseCode;
	public int takenCalls;
	public int lostAttempts;
	public int talkTime;
	public int extraTalkTime;
	public int idleTime;

	/**
	 * Sets every field except extraTalkTime, which stays 0 until assigned directly; queues keeps
	 * the list passed in rather than a copy.
	 */
	public SessionSegment(AG22_AgentSessionOverview.SessionSegmentType type, String agent, List<String> queues, int start, int end, String pauseCode, int takenCalls, int lostAttempts, int talkTime, int idleTime)

	{
		this.type = type;
		this.agent = agent;
		this.queues = queues;
		this.start = start;
		this.end = end;
		this.pauseCode = pauseCode;
		this.takenCalls = takenCalls;
		this.lostAttempts = lostAttempts;
		this.talkTime = talkTime;
		this.idleTime = idleTime;
	}

	@Override
	public String toString()

	{
		// Includes extraTalkTime, so segments where it was never assigned show it as 0.
		return "SessionSegment{" +
				"type=" + type +
				", agent='" + agent + '\'' +
				", queues=" + queues +
				", start=" + start +
				", end=" + end +
				", pauseCode='" + pauseCode + '\'' +
				", takenCalls=" + takenCalls +
				", lostAttempts=" + lostAttempts +
				", talkTime=" + talkTime +
				", extraTalkTime=" + extraTalkTime +
				", idleTime=" + idleTime +
				'}';
	}
}
