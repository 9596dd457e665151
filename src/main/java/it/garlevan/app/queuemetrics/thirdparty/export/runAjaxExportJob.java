/*
 * Runs one round of an export job per AJAX request, or marks the job as saved when EXPORT_JOB_END
 * is non-zero. Job id, round, handler id and job settings are read from the session context. The
 * handler id selects the ExportJob implementation, which is configured, run for this round, read
 * for progress and disposed. Results and any error text go back in JSON_ context fields, and the
 * round counter is advanced for the next request.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJob;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJobList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * AJAX processor that runs one round of an export job
 */
public class runAjaxExportJob implements TpfProcessorInterface {
	
   public void doRun(HttpServletRequest req,ServletContext application,
       		          Connection cConn) throws TechException, UserException {
     
 	 HttpSession ses = req.getSession();
 	 LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
    LDecoder oD = (LDecoder) ses.getAttribute("TPF_DECODER");
    LUser oU = (LUser) ses.getAttribute("TPF_USER");

    
 	 // --------------------------------------------------------
    // Parameters read from the context:
    // - the job Id
    // - the current round number
    // - the handler Id of the job
    // - EXPORT_JOB_END: if set, the job is marked as saved
    // --------------------------------------------------------
 	 int nJobId = oC.getI("EXPORT_JOB_id");
 	 // Passed to job.run and written back incremented at the end.
 	 int nCycles = oC.getI("EXPORT_JOB_roundNo");
 	 int nHandlerId = oC.getI("EXPORT_JOB_handlerID");
 	 String sError = "";
 	 int nCalls = 0;
 	 int nManifest = 0;
    String sComment="";
    
	 LProperties oP = FA.props(application);	 
    // Any non-zero value ends the job instead of running a round.
    boolean bEnd = oC.getI("EXPORT_JOB_END")!=0; 
    if (!bEnd) {
    	 
	    // Built outside the try, so a failure here propagates to the caller rather than being
	    // reported in JSON_errormsg.
	    PluggableListener listener = PluggableListener.pluggableListenerFactory(oP, oU, req, cConn);
	    
	    // builds the export job for its handler
	    try {	        	     	
	    	 // An unknown handler id fails here and is caught below like any run error.
	    	 ExportJob job = ExportJobList.buildExportJob(nHandlerId);
	    	 
	    	 
	    	 // prepares it for running
	    	 job.setConnection(cConn).setLUser(oU).setLProperies(oP)
	    	    .setLContext(oC).setDecoder(oD)    	 
	    	    .setParameters(oC.getS("EXPORT_JOB_parameters"))
	    	    .setParameter("EXPORT_JOB_parameters_string", oC.getS("EXPORT_JOB_parameters"))
	    	    .setParameter("EXPORT_JOB_name", oC.getS("EXPORT_JOB_name"))
	    	    .setOutputDirectory(oC.getS("EXPORT_JOB_folder"))
	    	    .setPluggableListener(listener);
	    	 
	    	 // runs the job
	    	 job.run(nJobId, nCycles);
	    	    	 
	    	 // looks after the result 	 
	    	 nCalls = job.getStatoAvanzamentoDownloads();
	    	 // Both progress values are read after run and before dispose.
	    	 nManifest = job.getStatoAvanzamentoManifest();
	    	 sComment = job.getStatusDescription();
	    	 
	    	 job.dispose();
	    	    	 
	    } catch (Throwable th) {
	 	 	 // Any Throwable becomes error text. Counters still unread at that point keep their
	 	 	 // initial 0 or empty values.
	 	 	 sError = U.stringifyException(th); 	 	 	     
	 	 }	 
    	 
    } else {
 	   
    	// set the job to be a SAVED one
		SQL.execSql(cConn,
            "UPDATE export_jobs SET job_status='S',"+
            "           sys_optilock = sys_optilock + 1"+
            " WHERE job_id = "+nJobId);
    }
    
    // fills the LContext with data
	 oC.putI("JSON_prc_calls", nCalls);
	 oC.putI("JSON_prc_manifest", nManifest);
	 // "1" only on the end request, so the client stops looping after the save.
	 oC.putS("JSON_prc_terminated", bEnd ? "1" : "0");	 
	 oC.putS("JSON_comment", sComment);
	 oC.putS("JSON_errormsg", sError);
	 oC.putS("JSON_dataOra",  (new Date()).toString()); 	
	 // Advanced on every request, including failed rounds and the end request. For example, round
	 // 3 is followed by round 4.
	 oC.putI("EXPORT_JOB_roundNo", nCycles+1);
   }
}
