/*
 * Totals call records per string key into taken, lost and IVR counters. It also tracks sales,
 * contacts and qualified contacts, classified through the call outcome table. The expected order
 * is setCallOutcomesInfo, then reduce for every record, then consolidate to derive the conversion
 * ratios, then getAsLTable to append one output row. getAsLTable also uses a cumulative
 * accumulator to work out feature conversion.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;

public class AccOU07 implements Accumulator<StringKey, InfoRecord>{
	
	/**
	 * Column indices of the output row, running from 0 to 14.
	 */
	public static final int 	KEYVAL_COL 					= 0;
	public static final int 	TOTALCALL_COL			 	= 1; 
	public static final int 	TAKENCALL_COL				= 2;
	public static final int 	TALKTIME_COL				= 3;
	public static final int 	WAITTIME_COL				= 4;
	public static final int 	CONTACTS_COL				= 5;
	public static final int 	QCONTACTS_COL				= 6;
	public static final int 	SALES_COL					= 7;
	public static final int 	CONV_COL					= 8;
	public static final int 	QCONV_COL					= 9;
	public static final int 	FEATURE_CONV_COL			= 10;
	public static final int 	LOSTCALL_COL				= 11;
	public static final int 	LOSTWAITTIME_COL			= 12;
	public static final int 	IVRCALL_COL					= 13;
	public static final int 	IVRWAITTIME_COL				= 14;
	
	
	
	/**
	 * For non-null records, totalCalls ends up equal to takenCalls + lostCalls + ivrCalls, because
	 * every record falls into exactly one branch of reduce.
	 */
	private int totalCalls;
	private int takenCalls; 
	private int talkTime; 
	private int takenWaitTime; 
	private int contacts;
	private int qContacts;
	private int sales; 
	private double conv;
	private double qConv;
	private int ftrConv;
	private int lostCalls; 
	private int lostWaitTime;
	private int ivrCalls;
	private int ivrWaitTime;

	// Helpers
	private Map<String,String> hmCallOutcomes;



	/**
	 * Sets the call outcome table
	 * @param _hmCallOutcomes
	 */
	public void setCallOutcomesInfo( Map<String,String> _hmCallOutcomes ){
		hmCallOutcomes = _hmCallOutcomes;
	}
	
	

	@Override
	public void reduce(StringKey k, InfoRecord v) {
		// The record is counted before its type is checked, so every record, null included, adds
		// to the total.
		totalCalls++;
		// Check what kind of call this is
		if(v instanceof TakenCall){
			TakenCall tc = (TakenCall)v;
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
		} else if (v instanceof LostCall){
			LostCall lc = (LostCall)v;
			lostCalls++;
			lostWaitTime += lc.getWaitLen();
		} else if( v instanceof InfoRecord ){
			InfoRecord ivr = v;
			ivrCalls ++;
			ivrWaitTime += ivr.ivrWait();
		}
	}

	@Override
	public void consolidate(StringKey k) {
		// For example, 3 sales over 12 contacts gives 0.25. With zero contacts, conv keeps its
		// previous value, which starts at 0.0.
		if(contacts != 0){
			conv = ((float)sales / (float)contacts);
		}
		
		if(qContacts != 0){
			qConv = ((float)sales / (float)qContacts);
		}		
	}

	/**
	 * Run consolidate first, or the conversion columns show stale values. cumulative may be null,
	 * in which case ftrConv is left unchanged.
	 */
	public LTable getAsLTable(LTable sink, StringKey k, AccOU07 cumulative) {
		// Update feature conversion value
		countFeatureConversion(cumulative);
		
		// Create a new row in the output
		int row = sink.numRows();

		// Now just add the other values, here, as well
		sink.putS(row, KEYVAL_COL,			k.getValue()		);
		sink.putI(row, TOTALCALL_COL 		, totalCalls		);
		sink.putI(row, TAKENCALL_COL		, takenCalls		);
		sink.putI(row, TALKTIME_COL			, talkTime			);
		sink.putI(row, WAITTIME_COL			, takenWaitTime		);
		sink.putI(row, CONTACTS_COL			, contacts			);
		sink.putI(row, QCONTACTS_COL		, qContacts			);
		sink.putI(row, SALES_COL			, sales				);
		sink.putS(row, CONV_COL			 	, "" + conv				);
		sink.putS(row, QCONV_COL		 	, "" + qConv			);		
		sink.putI(row, FEATURE_CONV_COL		, ftrConv			);
		sink.putI(row, LOSTCALL_COL			, lostCalls			);
		sink.putI(row, LOSTWAITTIME_COL		, lostWaitTime		);
		sink.putI(row, IVRCALL_COL			, ivrCalls			);
		sink.putI(row, IVRWAITTIME_COL		, ivrWaitTime		);
		
		return sink;
	}
	
	private void countFeatureConversion(AccOU07 cumulative) {
		if(cumulative == null || cumulative.contacts == 0)
			return;
		
		// Feature total conversion = number of total calls in this bucket * 100 / number of contacts in the cumulative bucket
		ftrConv = (int)( ((float)totalCalls / (float)cumulative.contacts) * 100.0f);
	}


}
