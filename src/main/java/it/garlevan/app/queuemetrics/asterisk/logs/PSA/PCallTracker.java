/*
 * Receives queue-log rows as RigaLog objects through one package-private handler per event kind,
 * such as attempt, connect, the complete and exit variants and callStatus, with a DBStorage
 * supplied beforehand through setDBStorage; closeAllCalls is overloaded to take either a row or a
 * partition number.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.PSA;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

/***************************************************************
 * Call tracker
 *
 * <p>Calculate calls and store them into the DB
 *
 *
 */
public class PCallTracker {

	/**
	 * Null until setDBStorage is called; no other code here assigns it.
	 */
	DBStorage dbs = null;
	/**
	 * Starts at zero; closeAllCalls(int) declares its own partition parameter, which shadows this
	 * field inside that method.
	 */
	int partition = 0;
	
	void setDBStorage( DBStorage dbs ) {
		this.dbs = dbs;
	}
	

	void attempt( RigaLog rx ) {
		
	}
	
	
	void ringNoAnswer( RigaLog rx ) {
		
	}
	
	
	void enterCall( RigaLog rx ) {
		
	}
	

	void connect( RigaLog rx ) {
		
	}
	
	
	void agentDump( RigaLog rx ) {
		
	}
	
	
	void completeCaller( RigaLog rx ) {
		
	}
	
	
	void completeAgent( RigaLog rx ) {
		
	}
	
	
	void completeTransfer( RigaLog rx ) {
		
	}
	
	
	void exitKey( RigaLog rx ) {
		
	}
	
	
	void exitSysCompat( RigaLog rx ) {
		
	}
	
	
	void exitTimeout( RigaLog rx ) {
		
	}
	
	
	void exitEmpty( RigaLog rx ) {
		
	}
	
	
	void exitAbandon( RigaLog rx ) {
		
	}
	
	
	void callStatus( RigaLog rx ) {
		
	}
	
	
	void closeAllCalls( RigaLog rx ) {
		
	}
	
	
	void closeAllCalls( int partition ) {
		
	}
	
	
} /*** END OF PSA ***/
