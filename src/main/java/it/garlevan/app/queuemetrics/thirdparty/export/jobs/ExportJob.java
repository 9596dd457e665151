package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.thirdparty.CallStatuses;
import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestBase;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
	 Export job runs the user defined export process
	 A job is represented by an export_jobs record
	 and the export_jobs records contains a reference
	 to the job_code. The job_code is resolved by an external
	 factory that istantiates different kinds of exports.
	 
	 A job has several stages
	 - Steady state: a job exist in the export_jobs table
	 - first run: call are selected for the first time and "locked"
	 	by being marked in the export_calls table
	 - multiple runs: each run takes care of processing the files
	 	flagged to be transferred
	 - completion: when all the files
	 
	 We must not delete any of the files in the export_calls table
	 because these may form the basis for an archiving strategy.
*/

abstract public class ExportJob {
	Connection conn = null;
	LContext oC = null;
	LProperties oP = null;
	LUser oU = null;
	LDecoder oDec = null;		
	Map parms = null;
	String outDir = "";
	PluggableListener audioListener = null;
	/**
	 * Definition of the parms sent by the runner to the process
	 */
	public final static String CONTEXT_PREFIX = "EXPORTJOB_";
	
	private int code = 0;

	protected int numOfFilesInJob = 0;
	protected int numOfFilesExported = 0;
	protected ManifestBase manifestTool = null;
	protected boolean jobTerminated = false;
	
	public ExportJob(){
		parms = new HashMap();
	}
	
	
	public int getCode() {
		return code;
	}
	public ExportJob setCode(int code) {
		this.code = code;
		return this;
	}

	/**
	 *  When implementing this function make sure to save the current
	 *  progress position keeping in mind that the job object could die
	 *  without notice
	 * @param jobId which job to run
	 * @param nRound how many times it has been called
	 */
	
	public void run(int jobId,int nRound) throws TechException, OptiLockException {
		
		// On later rounds the manifest tool comes from the context, where the previous round
		// stored it, so a fresh job object resumes the same manifest. Round 0 uses the one set by
		// setManifestTool.
		if (nRound != 0) {
			manifestTool = (ManifestBase)oC.get("EXPORT_JOB_manifestTool");
		}
		
		if (manifestTool == null) 
			throw new TechException("Invalid manifest tool in the context");
		
		// Init is called again on every round, including rounds that reuse the tool from the
		// context.
		manifestTool.Init(jobId,outDir,oDec,oP);
		manifestTool.setConnection(conn);
		
		// Returns true only when every call of the job is already DONE. That case is treated as a
		// request for a complete re-export.
		boolean retError = getInfoOfFilesInJob(jobId);
		
		// Moving the DONE rows back to LOADED lets processFiles pick them up again.
		// numOfFilesInJob already holds the DONE count for this case.
		if (retError) {
			markAllFilesToBeTransfer(jobId);
		}
		
		// Validation
		if (this.numOfFilesInJob == 0)
			return;
		
		// Each round handles at most getNItemsPerCycle() calls. The job finishes over several
		// rounds, and each round re-reads the counts from the table.
		processFiles(jobId);
			
		terminateJob(jobId);
		// Stored after processing so that the next round, possibly on a new object, continues the
		// same manifest. It is not stored when the job has no files.
		oC.put("EXPORT_JOB_manifestTool", manifestTool);
			
	}
	
	
	public ExportJob setConnection(Connection conn)
	{
		this.conn = conn;
		return this;
	}

	public ExportJob setLContext(LContext oC)
	{
		this.oC = oC;
		return this;
	}
	public ExportJob setLUser(LUser oU)
	{
		this.oU = oU;
		return this;
	}
	
	public ExportJob setLProperies(LProperties oP)
	{
		this.oP = oP;
		return this;
	}
	
	public ExportJob setDecoder(LDecoder oDec)
	{
		this.oDec = oDec;
		return this;
	}
		
	
	public ExportJob setOutputDirectory(String outDir)
	{
		this.outDir = outDir;
		return this;
	}
	
