/*
 * Column indexes for the agent-queue popup table, written by listAgentQueues and
 * updateAgentQueueInfo in PreloadRealtimeAgentActionsPopup.
 */
package it.garlevan.app.queuemetrics.liveData;

public class agentLiveExtendedInfo {

	public final static int AGENTQUEUE_PROGID_COL=0;
	public final static int AGENTQUEUE_NAME_COL=1;	
	public final static int AGENTQUEUE_QUEUE_ID_COL=2;
	public final static int AGENTQUEUE_COMPOSITION_COL=3;
	public final static int AGENTQUEUE_WORKINGON_COL=4;
	public final static int AGENTQUEUE_SPILL1_COL=5;
	public final static int AGENTQUEUE_SPILL2_COL=6;

}
