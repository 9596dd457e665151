/*
 * Counts, per string key, how many taken calls waited no longer than their queue's required SLA
 * time, and adds the resulting ratio as an extra output column to the base AG13 figures. The SLA
 * table must be set with setReqSlaByQueue before reduce, or no SLA calls are counted. consolidate
 * must run after all reduce calls, and getAsLTable fills the row that the superclass has just
 * appended.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;

public class AccAG13 extends AccAG13Base<StringKey>{
	public static final int 	SLA_COL						= 27;	
	
	private double sla;
	private Map<String,Integer> reqSlaByQueue;
	private String selectedQueueComposition = "";
	private int slaNumCalls;
	private int failedAtempts = 0;
	
	
	public void setReqSlaByQueue(Map<String,Integer> reqSlaByQueue, String selectedQueueComposition){
		this.reqSlaByQueue = reqSlaByQueue;
		this.selectedQueueComposition = selectedQueueComposition;
	}
	
	@Override
	public void reduce(StringKey k, InfoRecord v) {
		super.reduce(k, v);
		
		if(v instanceof TakenCall && reqSlaByQueue!=null){
			TakenCall tc = (TakenCall)v;
			
			// An empty key stands for the selected queue composition, so its threshold is looked
			// up under that composition code.
			String qCode = k.getValue();
			if(qCode.isEmpty())
				qCode = this.selectedQueueComposition;
			if(this.reqSlaByQueue.containsKey(qCode)){
				int reqTime = this.reqSlaByQueue.get(qCode);
				// A wait equal to the threshold still counts: with a threshold of 20 and a wait of
				// 20, the call is counted.
				if(tc.getWaitLen()<=reqTime){
					this.slaNumCalls++;
				}
			}
		}
	}
	
	@Override
	public void consolidate(StringKey k){
		super.consolidate(k);
		if(getTakenCalls()!=0){
			// For example, 3 SLA calls out of 4 taken calls gives 0.75; with no taken calls, sla
			// keeps its previous value, which starts at 0.
			this.sla = (float)this.slaNumCalls/(float)this.getTakenCalls();
		}
	}
	
	
	@Override
	public LTable getAsLTable(LTable sink, StringKey k, AccAG13Base cumulative) {
		super.getAsLTable(sink, k, cumulative);
		// The superclass appended a row, so its index is numRows minus one.
		int row = sink.numRows()-1;
		if(row<0)
			row=0;

		// Put the key in the keyval col
		sink.putS(row, KEYVAL_COL, k.getValue());
		// Now just add the SLA value
		sink.putS(row, SLA_COL, "" + sla);

		return sink;
	}
	
}
