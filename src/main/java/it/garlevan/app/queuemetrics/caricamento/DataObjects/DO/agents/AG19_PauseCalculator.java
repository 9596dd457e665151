package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.DoubleStringKey;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds per-agent, per-pause-code statistics; setup must run before calcReport, otherwise the
 * maps and session list are null.
 */
public class AG19_PauseCalculator implements DOItem
{
	/**
	 * This Object contains information about an Agent Session pause
	 */
	static class AgentSessionPause
	{
		public String agent  = "";
		public String pauseCode = "";
		public String type = ""; //B = Billable | NB = Non Billable, followed by P = Payable | NP = Non Payable
		public int duration;

		public static AgentSessionPause build( String agent, String pauseCode, String type, int duration)
		{
			AgentSessionPause tra = new AgentSessionPause();
			tra.agent = agent;
			tra.pauseCode = pauseCode;
			tra.type = type;
			tra.duration = duration;
			return tra;
		}
		
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("AgentSessionPause{");
			sb.append("agent=").append(agent);
			sb.append(", pauseCode=").append(pauseCode);
			sb.append(", type=").append(type);
			sb.append(", pauseDuration=").append(duration);
			sb.append('}');
			return sb.toString();
		}
	}
	
	/**
	 * Structure which will keep pause codes to be calculated
	 * Maybe Lists are not the best data structure to keep data, however they are useful to stream through later on
	 */
	List<AgentSessionPause> sessionPauses = new ArrayList<>();
	
	LivelloAgenti obLa;

	/**
	 * Only the keys are used: a pause code present as a key counts as billable or payable.
	 */
	HashMap hmBillable;
	HashMap hmPayable;
	
	List<AgentSession> agentSessions;
	
	AgentOverlaps agentOverlaps;
	
	public final static int AGENT_LEVEL = 0;
	public final static int AGENT_CODE = 1;
	public final static int PAUSE_CODE = 2;
	public final static int PAUSE_TYPE = 3;
	public final static int PAUSE_TOTAL_TIME = 4;
	public final static int PAUSE_MIN = 5;
	public final static int PAUSE_MAX = 6;
	public final static int PAUSE_AVG = 7;
	public final static int NUMBER_OF_PAUSES = 8;
	public final static int TOT_SESSION_TIME_FOR_AGENT = 9;
	public final static int TOT_PAUSE_TIME_FOR_AGENT = 10;
	
	/**
	 * Setup method prepares the data correctly. The data will be fed into this class as:
	 * LTable: Full session data from other classes
	 * @param ltSession
	 * HashMap hmBillable: Hashmap with Billable Pauses
	 * HashMap hmPayable: Hashmap with Payable Pauses
	 */
	public void setup( LTable ltSession, LivelloAgenti obLa, HashMap hmBillable, HashMap hmPayable )
	{
		this.obLa = obLa;
		this.hmBillable = hmBillable;
		this.hmPayable = hmPayable;
	
		// createSessionPausesList reads hmBillable and hmPayable, so both must be assigned before
		// this call.
		this.createSessionPausesList(ltSession);
		// The session table must be an LtAgents, otherwise the cast throws ClassCastException.
		this.agentSessions = ((LtAgents)ltSession).getArrayList();
	}
	
	/**
	 * Creates a List of Pauses to be elaborated by the calcReport method
	 * @param ltSession
	 */
	private void createSessionPausesList(LTable ltSession)
	{
		for( int i=0; i<ltSession.numRows(); i++ )
		{
			String agent = ltSession.getS(i,0);
			// Column 9 of each session row is expected to hold a Pauses object or null; rows with
			// null add no pauses.
			Pauses ap = (Pauses) ltSession.getObject(i,9);
			if( ap != null )
			{
				for( AgentPause p : ap.getPauseList() )
				{
					// Builds one of four codes: BP, BNP, NBP or NBNP.
					String pausType = "";
					//Billable or Not-Billable
					if (this.hmBillable.containsKey(p.getPauseCode()))
						pausType += "B";
					else
						pausType += "NB";
					//Payable of Not-Payable
					if (this.hmPayable.containsKey(p.getPauseCode()))
						pausType += "P";
					else
						pausType += "NP";
					
					// Creates a new SessionPause object and adds it to the List
					AgentSessionPause tra = AgentSessionPause.build(agent, p.getPauseCode(), pausType, p.getDuration());
					sessionPauses.add(tra);
				}
			}
		}
	}
	
	/**
	 * Calcs an 11 column table with pause statistics per agent and pause code, plus session and pause totals
	 */
	@Override
	public LTable calcReport()
	{
		LTable ltReport = new LTable();
		FMR fmr = new SingleFMR<AgentSessionPause,DoubleStringKey,PauseTrackerAccumulator>()
		{
			
			@Override
			protected DoubleStringKey getKey(AgentSessionPause v)
			{
				String agent = v.agent,
							 pause = v.pauseCode;
				// A null pause code is grouped under the empty string, so it shares a row with
				// pauses whose code is already empty.
				if (pause == null)
					pause = "";
				
				return new DoubleStringKey(agent,pause);
			}
			
			@Override
			protected PauseTrackerAccumulator getAccumulator(AgentSessionPause v)
			{
				//Creates a new PauseTrackerAccumulator
				return new PauseTrackerAccumulator();
			}
			
		};
		
		//Calculates the PauseTrackerAccumulator objects for each Agent and each pause Type
		fmr.processAll(sessionPauses);
		//Gets the resulting Map
		Map<DoubleStringKey,PauseTrackerAccumulator> resultMap = fmr.getResults();
		
		//Gets information about each agent (including total session time and total pause time);
		Map<String, AgentSessionStats> agentInformation = x(agentSessions);
		
		//creates the Report from the Accumulator
		for ( DoubleStringKey pause : resultMap.keySet() )
		{
			String agent = pause.getValue1();
			String pauseCode = pause.getValue2();
			int i = ltReport.numRows();
			
			int level = obLa.getLivello(agent);
			
			PauseTrackerAccumulator pt = resultMap.get(pause);
			
			// Every agent with a pause must also appear in agentSessions; otherwise the whole
			// report fails with IllegalArgumentException.
			AgentSessionStats ags = agentInformation.get(agent);
				if(ags == null)
					throw new IllegalArgumentException("Agent not found in agentInformation for AgentPause:"+agent);
			
			ltReport.putI( i, AGENT_LEVEL, level );
			ltReport.putS( i, AGENT_CODE, agent );
			ltReport.putS( i, PAUSE_CODE, pauseCode );
			ltReport.putS( i, PAUSE_TYPE, pt.type );
			ltReport.putI( i, PAUSE_TOTAL_TIME, pt.totalTime );
			ltReport.putI( i, PAUSE_MIN, pt.min );
			ltReport.putI( i, PAUSE_MAX, pt.max );
			ltReport.putI( i, PAUSE_AVG, pt.avg );
			ltReport.putI( i, NUMBER_OF_PAUSES, pt.nOfPauses);
			
			ltReport.putI( i, TOT_SESSION_TIME_FOR_AGENT, ags.totSessionTime );
			ltReport.putI( i, TOT_PAUSE_TIME_FOR_AGENT, ags.totPauseTime );

		}
		
		//Sorting the table for Pause Code alphabetically
		ltReport.sort(PAUSE_CODE, true);
		//Sorting the table for Agent Code alphabetically
		ltReport.sort(AGENT_CODE, true);
		
		return ltReport;
	}
	
	/**
	 * Support method to get information about each one of the Agent Sessions (including total session time and overall total pause time)
	 * @return a Map<String agentCode, (totSessionaTime, totPauseTime)> of each agent
	 */
	public Map<String, AgentSessionStats> x(List<AgentSession> agents)
	{
		Map<String, AgentSessionStats> result = new HashMap<String, AgentSessionStats>();
		
		agents.stream().forEach(v -> {
			String agent = v.getAgent();
			
			if (result.containsKey(agent))
			{
				AgentSessionStats ags = result.get(agent);
				ags.totSessionTime += (v.getTstEnd() - v.getTstStart());
				ags.totPauseTime += v.getSecPauses();
			}
			else
			{
				AgentSessionStats ags = new AgentSessionStats();
				ags.agentCode = v.getAgent();
				ags.totSessionTime = (v.getTstEnd() - v.getTstStart());
				ags.totPauseTime = v.getSecPauses();
				
				result.put(agent, ags);
			}
		});
		
		return result;
	}
	
	/**
	 * Class which will be used to track pause statistics aggregated per each Agent and pause code
	 * Implements the Accumulator interface
	 */
	static class PauseTrackerAccumulator implements Accumulator<DoubleStringKey,AgentSessionPause>
	{
		int avg = 0;
		int max = 0;
		/**
		 * Starts at Integer.MAX_VALUE so the first reduce always replaces it; an accumulator
		 * exists only after at least one reduce, so the report never shows this start value.
		 */
		int min = Integer.MAX_VALUE;
		int totalTime = 0;
		int nOfPauses = 0;
		String type = "";
		
		@Override
		public void reduce(DoubleStringKey key, AgentSessionPause value)
		{
			nOfPauses++;
			totalTime += value.duration;
			checkMax(value.duration);
			checkMin(value.duration);
			updateAvg(value.duration);
			// Keeps the last type seen; all pauses with one code get the same type, since the type
			// depends only on the code.
			type = value.type;
		}
		
		@Override
		public void consolidate(DoubleStringKey key){}
		
		@Override
		public String toString()
		{
			return "pauseTrackerAccumulator{ avg= "+avg+" - min= "+min+" - max = "+max+" - N of Pauses= "+nOfPauses+" - type= "+type+"}";
		}
		
		private void checkMax(int value)
		{
			if (value > max)
				max = value;
		}
		
		private void checkMin(int value)
		{
			if (value < min)
				min = value;
		}
		
		private void updateAvg(int value)
		{
			// Integer average, truncated: durations 10 and 15 give 12.
			if ( nOfPauses != 0 )
				avg = totalTime / nOfPauses;
		}
		
	}
	
	/**
	 * Support class to keep information about each Agent's Session(s) and PauseTime(s)
	 */
	protected static class AgentSessionStats
	{
		String agentCode = "";
		int totSessionTime = 0;
		int totPauseTime = 0;
		
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("AgentSessionStats{");
			sb.append("agentCode='").append(agentCode).append('\'');
			sb.append(", totSessionTime=").append(totSessionTime);
			sb.append(", totPauseTime=").append(totPauseTime);
			sb.append('}');
			return sb.toString();
		}
	}
}
