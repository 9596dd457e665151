package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringIntKey;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets compute talk time per hour per agent
 * With SingleFMR !
 */
public class AG20_TalkTimePerHour implements DOItem_Calls
{
	/**
	 * Type of record
	 */
	static class AgentCallTime
	{
		public String agent  = "";
		public int talkTime = 0;
		public int hour = 0;
		
		public static AgentCallTime build( String agent, int talkTime, int hour )
		{
			AgentCallTime tra = new AgentCallTime();
			
			tra.agent = agent;
			tra.talkTime = talkTime;
			tra.hour = hour;
			
			return tra;
		}
		
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("AgentHourCallTime{");
			sb.append("Agent=").append(agent);
			sb.append(", talkTimePerHour=").append(talkTime);
			sb.append('}');
			return sb.toString();
		}
	}
	
	
	/**
	 *
	 * Accumulator Object
	 */
	static class TalkTimePerHourAccumulator implements Accumulator<StringIntKey, AgentCallTime>
	{
		int totalTime = 0;
		
		@Override
		public String toString()
		{
			return "TalkTimePerHourAccumulator{totalTime=  "+totalTime+"}";
		}
		
		@Override
		public void reduce(StringIntKey key, AgentCallTime value)
		{
			totalTime += value.talkTime;
		}
		
		@Override
		public void consolidate(StringIntKey key){}
	}
	
	LivelloAgenti obLa;
	/**
	 * Empty until init is called, so calcReport before init returns an empty table.
	 */
	List<TakenCall> ltOK = Collections.emptyList();
	
	public void setupAgentLevels(LivelloAgenti obLa) {
		this.obLa = obLa;
	}
	
	@Override
	public void init(List<TakenCall> ltOK, List<LostCall> ltKO, List<InfoRecord> lInfo) {
		this.ltOK = ltOK;
	}
	
	@Override
	public LTable calcReport()
	{
		LTable ltReturn = new LTable();
		List<LostCall> ltKO = Collections.emptyList(); //SHOULD BE UNUSED
		List<AgentCallTime> agentTalkTypePerHour = calculateAgentsTalkTimePerHourList();

		
		FMR fmr = new SingleFMR<AgentCallTime,StringIntKey,TalkTimePerHourAccumulator>()
		{
			@Override
			protected TalkTimePerHourAccumulator getAccumulator(AgentCallTime v)
			{
				//Creating a new TalkTimePerHourAccumulator
				return new TalkTimePerHourAccumulator();
			}

			@Override
			protected StringIntKey getKey(AgentCallTime v)
			{
				//Creating a TalkTimePerHour Key for each agent
				return new StringIntKey(v.agent, v.hour);
			}
		};
		//Load every AgentCallTime into the FMR
		fmr.processAll(agentTalkTypePerHour);
		//Get the resulting Map<StringIntKey, TalkTimePerHourAccumulator>
		Map<StringIntKey, TalkTimePerHourAccumulator> resultMap = fmr.getResults();
		//Compute the total time per agents and assign each time to the proper hour
		ltReturn = convertResultsToLTable(resultMap);
		
		return ltReturn;
	}
	
	/**
	 * Converts the results into an LTable
	 * @param resultMap
	 * @return an LTable
	 */
	protected LTable convertResultsToLTable(Map<StringIntKey, TalkTimePerHourAccumulator> resultMap)
	{
		HashMap<String,Integer> agentsRows = new HashMap<>();
		LTable ltReturn = new LTable();
		
		//Initializing the LTable
		int row = 0;
		// Rows are assigned in the order agents are first met in the hash map, so the order is
		// arbitrary until the final sort.
		for(StringIntKey s : resultMap.keySet() )
		{
			int col = s.getValue2();
			if (agentsRows.get(s.getValue1()) == null)
			{
				agentsRows.put(s.getValue1(), row);
				row++;
			}
			ltReturn.putI(agentsRows.get(s.getValue1()), col, resultMap.get(s).totalTime );
		}
		//Filling in the agent level and AgentCode
		for (String agent : agentsRows.keySet())
		{
			// Columns 0-23 hold talk seconds per hour of day, 24 the agent level, 25 the agent
			// code; hours with no talk are left unset.
			ltReturn.putI(agentsRows.get(agent), 24, obLa.getLivello(agent));
			ltReturn.putS(agentsRows.get(agent), 25, agent);
		}
		
		//Sorting for Agent's code
		ltReturn.sort( 25, true );
		
		return ltReturn;
	}
	
	/**
	 * Creates a List of AgentCallTime from a List<TakenCall>
	 * @return A List<AgentCallTime>
	 */
	protected List<AgentCallTime> calculateAgentsTalkTimePerHourList()
	{
		List<AgentCallTime> agentTalkTimePerHourList = new ArrayList<>();
		String sAgent ="";
		int talkTime=0,
				callDuration=0,
				secsToAccumulate=0,
				secondsToAccumulate=0,
				min=0,
				sec=0,
				hour=0,
				sTstart = 0;
		TakenCall tc;
		GregorianCalendar calStart = new GregorianCalendar();
		GregorianCalendar calEnd = new GregorianCalendar();
		
		for (int i=0; i<ltOK.size();i++)
		{
			tc = ltOK.get(i);
			sAgent = Str.s(tc.getAgent());
			
			//Talk time
			talkTime = tc.getCallLen();
			//Starting Timestamp
			sTstart = tc.getTstStart();
			
			// The hour is taken from the connect time (enter + wait) in the JVM default time zone,
			// not from the start timestamp.
			calStart.setTimeInMillis(((long) (tc.getTstEnter()+tc.getWaitLen()) *1000));
			hour = calStart.get(Calendar.HOUR_OF_DAY);
			min  = calStart.get(Calendar.MINUTE);
			sec  = calStart.get(Calendar.SECOND);

			//Calculating first differential 
			secsToAccumulate = calculateTimeDifferential(min,sec);
			
			//Checking if we have to span over more than a single hour
			do
			{
				//More than one hour?
				if ( talkTime > secsToAccumulate ) // Enough to fill more than this(indexed) hour
				{
					//Accumulate secsToAccumulate as full hour
					agentTalkTimePerHourList.add(AgentCallTime.build(sAgent, secsToAccumulate, hour));
					//Incrementing current hour
					hour++;
					//Next hour
					hour %= 24;
					//Clearing Talk Time
					talkTime -= secsToAccumulate;
					//new secsToAccumulate value
					secsToAccumulate = 3600;
				}
				else //Talk Time is not enough to fill the next hour
				{
					// A call with zero talk time still adds a record of 0 seconds, so its agent
					// gets a row.
					agentTalkTimePerHourList.add(AgentCallTime.build(sAgent, talkTime, hour));
					//Clearing Talk Time(this should be the last step in this cycle)
					talkTime = 0;
				}
			}
			while (talkTime > 0);
		}
		
		return agentTalkTimePerHourList;
	}
	
	/**
	 * Calculate a time differential
	 * @param min
	 * @param sec
	 * @return seconds left until the end of the hour
	 */
	private int calculateTimeDifferential(int min, int sec)
	{
		//One hour - calculated time
		return 3600 - (min*60+sec);
	}
	
}
