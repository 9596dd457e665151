package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.CompositeKey;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accumulator for AG13 and similar reports. All the basic stuff is calculated
 * from here, knowing that derived classes can add more specific values.
 * 
 *
 * @param <T> the CompositeKey type 
 */
public class AccAG13Base <T extends CompositeKey> implements Accumulator<T, InfoRecord>{

	/**
	 * Column layout of the output row; subclasses put their own columns after LAST_COL.
	 */
	public static final int 	KEYVAL_COL 					= 0;
	public static final int 	TAKEN_WAIT_COL			 	= 1; 
	public static final int 	TALK_COL					= 2;
	public static final int 	IDLE_COL					= 3;
	public static final int 	FREE_COL					= 4;
	public static final int 	PRESENCE_COL				= 5;
	public static final int 	PAUSENUM_COL				= 6;
	public static final int 	BILLABLE_COL				= 7;
	public static final int 	NOTBILLABLE_COL				= 8;
	public static final int 	TOTALWAITTIME_COL			= 9;
	public static final int 	TOTALPAUSETIME_COL			= 10;
	public static final int 	SALES_COL					= 11;
	public static final int 	SALESPH_COL					= 12;
	public static final int 	QCONTACTS_COL				= 13;
	public static final int 	QCONTACTSPH_COL				= 14;
	public static final int 	CONTACTS_COL				= 15;
	public static final int 	CONTACTSPH_COL				= 16;
	public static final int 	TAKENCALLS_COL				= 17;
	public static final int 	LOSTCALLS_COL				= 18;
	public static final int 	TOTALCALLS_COL				= 19;
	public static final int 	LOST_WAIT_COL				= 20;
	public static final int 	CONV_COL					= 21;
	public static final int 	QCONV_COL					= 22;
	public static final int 	FTRGOAL_COL					= 23;
	public static final int 	FEATURES_COL				= 24;
	public static final int 	AVERAGE_COL					= 25;
	public static final int 	LOST_ATT_COL				= 26;
	public static final int 	LAST_COL					= 26; // Last non-subclass-added column
	
	// Various counters
	private int takenWaitTime;
	private int talkTime;
	private int idle;
	private int free;
	private int presence;
	private int pauseNum;
	private int billable;
	private int notBillable;
	private int totWaitTime;
	private int totPauseTime;
	private int sales;
	private double salesPH;
	
	private int qContacts;
	private double qContactsPH;
	private int contacts;
	private double contactsPH;
	private int takenCalls;
	private int lostCalls;
	private int calls;
	private int lostWaitTime;
	private double conv;
	private double qConv;
	private int ftrGoal;
	private int features;
	private int average;
	private int failedAttempts;
	
	// Helpers
	private Map<String,String> hmCallOutcomes;
	private Map<String,AgentSessionInfoCalcHelper.AgentInfoContainer> hmAgentInfo;
	private Set<String> setFtrGoal;

	
	// Agents we saw during this round
	private final Set<String> agentCodes = new HashSet<String>();
	
	
	/**
	 * Sets the call outcome table
	 * @param _hmCallOutcomes
	 */
	public void setCallOutcomesInfo( Map<String,String> _hmCallOutcomes ){
		hmCallOutcomes = _hmCallOutcomes;
	}
	
	/**
	 * Sets the feature table
	 * @param _setFtrGoal
	 */
	public void setFeaturesInfo( Set<String> _setFtrGoal ){
		setFtrGoal = _setFtrGoal;
	}

	/**
	 * Update the contents of the agent session information
	 * @param agInfo
	 */
	public void setAgentInfo( Map<String,AgentSessionInfoCalcHelper.AgentInfoContainer> agInfo ){
		hmAgentInfo = agInfo;
	}

	/**
	 * Get the container with the agent session information
	 */
	protected Map<String,AgentSessionInfoCalcHelper.AgentInfoContainer> getAgentInfo(){
		return hmAgentInfo;
	}

	/**
	 * Get the list of agents as seen so far
	 */
	protected Set<String> getAgentCodes() {
		return this.agentCodes;
	}
	
