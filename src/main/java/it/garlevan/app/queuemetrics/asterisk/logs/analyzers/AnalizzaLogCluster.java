package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgentAttempts;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one SQL-backed analyzer per cluster member and merges their result rows into the lists
 * below.
 */
public class AnalizzaLogCluster extends AnalizzaLogMysql {

	/*** Server (string) ***/
	public static final int CL_SERVER = 0;
	/*** File or preset:partition (string) ***/
	public static final int CL_FILE = 1;
	/*** Run time in ms (int) ***/
	public static final int CL_RUNTIME = 2;
	/*** Final status (string) ***/
	public static final int CL_STATUS = 3;
	/*** Lines processed - original (int) ***/
	public static final int CL_NRIGHE = 4;
	/*** Speed in file processing - ms (int) ***/
	public static final int CL_FILEms = 5;
	/*** Speed in file processing - rows/s (int) ***/
	public static final int CL_ROWS = 6;
	/*** Speed in file processing - ok/s (int) ***/
	public static final int CL_ROW_OK = 7;
	/*** Speed in mysql processing - ms (int) ***/
	public static final int CL_SQLms = 8;
	/*** Speed in mysql processing - rows/s (int) ***/
	public static final int CL_SQLROW = 9;
	
	/**
	 * Merged rows, one list per result kind; each getter wraps its list in an emulator and sorts
	 * it.
	 */
	private List arAA = null;
	private List arAG = null;
	private List arKO = null;
	private List arAllKO = null;
	private List arOK = null;
	private List arRT = null;
	private List arLA = null;
	private List<VariableDecoder> arVD = null;
	LTable ltAliases = new LTable();
	
	private int maxLicensedClusterElements = 0;
	
	 private LTable ltCluster = new LTable();
	 private static final Logger logger = LoggerFactory.getLogger(AnalizzaLogCluster.class);
	 
	 /*************************************************************************
	  * Build a new Cluster Log Analizer.
	  *
	  * <p>Mind: some things will probably not be supported on the cluster.
	  *
	  * @param maxLicensedClusterElements The maximum amount of servers allowed in the cluster.
	  */
	 public AnalizzaLogCluster( int maxLicensedClusterElements ) {
		 arAA = new ArrayList();
		 arAG = new ArrayList();
		 arKO = new ArrayList();
		 arAllKO = new ArrayList();
		 arOK = new ArrayList();
		 arRT = new ArrayList();
		 arLA = new ArrayList();
		 arVD = new ArrayList();
		 this.maxLicensedClusterElements = maxLicensedClusterElements; 
	 }

	 
	 
	/***************************************************************
	 * Initialize the log analyzer.<br>
	 * 
	 * <p>A new, independent MySQL connection is required for safe multithreading
	 * it is recommended that <code>conn</code> is initialized using a new connection
	 * using something like:
	 *
	 * <pre>conn = DriverManager.getConnection( connString, user, pass)</pre>
	 *
	 * @param nomeFile String containing the file path.
	 * @param nomeAgente Cluster servers to analyze, separated by '|', or '*' for all.
	 * @param conn MySQL connection
	 * @param parserSettings Parser Settings (for reroute and file management)
	 * @throws UserException the cluster is larger than licensed, or the file is not readable or not existing 
	 * 
	 *
	 */
	@Override
	public void init( String nomeFile, String nomeAgente, Connection conn, QlogParserSettings parserSettings ) throws UserException {
		// The agent filter is blanked for the parent, because nomeAgente holds the server list
		// here.
		super.init(nomeFile, "", conn, parserSettings );
		String server = nomeAgente;
		Set servers = Collections.emptySet();
		
		// "*" takes every server configured in the cluster; otherwise names are split on "|" and
		// duplicates are dropped.
		if (server.equalsIgnoreCase("*")) {
			// This is the live key set of the settings map, not a copy.
			servers = parserSettings.cluster.keySet();
		} else {
			servers = new HashSet( U.split( server, "|"));
		}
		
		// The license limit is checked before any cluster entry is added.
		if ( servers.size() > maxLicensedClusterElements) {
			throw new UserException(
					"You are trying to run an analysis on a cluster " +
					" of " + servers.size() + " Asterisk servers but " +
					"your current licence only allows for " +
					 maxLicensedClusterElements + 
					". Please contact " +
					" Examplesoft to obtain a correct licence."
					);
		} 
		
		
		for (String s : (Set<String>)servers) {
			// A name missing from parserSettings.cluster still gets a row, with a null file, and
			// fails later in loadLogInfo.
			setClusterEntry( s, parserSettings.cluster.get(s));
		}
	}
	 
