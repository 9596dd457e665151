/*
 * Base for commands sent through AstManager. It holds the action name, an action ID used to match
 * reply blocks, and the name of the block that marks completion. It also holds a flag saying
 * whether the reply should be parsed. Subclasses give the reply terminator through
 * waitForStopWord, and doLogin and doLogoff pick the subclass that matches the URI type.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.U;

/**
 * Raggruppo questo comandi per che abbiano le caratteristiche in comune.
 *
 * 
 */
public abstract class
		GenericPbxCommand
{
	/**
	 * Defaults to true; FswAction overrides hasParsableResponse, so this flag has no effect there.
	 */
	boolean parsableResponse = true;
	public String 
		stAction ="", 
		stAID ="",
		stActionComplete ="";

	/***************************************************************************************/
	public void
		setParsableResponse(boolean parsable)
	{
		parsableResponse = parsable;
	}

	/***************************************************************************************/
	public boolean
		hasParsableResponse()
	{
		return parsableResponse; 
	}
	
	/***************************************************************************************/
	public void
		setActionId()
	{
		setActionId("");
	}
	
	/***************************************************************************************/
	public void
		setActionId(String AID)
	{
		// An empty ID is replaced by "AID" followed by nine random characters.
		if(AID.length() == 0)
			AID = "AID"+U.getRandomString(9);
		
		stAID = AID;
	}

	/***************************************************************************************/
	public String
		getActionID()
	{
		return stAID;
	}
	
	/***************************************************************************************/
	public void
		setAction(String action)
	{
		stAction = action;
		// Example: setAction("Status") makes the completion block "StatusComplete"; a later
		// setAction resets any value set through setActionComplete.
		stActionComplete = action + "Complete";
	}

	/***************************************************************************************/
	public String
		getAction()
	{
		return stAction;
	}

	/***************************************************************************************/
	public String
		getActionComplete()
	{
		return stActionComplete;
	}

	/***************************************************************************************/
	public void
			setActionComplete(String action)
	{
		stActionComplete = action;
	}

	/**
	 * Stop character for parsing.
	 */
	public abstract String
	waitForStopWord();

	/**
	 * In base all'URI fornito, restituisce la GenericPbxCommand adatta per il login.
	 * 
	 */
	public static GenericPbxCommand
			doLogin(TcpURI uri, String user, String pass)
	{
		switch(uri.type)
		{
			case TCP:
			// TCP and FILE share the same login command, since both go through the manager
			// protocol.
			case FILE: return MgrAction.Login(user, pass, false);

			// Only the user argument is used for FSW; it becomes the word after "auth".
			case FSW: return FswAction.login(user);

			default: 
				throw new IllegalArgumentException("Unknown for "+uri);
		}
	}


	/**
	 * In base all'URI fornito, restituisce la GenericPbxCommand adatta per il logoff.
	 */
	public static GenericPbxCommand
			doLogoff(TcpURI uri)
	{
		switch(uri.type)
		{
			case TCP:
			case FILE: return MgrAction.LogOff();

			case FSW: return FswAction.logoff();

			default:
				throw new IllegalArgumentException("Unknown for "+uri);
		}
	}
}
