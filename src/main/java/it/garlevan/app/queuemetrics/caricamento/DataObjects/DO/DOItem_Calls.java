package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.List;

/**
 * Cool interface purely designed to work CALLS
 * It needs to INIT from TAKEN - LOST - INFO structures!
 */
public interface DOItem_Calls extends DOItem
{
	/**
	 * Initializes the object with the appropriate data to be calculated!
	 * @param lTaken
	 * @param lLost
	 * @param lInfo
	 */
	public void init( List<TakenCall> lTaken, List<LostCall> lLost, List<InfoRecord> lInfo );
}
