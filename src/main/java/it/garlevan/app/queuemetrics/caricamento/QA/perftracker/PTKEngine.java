package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper.AgentInfoContainer;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.QA.QAQueryBuilder;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Performance Tracker Engine entry point
 */
public class PTKEngine {

	/**
	 * Row and column indexes into the custom-rule table: the yellow band is row 0 and the red band
	 * is row 1, each row holding its minimum value in column 0 and its maximum in column 1.
	 */
	public static final int	CUSTOM_RULE_Y_ROW = 0;
	public static final int	CUSTOM_RULE_R_ROW = 1;
	public static final int	CUSTOM_RULE_MIN_VAL_COL = 0;
	public static final int	CUSTOM_RULE_MAX_VAL_COL = 1;
	
	private	int					minScore				= 0;
	private	int					minCalls				= 0;
	private	int					minDaysInGroup			= 0;
	private	LTable				ltCalls 				= new LTable();
	private	LTable				ltRuleContributionDetailList = new LTable();
	private	LTable				ltDeletedAgents		    = new LTable();
	private	Connection			conn					= null;
	private Date				dtStartPeriod 			= new Date();
	private Date				dtEndPeriod 			= new Date();
	private final QAQueryBuilder QAQ 					= new QAQueryBuilder();
	private Map					hmCallStatus			= new HashMap();
	private final Map 			hmAgentsSessionTime  			= new HashMap();
	private final Map 			hmAgentsSessionNetNotBillableTime  = new HashMap();
	private ArrayList<PTKRuleOperatorContainer> arRuleOperators			= new ArrayList<PTKRuleOperatorContainer>();
	private final PTKAgentsResultsContainer results 	= new PTKAgentsResultsContainer();
	
	/**
	 * Initialize the PTK Engine
	 * 
	 * @param conn	The database connection
	 * @param ltCalls		An ltable containing the phone call for the selected agents and filters
	 * @param ltAgents
	 * @param hmCallStatus
	 * @param ltSessions
	 * @param minDaysInGroup 	Minimum number of days in the same group that an agent must have in order to be evaluated
	 * @param qaFormId Form to be used for the QA
	 * @throws TechException
	 */
	public void init( Connection conn, LTable ltCalls, LTable ltAgents, Map hmCallStatus, LTable ltSessions, int minScore, int minCalls, String startPeriod, String endPeriod, int minDaysInGroup, String queueFilter, int qaFormId, LTable ltRules ) throws TechException {
		this.minScore = minScore;
		this.minCalls = minCalls;
		this.minDaysInGroup = minDaysInGroup;
		this.ltCalls = ltCalls;
		this.conn = conn;
		// Both period bounds must use the "yyyy-MM-dd HH:mm:ss" format, because they feed the QA
		// query period and the report header.
		this.dtStartPeriod = U.stringToDate(startPeriod, "yyyy-MM-dd HH:mm:ss");
		this.dtEndPeriod = U.stringToDate(endPeriod, "yyyy-MM-dd HH:mm:ss");
		this.hmCallStatus = hmCallStatus;
		// Session totals are built before the QA items and rules, and they only depend on the
		// tables passed in here.
		this.poulateAgentsSessionTimeHash(ltCalls, ltAgents, ltSessions);
		
		// The queue filter is a "|"-separated list, for example "q1|q2" adds two queues to the QA
		// query.
		this.initializeQARelatedItems(queueFilter, qaFormId);
		// Disabled rules are dropped here, unless the table holds exactly one rule.
		this.initializeRulesOperators(ltRules);
	}
	
	/**
	 * Builds a five-row, two-column table: a translated label in column 0 and its value in column
	 * 1, with dates formatted by the localised "dateformat_complete" pattern.
	 */
	public LTable getReportHeader( LDecoder ld, String queueList, String qaScoreRule, String formName ) {
		LTable ltRet = new LTable();
		ltRet.putS(0, 0, ld.k("qa_perftrack_queues") + ":");
		ltRet.putS(0, 1, queueList);			
		ltRet.putS(1, 0, ld.k("qa_perftrack_fromdate") + ":");
		ltRet.putS(1, 1, U.gtData(ld.k("dateformat_complete"), dtStartPeriod));
		ltRet.putS(2, 0, ld.k("qa_perftrack_todate") + ":");
		ltRet.putS(2, 1, U.gtData(ld.k("dateformat_complete"), dtEndPeriod));
		ltRet.putS(3, 0, ld.k("qa_perftrack_scorerule") + ":");
		ltRet.putS(3, 1, qaScoreRule);
		ltRet.putS(4, 0, ld.k("qa_perftrack_qaform") + ":");
		ltRet.putS(4, 1, formName);
		return ltRet;
	}