	/**
	 * Get the number of taken calls consolidated so far
	 */
	protected int getTakenCalls() {
		return this.takenCalls;
	}
	
	
	/**
	 * Add v fields to this accumulator
	 */
	public void reduce(T k, InfoRecord v) {
		// Check what kind of call this is
		if(v instanceof TakenCall){
			TakenCall tc = (TakenCall)v;
			// A taken call adds its talk and wait length and is classified through the outcome
			// table; for example an outcome of sale type adds 1 to sales.
			takenCalls++;
			talkTime += tc.getCallLen();
			takenWaitTime += tc.getWaitLen();

			// Is this a sale?
			String t = OutcomesCalcHelper.outcomeToType(hmCallOutcomes, tc.getComplCode());
			int isSale = OutcomesCalcHelper.isSale(t)?1:0;

			int isQContact = OutcomesCalcHelper.isQualifiedContact(t)?1:0;
			int isContact = OutcomesCalcHelper.isContact(t)?1:0;

			
			sales += isSale;
			qContacts += isQContact;
			contacts += isContact;
			
			// Agents of taken calls are recorded even when empty, while lost calls only record a
			// non-empty agent.
			String agentCode = Str.s(tc.getAgent());
			agentCodes.add(agentCode);

			// update the count of lost attempts
			this.updateFailedAttempts(tc.getListOfLostAttempts());
			
		} else if (v instanceof LostCall){
			LostCall lc = (LostCall)v;
			lostCalls++;
			lostWaitTime += lc.getWaitLen();
			
			String agentCode = Str.s(lc.getAgent());
			if(!agentCode.isEmpty()){
				agentCodes.add(agentCode);
			}
			
			// update the count of lost attempts
			this.updateFailedAttempts(lc.getListOfLostAttempts());
		}
		
		// Check for features
		int ftrCount = countGoalFeatures(v);
		ftrGoal += ftrCount;
		// Goal features and plain features are counted apart: 5 features of which 2 are goals give
		// ftrGoal +2 and features +3.
		features += (v.getFeatures().size() - ftrCount);
		
		// This is the total count here
		calls++;
	}
	
	/**
	 * update the total list of failed attempts
	 * @param attempts
	 */
	public void updateFailedAttempts(List<AttemptEvent> attempts){
		this.failedAttempts += attempts.size();
	}

	/**
	 * Calculates metrics now that we're done.
	 */
	public void consolidate(T k) {

		// Consolidate the extra values here from the session
		consolidateAgentSessionValues();
		
		// Consolidate values that depend on the consolidated agent session info
		consolidateAgentSessionDependentValues();

		// Set transient values
		if(takenCalls != 0){
			average = (int)((float)talkTime / (float)takenCalls);
		}
		
		if(contacts != 0){
			conv = ((float)sales / (float)contacts);
		}
		
		if(qContacts != 0){
			qConv = ((float)sales / (float)qContacts);
		}
	}

	
	/**
	 * Format the output
	 */
	public LTable getAsLTable(LTable sink, T k, AccAG13Base cumulative) {
		// Check if we have the cumulative value and, if yes, if we need to update
		if(countRatiometricValues(cumulative)){
			// Values scaled from the cumulative one, so the dependent values are recalculated
			consolidateAgentSessionDependentValues();
		}
		
		// Create a new row in the output
		int row = sink.numRows();

		sink.putI(row, TAKEN_WAIT_COL		, takenWaitTime 	);
		sink.putI(row, TALK_COL				, talkTime			);
		sink.putI(row, IDLE_COL				, idle				);	
		sink.putI(row, FREE_COL				, free	 			);
		sink.putI(row, PRESENCE_COL			, presence			);
		sink.putI(row, PAUSENUM_COL			, pauseNum			);
		sink.putI(row, BILLABLE_COL			, billable			);
		sink.putI(row, NOTBILLABLE_COL		, notBillable		);
		// Now just add the other values, here, as well
		sink.putI(row, TOTALWAITTIME_COL	, totWaitTime 		);
		sink.putI(row, TOTALPAUSETIME_COL	, totPauseTime		);
		sink.putI(row, SALES_COL			, sales		 		);
		sink.putS(row, SALESPH_COL			, "" + salesPH		);
		sink.putI(row, QCONTACTS_COL		, qContacts 		);
		sink.putS(row, QCONTACTSPH_COL		, "" + qContactsPH	);
		sink.putI(row, CONTACTS_COL			, contacts	 		);
		sink.putS(row, CONTACTSPH_COL		, "" + contactsPH	); 
		sink.putI(row, TAKENCALLS_COL		, takenCalls		);
		sink.putI(row, LOSTCALLS_COL		, lostCalls	 		);
		sink.putI(row, TOTALCALLS_COL		, calls				);
		sink.putI(row, LOST_WAIT_COL		, lostWaitTime		);
		sink.putS(row, CONV_COL			 	, "" + conv			);
		sink.putS(row, QCONV_COL		 	, "" + qConv		);

		sink.putI(row, FTRGOAL_COL			, ftrGoal 			);	
		sink.putI(row, FEATURES_COL		 	, features			);
		sink.putI(row, AVERAGE_COL			, average	 		);
		sink.putI(row, LOST_ATT_COL 		, failedAttempts);

		
		return sink;
	}