	/*************************************************************************
	 * Total numbers of lines read from log file
	 *
	 * @return total numbers of lines read
	 */
	@Override
	public int getNRigheLette() {
		return nRigheLette;
	}

	 
	 
	 /*************************************************************************
	  * Set a cluster element
	  *
	  * @param s String
	  * @param v String
	  */
	private void setClusterEntry( String s, String v) {
		// Appends a row, so the row index follows the order in which servers are added.
		int row = ltCluster.numRows();
		ltCluster.putS(row, CL_SERVER, s);
		ltCluster.putS(row, CL_FILE, v);
		ltCluster.putI(row, CL_RUNTIME , 0);
		// "?" marks a member that has not been loaded yet.
		ltCluster.putS(row, CL_STATUS, "?");
		logger.info("Cluster: srv: " + s + " file: " + v);
	}
	 
	
	/***************************************************************
	 * Initialize the log file
	 * <p>Analyze the contents of the log and
	 * memorize various required data
	 *
	 */
	@Override
	public void loadLogInfo( int offset) throws TechException {
		// Members load in turn; a TechException stops the whole loop, while any other Throwable
		// only marks that member's status and moves on.
		for ( int i=0; i<ltCluster.numRows(); i++) {
			String server = ltCluster.getS(i, CL_SERVER);
			String file = ltCluster.getS(i, CL_FILE);
			
			try {
				AnalizzaLog az = new AnalizzaLogCodeFactory().create(file, conn, parserSettings );
					
				int llType = AnalizzaLogCodeFactory.getLogTechnology(file);
				// 2 = SQL-backed log
				if (llType == 2) {
					logger.info("[K] Modo SQL - preset: '" + az.getPreset() + "' - partition: '" + az.getPartition() +"'");					
					// Settings must be copied onto the member before it loads, or it would analyze
					// with its own defaults.
					updateElAnalyzer(az,server);
					logger.info(az.dumpSetup());
					az.setCachingAllowed(boCachingAllowed);
					az.loadLogInfo(offset);
					// addData casts to BasicLtEmulator, so each member's getters must return that
					// type.
					addData( arAA, az.getAgentAttemptData());
					addData( arAG, az.getAgenti());
					addData( arLA, az.getAgentiLoggatiViaCallback());
					addData( arKO, az.getChiamateKO());
					addData( arAllKO, az.getCallsKOUnfiltered());
					addData( arOK, az.getChiamateOK());
					addData( arRT, az.getRealTime());
					arVD.add( az.getVariableDecoder() );
					ltCluster.putS(i, CL_STATUS, "OK");
					ltCluster.putI(i, CL_NRIGHE , az.nRigheElaborate);
					ltCluster.putI(i, CL_FILEms , az.spd_FileMs);
					ltCluster.putI(i, CL_ROWS, az.spd_FileRows);
					ltCluster.putI(i, CL_ROW_OK , az.spd_FileRowsOk);
					ltCluster.putI(i, CL_SQLms, az.spd_MysqlMs);
					ltCluster.putI(i, CL_SQLROW, az.spd_MysqlRows);
					
				} else {
					logger.info("[K] Modo file ");
					// An empty file name means the member has no entry in the cluster settings.
					if (file.isEmpty()) {
						throw new TechException("Cluster member '" + server + "' is not configured correctly or not a known member of the cluster.");
					} else {
						throw new TechException("Cluster member '" + server + "' must be a SQL-backed partition - unknown file '"+file+"'");
					}
				}
			} catch ( TechException e ) {
				logger.error(U.stringifyException(e));
				// Wrapped again with server and file, so the caller can see which member failed.
				throw new TechException("Cluster: " + server + " File: " + file + " - " + U.stringifyException(e));
			} catch (Throwable e) {
				// The error text goes into the status column in place of "OK", and the counter
				// columns are left unset.
				ltCluster.putS(i, CL_STATUS, U.stringifyException(e));
			}
		}
	}
	