	/**
	 * Run the PTK Engine aggregated by agent
	 * @return	LTable	The report result, aggregated by agent
	 * @throws	TechException if something goes wrong :D
	 */
	public LTable runAggregated() throws TechException {
		
		// First of all, populate the container with the info that we have in the LTable
		this.populateResultContainer();
		
		// Then, clear the hash map of agents who have a number of days spent in the group
		// lower than a threshold
		ltDeletedAgents = this.results.removeAgentsWithMinDaysInGroup(conn, this.dtEndPeriod, this.minDaysInGroup);
		
		// Then, clear the hash map of agents who had not many calls 
		ltDeletedAgents.concat(this.results.removeAgentsWithNoMoreCallsThan(this.minCalls));
		
		// Now, count the statistics on calls
		this.results.countAggregatedCallsDependentStatistics(ltCalls, hmCallStatus, hmAgentsSessionTime, hmAgentsSessionNetNotBillableTime);
		
		// QA Statistics for aggregate view
		this.results.countAggregatedQADependentStatistics(QAQ);
		
		// Now, count the scores given to each call
		this.results.countAggregatedScores(arRuleOperators);
		
		// Then, clear the hash map of agents who do not have the minimum score required for aggregation
		ltDeletedAgents.concat(this.results.removeAgentsWithScoreLessThan(this.minScore));
		
		// Flatten into an LTable and return!
		return this.results.aggregatedToLTable(arRuleOperators);
	}

	/**
	 * Run the PTK Engine detailed by call
	 * @param	minRuleContribution
	 * @return	LTable	The report result, detailed by call
	 * @throws	TechException if something goes wrong :D
	 */
	public LTable runDetails( int minRuleContribution ) throws TechException {
		// First of all, populate the container with the info that we have in the LTable
		this.populateResultContainer();
		
		// Then, clear the hash map of agents who have a number of days spent in the group
		// lower than a threshold
		ltDeletedAgents = this.results.removeAgentsWithMinDaysInGroup(conn, this.dtEndPeriod, this.minDaysInGroup);
		
		// Then, clear the hash map of agents who had not many calls 
		ltDeletedAgents.concat(this.results.removeAgentsWithNoMoreCallsThan(this.minCalls));
		
		// Now, count the statistics on calls
		this.results.countDetailsCallsDependentStatistics(ltCalls, hmCallStatus, hmAgentsSessionTime, hmAgentsSessionNetNotBillableTime);
		results.countDetailsQADependentStatistics(QAQ);
		
		// Then, apply the rules to calculate the score of each call
		this.results.countDetailsScores(arRuleOperators);
		
		// Get the list of the rules to show in details
		ltRuleContributionDetailList = this.results.getDetailsMatchRuleList(arRuleOperators);
		
		// Then, clear the hash map of the call details which had not enough contributions from rule score
		this.results.filterCallsDetailsByRuleContribution(minRuleContribution);
		
		// Flatten to LTable and return
		return this.results.detailsToLTable(ltCalls, arRuleOperators);
	}

	
	/**
	 * Run the PTK Engine to find out results only in the min and max percentiles defined by the user in the
	 * custom rule.  
	 * @return An LTable with one row per band, each holding the low and high rule delimiter
	 * @throws TechException 
	 */
	public LTable calculateCustomRule(int lowBandPct, int highBandPct) throws TechException {
		// The result holds the row from the low cut first, then the row from the high cut, so the
		// row order matches the two arguments.
		LTable ltReturn = new LTable();
		
		// Populate the response container
		this.populateResultContainer();
		
		// Evaluate everything with details on calls
		this.results.countDetailsCallsDependentStatistics(ltCalls, hmCallStatus, hmAgentsSessionTime, hmAgentsSessionNetNotBillableTime);
		results.countDetailsQADependentStatistics(QAQ);
		
		// Get the first rule operator
		PTKRuleOperatorContainer rule = arRuleOperators.get(0);
		
		// Flatten to LTable
		LTable ltFlat = this.results.flattenize(rule);
		
		// Get the values at the desired percentile cuts
		ltReturn.concat(this.evaluateFlattenedResults(ltFlat, lowBandPct));
		// Each call appends its own row, and an empty flattened table adds no row, so the result
		// can have fewer than two rows.
		ltReturn.concat(this.evaluateFlattenedResults(ltFlat, highBandPct));
        
		// Return
		return ltReturn;
	}

	/**
	 * This table is only filled by runDetails, and before that it is empty.
	 */
	public LTable getDetailsMatchRuleList() {
		return this.ltRuleContributionDetailList;
	}

	/**
	 * This table is only filled after runAggregated or runDetails has run.
	 */
	public LTable getDeletedAgentList() {
		return this.ltDeletedAgents;
	}

	public int getNumCallsEvaluated() {
		return this.results.getNumCallsEvaluated();
	}
	
	/**
	 * Populate the results container with calls for every agent code
	 */
	private void populateResultContainer() {
		// Column 6 of the calls table is the agent code and column 0 is the call code, and the row
		// index is kept as a back-reference into ltCalls.
		for (int i=0; i<ltCalls.numRows(); i++) {
			
			String agentCode = ltCalls.getS(i, 6);
			String phoneCode = ltCalls.getS(i, 0);
			results.addAgentsResults(agentCode, phoneCode, i);
		}
	}