	/**
	 * Count the number of goal features in a call
	 * @param v
	 */
    private int countGoalFeatures(InfoRecord v) {
		int counter = 0;
		for( String s : v.getFeatures().keySet() ){
			if(setFtrGoal.contains(s))
				counter ++;
		}
		return counter;
	}

    /**
     * Perform a sanity check on the relationship between talktime, 
     * idletime and various other ratiometric values and, if necessary
     * recalculate them from the cumulative values, scaled by the ratio
     * of our talk time to the cumulative talk time.
     * 
     * @param cumulative the cumulative value for this column
     * @return true if the values were recalculated
     */
	private boolean countRatiometricValues(AccAG13Base cumulative) {
		if(cumulative==null)
			return false;
		
    	float ratio = 1.0f;
    	// With no cumulative talk time the ratio stays 1 and nothing is scaled.
    	if(cumulative.talkTime!=0){
    		ratio = (float)talkTime/(float)cumulative.talkTime;
    	}
    	
    	// Count if there is an actual ratio to correct
    	if(ratio!=1.0f){
    		this.idle 			= (int)(cumulative.idle			* ratio);
    		this.free 			= (int)(cumulative.free			* ratio);
    		this.presence 		= (int)(cumulative.presence		* ratio);
    		this.pauseNum 		= (int)(cumulative.pauseNum		* ratio);
    		this.billable 		= (int)(cumulative.billable		* ratio);
    		this.notBillable 	= (int)(cumulative.notBillable	* ratio);
    		this.totWaitTime 	= (int)(cumulative.totWaitTime	* ratio);
    		// Pause time is rebuilt from the scaled parts instead of being scaled on its own.
    		this.totPauseTime	= this.billable + this.notBillable;
    		return true;
    	} else {
    		// ratio is one so nothing to correct
    		return false;
    	}
	}
	
	/**
	 * Process values that need to be consolidated after we do have
	 * per-agent session informations here (not in TakenCall etc.)
	 *
	 */
	private void consolidateAgentSessionDependentValues() {
		// Per-hour values are computed on presence net of non-billable pauses
		int netPresence = this.presence - this.notBillable;
		
		// With zero net presence the per-hour values keep their previous value.
		if(netPresence!=0){
			salesPH = sales / (netPresence / 3600.0f);
			qContactsPH = qContacts  / (netPresence / 3600.0f);
			contactsPH = contacts / (netPresence / 3600.0f);
		}
		
	}
	
	/**
	 * Process values that need to be totalled after we have 
	 * all the agent session info we need
	 * 
	 */
	private void consolidateAgentSessionValues() {
		// Reset first so calling consolidate again does not add the same sessions twice.
		presence		= 0;
		billable		= 0;
		notBillable		= 0;
		pauseNum		= 0;
		
		for(String agentCode: this.agentCodes){
			// Agents with no session info add nothing; hmAgentInfo must have been set before
			// consolidate.
			if(hmAgentInfo.containsKey(agentCode)){
				// We have per-agent session info
				AgentSessionInfoCalcHelper.AgentInfoContainer aic = hmAgentInfo.get(agentCode);
				presence	+= aic.secPresence;
				billable	+= aic.netBillableTime;
				notBillable	+= aic.netNonBillableTime;
				pauseNum	+= aic.nPause;
				// Reconsolidate those
				totPauseTime 	= billable + notBillable;
				idle = presence - totPauseTime - talkTime;
				totWaitTime		= lostWaitTime + takenWaitTime;
				free = presence - totPauseTime - talkTime - totWaitTime;
			}
		}
	}
}