	/**************************************************************************
	 * Update cluster's analyzer
	 * <p>Update variables with the one from the calling program
	 *
	 * @param az Analizza Log
	 * @param serverId Id for the analyzer 
	 */
	private void updateElAnalyzer( AnalizzaLog az, String serverId )
	{
		// Every filter and flag set on the cluster is copied here, so a new setting added to the
		// cluster also needs adding here.
		az.setTstCorrente(tstCorrente);
		az.setDataIniziale(tstInizio);
		az.setDataFinale(tstFine);
		az.setTimeZoneOffset(getTimeZoneOffset());
		az.setAgentiFiltro(agentiAmmessi);
		az.addCodeIncluse( codeAmmesse );
		az.setDebug(false);
		
		// Some further settings
		az.setRewriteLocal( boRewriteLocal );
		az.setRewriteLocalWithQueueName( boRewriteLocalWithQueueName );
		az.setChiudiCallBackOnQueueStart( boChiudiCallbackOnQueueStart );
		az.setIgnoreQueueStarts(boIgnoreQueueStarts);
		az.isAlwaysUnpausedOnLogon(boAlwaysUnpausedOnLogons);
		az.setExitOnAgentDumpSyscompat( boExitOnAgentdumpSyscompat );
		az.setIgnoreRingNoAnswer(boIgnoreRingNoAnswer);
		az.setUseEndingChannelNames( boUseEndingChannelNames);
		az.setAnomalousLimits(this.minAnomalousWait, this.minAnomalousTalk);
		az.setServerId(serverId);
		az.setDnisAreTags( boDnisAreTags );
		az.setRemoveDoubleClosure( removeDoubleClosures );
		az.setCallStatusTimeout(callStatusTimeout);
		az.setAliases(ltAliases);
	}

	
	/***************************************************************
	 * <b><u>WARNING</u></b>: Not supported in cluster mode!
	 *
	 */
	@Override
	public void loadAttivitaAgente( String loginAgente, int offset) throws TechException {
		logger.info("LoadAttivitaAgente - modo cluster - Agente '" + loginAgente + "' - lookback:" + offset + "s.");
		throw new TechException("Il metodo LoadAttivitaAgente non e' implementato per la gestione cluster!");
	}
	
	
	/***************************************************************
	 * Cluster version string.
	 *
	 * @return String containing the version information
	 */
	@Override
	public String getVersion() {
		// Version string returned as is.
		return "$Id: AnalizzaLogCluster.java,v 1.25 2015/12/18 17:05:35 jdoe Exp $";
	}
	
	
	/***************************************************************
	 * Append an LTable to the <code>dest</code> structure.
	 *
	 */
	private void addData( List arDest, LTable lt ) {
		// Fails with ClassCastException on any LTable that is not a BasicLtEmulator.
		BasicLtEmulator ble = (BasicLtEmulator)lt;
		// Rows are appended unmerged, so duplicates across members stay.
		arDest.addAll(ble.getArrayList());
	}



	
	/***************************************************************
	 * Calls answered and served
	 *
	 * @return an ltEmulated LTable with the OK Calls
	 *
	 */
	@Override
	public LTable getChiamateOK() {
		LtCallsOK ltr =new LtCallsOK();
		ltr.setList(arOK);
		// Re-sorting on the merged list puts rows from all members into one order; column 9 is
		// compared as int.
		ltr.sortI( 9, true);
		return ltr;
	}
	
	
	/***************************************************************
	 * Calls not answered.
	 *
	 * @return an ltEmulated LTable with the KO Calls sorted starting from earlier
	 *
	 */
	@Override
	public LTable getChiamateKO() {
		LtCallsKO ltr =new LtCallsKO();
		ltr.setList(arKO);
		// Column 7 sorted ascending, as in getCallsKOUnfiltered.
		ltr.sortI( 7, true);
		return ltr;
	}
	
	
	/***************************************************************
	 * All calls NOT answered (even with skipConnect params activated).
	 *
	 * @return an AllKo LTable with the KO Calls sorted starting from earlier
	 *
	 */
	@Override
	public LTable getCallsKOUnfiltered() {
		LtCallsKO ltr =new LtCallsKO();
		ltr.setList(arAllKO);
		ltr.sortI( 7, true);
		return ltr;
	}
	
	
	/***********************************************************************
	 * Realtime data
	 *
	 * @return a ltEmulated LTable with the Real time data
	 */
	@Override
	public LTable getRealTime() {
		LtCallsRealtime ltr = new LtCallsRealtime();
		ltr.setList(arRT);
		ltr.sortI( 2, true);
		return ltr;
	}

	
	