	/**
	 * Sets the secure audio listener if any
	 * @param audioListener
	 * @return
	 */
	public ExportJob setPluggableListener(PluggableListener audioListener) {
		this.audioListener = audioListener;
		return this;
	}
	
	
	public ExportJob setManifestTool(ManifestBase tool) {
		this.manifestTool = tool;
		return this;
	}
	
	
	public void dispose()
	{
		this.conn = null;
		this.oU = null;
		this.oP = null;
		this.oC = null;
	
	}
	
	public ExportJob setParameters(String parms)
	{
		// Parameters are space-separated, so a value cannot contain a space.
		Iterator i = U.split(parms, " ").iterator();
		while (i.hasNext()) {
			setParameter((String)i.next());
		}
		return this;
	}
	
	public ExportJob  setParameter(String p)
	{
		// A token without "=" becomes a flag with value "1". So does a token starting with "=",
		// since ix is 0 there, and the whole token becomes the key.
		int ix = p.indexOf("=");
		if (ix > 0)
			setParameter(p.substring(0, ix), p.substring(ix+1));
		else
			setParameter(p, "1");
		return this;
	}
	
	public ExportJob setParameter(String k,String v)
	{
		parms.put(k, v);
		return this;
	}
	
	/**
	 * A missing key yields "" and never null. getParameterI therefore converts "" as well.
	 */
	public String getParameter(String k)
	{
		if (parms.containsKey(k))
			return (String)parms.get(k);
		return "";
	}
	
	public int getParameterI(String k)
	{
		return U.cint(getParameter(k));
	}
	
	
	
	/**
	 * Find out how many items to process 
	 * @return
	 */
	abstract public int getNItemsPerCycle();

	/**
	 * Return the current status of downloads, from 0 to 100
	 * @return
	 */
	abstract public int getStatoAvanzamentoDownloads();
	
	/**
	 * Return the current status of manifest, from 0 to 100
	 * @return
	 */
	abstract public int getStatoAvanzamentoManifest() throws TechException;
	
	/**
	 * Return a (short) description of the job status
	 * @return
	 */
	abstract public String getStatusDescription();
	
	
	/**
	 * Processes a specific file
	 */
	abstract public void processFile(CallInfo C, String param1, String param2, String param3) throws TechException;
	