	/**
	 * Check useful information from agent sessions and store them into hashMaps
	 * for future use
	 * 
	 * @param ltCallIds
	 * @param ltAgentsHelper
	 * @param ltSessions
	 */
	private void poulateAgentsSessionTimeHash(LTable ltCallIds, LTable ltAgentsHelper, LTable ltSessions) {
		// Scroll sessions
		for (int i=0; i<ltAgentsHelper.numRows(); i++) {
			String agentCode = ltAgentsHelper.getS(i, 0);
			// Column 2 minus column 1 of the agent row; for example 3600 - 600 gives 3000. Rows
			// with the same agent code are summed.
			int sessionTime = ltAgentsHelper.getI(i, 2) - ltAgentsHelper.getI(i, 1);
			// Check if already here
			if (this.hmAgentsSessionTime.containsKey(agentCode)) {
				// The map values are always Integer, because both put calls below store ints.
				Integer tot = ((Integer) this.hmAgentsSessionTime.get(agentCode)).intValue();
				tot += sessionTime;
				this.hmAgentsSessionTime.put(agentCode, tot);
			}
			else {
				this.hmAgentsSessionTime.put(agentCode, sessionTime);
			}
		}
		
		AgentSessionInfoCalcHelper ltAgent = new AgentSessionInfoCalcHelper();
		ltAgent.init(ltCallIds, ltAgentsHelper, new LivelloAgenti(), ltSessions);
		Iterator<String> agentCodes = ltAgent.getAgentCodes().iterator();
		
	    // The net non-billable time comes from the helper, so only agents the helper reports get
	    // an entry in this map.
	    for (Iterator iterator = agentCodes; iterator.hasNext(); ) {
	        final String agentCode = (String) iterator.next();
	        AgentInfoContainer agentInfo = ltAgent.getAgentInfo(agentCode);
	        
			this.hmAgentsSessionNetNotBillableTime.put(agentCode, agentInfo.netNonBillableTime);
	    }
	}

	private void initializeQARelatedItems(String queueList, int formId) throws TechException {
		// Create and configures a QAQuery
		QAQ.setConnection(conn);
		ArrayList queues = U.split(queueList, "|");
		for (int i=0; i<queues.size(); i++) {
			QAQ.addQueue((String) queues.get(i));
		}
		// Both the QA query period and the report dates come from the same start and end dates.
		QAQ.setPeriod(this.dtStartPeriod, this.dtEndPeriod, 1);
		QAQ.loadForm(formId);
	}
	
	/**
	 * Initialize the rule operators with the ones in the context item table
	 * @param ltRules
	 * @throws TechException 
	 */
	private void initializeRulesOperators(LTable ltRules) throws TechException {
		this.arRuleOperators = new ArrayList<PTKRuleOperatorContainer>();
		// With a single rule it is always applied, even when its enabled flag (column 4) is 0.
		boolean onlyOne = (ltRules.numRows() == 1) ? true: false;
		for (int i=0; i<ltRules.numRows(); i++) {
			// Column layout of a rule row: 1 code, 2 averaged flag, 3 display name, 4 enabled, 5/6
			// yellow expression and score, 7/8 red expression and score.
			boolean enabled = (ltRules.getI(i, 4) != 0) ? true : false; 
			if (enabled || onlyOne) {
				String ruleCode = ltRules.getS(i, 1);
				String ruleIntName = ltRules.getS(i, 3);
				String yellowRule = ltRules.getS(i, 5);
				int yellowRuleScore = ltRules.getI(i, 6);
				String redRule = ltRules.getS(i, 7);
				int redRuleScore = ltRules.getI(i, 8);
				boolean isAveragedRule = (ltRules.getI(i, 2) != 0) ? true : false;
				PTKRuleOperatorContainer ro = new PTKRuleOperatorContainer(yellowRule, yellowRuleScore, redRule, redRuleScore, ruleCode, ruleIntName, isAveragedRule);
				arRuleOperators.add(ro);
			}
		}
	}

	/**
	 * Retrieves a List where there is only a minimum value and a maximum value, that are
	 * to be used for evaluation of the calls into the percentile range
	 * @param ltFlat
	 * @param cutPoint
	 * @return
	 */
	private LTable evaluateFlattenedResults(LTable ltFlat, int cutPoint) {
		LTable ltReturnThresholds = new LTable();
		
		// Get the middle point in order to start scoring from there: 3, 4, 5 --> central point is "1" (second value of the list)
		int numRows = ltFlat.numRows();
		if (numRows == 0) {
			return ltReturnThresholds;
		}
		
		// Integer division: 5 rows gives middle row 2, and 4 rows also gives 2.
		int middleRow = numRows/2;
		
		// Then, divide the cutPoint by two, as we take off it only for half of the values
		int realPct = (cutPoint/2);
		
		// Then, calculate how many values should be taken into consideration up
		int startRow = middleRow - (numRows*realPct/100);
		int endRow = middleRow + (numRows*realPct/100);
		startRow = (startRow < 0) ? 0 : startRow;
		// endRow is clamped to numRows - 1, the last row.
		endRow = (endRow > numRows - 1) ? numRows - 1 : endRow;
		
		ltReturnThresholds.putS(0, 0, ltFlat.getS(startRow, 0));
		ltReturnThresholds.putS(0, 1, ltFlat.getS(endRow, 0));
		return ltReturnThresholds;
	}

}