	/***************************************************************************
	 * Return an LTable emulator containing the agent attempt elements.
	 *
     */			
	@Override
	public LTable getAgentAttemptData() {
		LtAgentAttempts ltr = new LtAgentAttempts();
		ltr.setList(arAA);
		// Uses sort, not sortI, so column 1 is not compared as an int here.
		ltr.sort( 1 , true);
		return ltr;
	}
	
	
	/***************************************************************************
	 * Return an LTable Emulator containing the Agents activities  
	 *
	 */
	@Override
	public LTable getAgenti() {
		LtAgents ltr = new LtAgents();
		ltr.setList(arAG);
		ltr.sortI( 1, true);
		return ltr;
	}
	
	
	/***************************************************************************
	 * Return an LTable Emulator containing the agents logged in via callback  
	 *
	 */
	@Override
	public LTable getAgentiLoggatiViaCallback() {
		LtLiveAgents ltr = new LtLiveAgents();
		ltr.setList(arLA);
		// Uses sort, not sortI, as in getAgentAttemptData.
		ltr.sort(1, true);
		return ltr;
	}
	
	
	/***********************************************************
	 * Return a representation of the Log Anayer
	 *
	 */
	@Override
	public String dumpSetup() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.dumpSetup());
		sb.append("===-------------- Cluster extension -------------===\n");
		sb.append(" Connection  : ").append(conn).append('\n');
		sb.append("====================================================\n");
		return sb.toString();
	}
	
	
	/*************************************************************************
	 * Return the ServerInfo of each cluster member
	 *
	 * @return a list of ServerInfo descriptors
	 */
	@Override
	public ArrayList getServerInfo() {
		ArrayList arr = new ArrayList();
		int nr = ltCluster.numRows();
		for ( int  r=0; r<nr; r++ ) {
			String file = ltCluster.getS(r, CL_FILE);
			// Example: "preset:12" becomes "12"; a value with no colon, or ending in a colon, is
			// kept whole.
			int l = file.indexOf(":");
			// If we have a preset name, we only retain the partition piece
			if ( l != -1 && l+1<file.length() ) {
				file = file.substring(l+1);
			}
			
			// Every member is built with type 3.
			ServerInfo si = ServerInfo.build(
					                  ltCluster.getS(r, CL_SERVER), 
					                  3, 
					                  file);
			arr.add(si);		
		}
		return arr;
	}

	
	/***************************************************************************
	 * Set the server-dependent aliases 
	 *
	 * @param ltAliases LTable containing aliases
	 */
	@Override
	public void setAliases( LTable ltAliases) {
		this.ltAliases = ltAliases;
	}
	
	
	
	/**************************************************************************
	 * Return the variable decoder related to this object
	 *
	 * @return the decoder with all variables normalized and merged together
	 */
	@Override
	public VariableDecoder getVariableDecoder() {
		VariableDecoder vd = new VariableDecoder();
		// Merged into a fresh decoder each time, so the decoders of the members are not modified
		// by this loop.
		Iterator i = arVD.iterator();
		while ( i.hasNext()) {
			VariableDecoder cc = (VariableDecoder)i.next();
			vd.merge(cc);
		}
		return vd;
	}
	
	
}  /*** END OF AnalizzaLogCluster ***/