	/**
	 * Processes up to getNItemsPerCycle() calls of the job that are still
	 * in the loaded status, and marks each of them as exported.
	 * 
	 * @param jobId
	 * @throws TechException
	 * @throws OptiLockException
	 */
	private void processFiles(int jobId) throws OptiLockException, TechException
	{
		// Only LOADED rows are selected, and each one becomes EXPORTED once processed. Because of
		// this, a round that dies part-way restarts at the first unprocessed call.
		String sql = "SELECT call_id, ast_uniqueid, ast_queue, ast_timestart, ast_agent, ast_caller, " +
				" ast_server, job_type_code, job_param1, job_param2, job_param3, sys_optilock, " +
				"ast_waittime, ast_talktime, ast_callstatus, ast_queuepos, ast_disconnection, ast_attempts, ast_stints, ast_ivr, ast_dnis " +
				"       FROM `export_calls` WHERE `job_id` = '"+jobId+"' AND `call_status` = '" + CallStatuses.LOADED.getStatusCode() +"' " +
				"LIMIT 0, " + getNItemsPerCycle();
		
		LTable t = SQL.selectLt(conn,sql);
		String sql2;
		for (int n=0;n<t.numRows();n++) {
				boolean hasQA = false;
				// Column 1 is ast_uniqueid, and it is matched against qa_data.call_id to flag
				// calls that have QA data.
				String sql3 = "SELECT COUNT(*) FROM `qa_data` WHERE `call_id` = '"+SQL.quoteString(t.getS(n,1))+"'";
				LTable t2 = SQL.selectLt(conn,sql3);
				if (t2.getI(0, 0) != 0)
					hasQA = true;

			CallInfo curCall = new CallInfo( t.getS(n,0) , t.getS(n,1), t.getS(n,2), t.getI(n,3), 
					t.getS(n,4), t.getS(n,5), t.getS(n,6),
					t.getS(n,12), t.getS(n,13), t.getS(n,14), t.getS(n,15),
					t.getS(n,16), t.getS(n,17), t.getS(n,18), t.getS(n,19),
					t.getS(n,20), hasQA, false);
			
			processFile(curCall, t.getS(n,8), t.getS(n,9), t.getS(n,10));
			// The row is updated only after processFile has returned. If processFile throws, the
			// call stays LOADED and is retried on the next round.
			sql2 = "UPDATE `export_calls` SET call_status='"+CallStatuses.EXPORTED.getStatusCode()+"', job_type_code="+getCode()+", #UPD_FIELDS# "+
					"WHERE call_id='"+SQL.quoteString(t.getS(n,0))+"' AND #OPTILOCK#";
			// Column 11 is sys_optilock. The update goes through the optimistic lock, so a row
			// changed concurrently raises OptiLockException.
			SQL.updateSql(conn,sql2,oU,Integer.toString(t.getI(n, 11)));
		
			numOfFilesExported++;
		}	
	}
	
	
	private void terminateJob(int jobId) throws OptiLockException, TechException
	{
		// This holds only when no LOADED rows remain. For example, 25 calls take three rounds of
		// 10, and only the third round reaches 25 == 25.
		if (this.numOfFilesExported == this.numOfFilesInJob) {
			// The lock value is re-randomised because this raw update bypasses the optimistic-lock
			// helper.
			String s = "UPDATE `export_calls` SET call_status='" + CallStatuses.DONE.getStatusCode() +"', job_type_code=" + getCode() + ", sys_optilock= FLOOR((RAND() * 10000)) " +
					"WHERE `job_id` = '"+jobId+"' AND `call_status` = '" + CallStatuses.EXPORTED.getStatusCode()+"'"; 			
			SQL.execSql(conn, s);
			this.jobTerminated = true;
		}
		
	}
	
	
	/**
	 * Count how many files still exist for the job ID
	 * and retrieve additional information about the job
	 * deals with the case of fully loaded episodes
	 * @param jobId
	 * @throws TechException
	 */
	private boolean getInfoOfFilesInJob(int jobId) throws TechException
	{
		String sql;
		int nLoaded = 0;
		int nExport = 0;
		int nDone = 0;
		int nCanceled = 0;
		boolean retError = false;
		
		this.jobTerminated = false;
		
		// The query groups by call_id and call_status, so each row is one call in one status.
		// Counting rows therefore counts calls, and the COUNT(*) column is not used.
		sql = "SELECT call_id, call_status, COUNT(*) FROM `export_calls` WHERE `job_id` = '"+jobId+"' GROUP BY call_id, call_status";
		LTable t = SQL.selectLt(conn,sql);
		String j;
		for (int n=0;n<t.numRows();n++) {
			j = t.getS(n,1);
			t.getI(n,2);
			if (j.compareToIgnoreCase(CallStatuses.LOADED.getStatusCode())==0) nLoaded++;
			if (j.compareToIgnoreCase(CallStatuses.EXPORTED.getStatusCode())==0) nExport++;
			if (j.compareToIgnoreCase(CallStatuses.DONE.getStatusCode())==0) nDone++;
			if (j.compareToIgnoreCase(CallStatuses.CANCELLED.getStatusCode())==0) nCanceled++;
		}	
		
		// The total excludes DONE and CANCELLED calls. Exported counts the calls already processed
		// in earlier rounds.
		this.numOfFilesInJob = nLoaded + nExport;
		this.numOfFilesExported = nExport;
		
		// This is true only for a non-empty job with nothing LOADED or EXPORTED and at least one
		// DONE call. A job that is all CANCELLED does not qualify.
		if (nLoaded + nExport + nDone + nCanceled != 0 && nLoaded == 0 && nExport == 0 && nDone != 0) { 
			this.numOfFilesInJob =nDone;
			retError = true;
		}
			
		return retError;
	}
	
	
	/**
	 *  Mark all files to be transferred, used for complete exports
	 */
	private void markAllFilesToBeTransfer(int jobId) throws TechException
	{
		// Only DONE rows are reset, so CANCELLED calls stay excluded from the re-export.
		String sql = "UPDATE `export_calls` " +
				"SET call_status='" + CallStatuses.LOADED.getStatusCode()+"', sys_optilock = FLOOR((RAND() * 10000)) WHERE job_id='"+jobId+"' AND call_status='" + CallStatuses.DONE.getStatusCode() +"'";
		SQL.execSql(conn, sql);
	 }
		
}
