/*
 * Lists, searches, edits and deletes export jobs held in export_jobs, and shows how many rows of
 * export_calls belong to each job. doRun first looks in TPF_XPAR1 for a set-status or delete
 * command and runs it on the connection. It then passes the context, user, decoder and properties
 * to the paged-transactor base class, whose verb processing calls the PT* hooks below to build the
 * list query, fill in call counts, validate, blank or clone a record. A delete needs two requests
 * for the same job id, remembered in the context between them. Setting status O also resets the
 * job's calls.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
import it.garlevan.app.queuemetrics.thirdparty.CallStatuses;
import it.garlevan.app.queuemetrics.thirdparty.JobStatuses;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Handler for the list of export jobs.
 */
public class ptExportJobs extends CacheAwarePagedTransactor implements TpfProcessorInterface{
   
   // static sorting instruction
   public static final String[][] SORTINGS = {
      { "nam", "ORDER BY job_name ASC", "ORDER BY job_name DESC" },
      { "sta", "ORDER BY job_status ASC", "ORDER BY job_status DESC" },
      { "sec", "ORDER BY security_key ASC", "ORDER BY security_key DESC" },
   };
   
      
   // commands passed in TPF_XPAR1: "s:<status>-<jobId>" sets a status, "del:<jobId>" deletes a job
   Pattern patSetStatus = Pattern.compile("^s:(.)-(\\d+)$", Pattern.CASE_INSENSITIVE);
   /**
    * Example: "s:O-42" gives status "O" in group 1 and job id "42" in group 2. The status group
    * takes exactly one character, so "s:OK-42" matches nothing and no command runs.
    */
   Matcher matSetStatus = null;
   /**
    * Anchored at both ends, so "del:42" matches and "del:42x" does not.
    */
   Pattern patDelete = Pattern.compile("^del:(\\d+)$", Pattern.CASE_INSENSITIVE);
   Matcher matDelete = null;
     
   public ptExportJobs() {      
     // Registers key column job_id of table export_jobs, the TABEXPORT_JOBS prefix used by the
     // context field names below, and SORTINGS, whose rows pair a short code with ascending and
     // descending ORDER BY clauses.
     PTSetup(KA.TABELLA_EXPORT_JOBS,"TABEXPORT_JOBS","job_id","export_jobs",30,SORTINGS);
   }
   
   public void doRun(HttpServletRequest req,ServletContext application,Connection conn) throws UserException, OptiLockException, TechException {
     HttpSession ses = req.getSession();
     LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");   
     LDecoder oD = (LDecoder) ses.getAttribute("TPF_DECODER");
     LUser oU = (LUser) ses.getAttribute("TPF_USER");
     LProperties oP = FA.props(application);      
     
     // If this holds no command, neither pattern matches and the request goes straight to normal
     // list processing.
     String sParam = oC.getS("TPF_XPAR1");
      
      // check if a command is being issued
      matSetStatus = patSetStatus.matcher(sParam);      
      matDelete = patDelete.matcher(sParam);
      // Set-status is tried first; the two prefixes differ, so at most one pattern can match.
      if (matSetStatus.find()) {
         // sets the status
         String sStatus = matSetStatus.group(1);
         // Group 2 holds only digits, so the conversion always gets a numeric string.
         int nJobId = U.cint(matSetStatus.group(2));
         updateJobStatus(conn,nJobId,sStatus);
      
      } else if (matDelete.find()) {
         // deletes the job
         int nJobId = U.cint( matDelete.group(1));
         // On the first request for an id this throws UserException, which also skips the
         // environment setup and verb processing below.
         removeJobStatus(conn,nJobId,oC);
         
      }
     
     
      // Commands run before this, so the list built by PTProcessVerb already shows the changed
      // status or the removed job.
      PTSetEnvironment(oC,conn,oU,oD,oP);    
      PTProcessVerb();
   }
      
  
   public EditorLoggingInfo getLoggingConfiguration() {
      // The third argument names the context field that holds the job name.
      return EditorLoggingInfo.build(4101,4102,"TABEXPORT_JOBS_job_name");
   }


   public List<String> requiredSecurityKeys() {
      return Str.iListOf("BATCH_ADM");
   }

   /**
    * Updates an export job status
    *
    * @param connection - Connection to read data from
    * @param jobid  - ID of the job to update
    * @param status - new status
    */
   protected static int updateJobStatus(Connection connection, int jobid, String status) throws TechException {
      // Empty ID passed -> can't update
      if (jobid == 0) return 0;

      // Empty status passed ?
      if (status.length() == 0) return 0;

      // Also increments sys_optilock, as the calls update below does.
      SQL.execSql(connection,
          "UPDATE export_jobs SET job_status='"+SQL.quoteString(status) +"',"+
          "           sys_optilock = sys_optilock + 1"+
          " WHERE job_id = "+jobid);

      // If we are re-opening, set all calls to loaded
      if (status.compareToIgnoreCase("O") == 0) {
         // The comparison ignores case, so "s:o-42" also resets the calls, while the job row
         // stores the lowercase "o". Calls already cancelled keep their status.
         SQL.execSql(connection,
             "UPDATE export_calls "+
             "   SET call_status = '"+SQL.quoteString(CallStatuses.LOADED.getStatusCode()) +"',"+
             "       sys_optilock = sys_optilock + 1"+
             "  WHERE job_id = "+jobid +" AND call_status != '"+ CallStatuses.CANCELLED.getStatusCode()+"' ");
      }

      // Returns 1 even when no row has this id; 0 only for a zero id or an empty status.
      return 1;
   }



   /**
    * Deletes a job and its calls from the database after confirmed twice
    * @return 1 when deleted; on the first click a UserException asks to click again
    */
   private int removeJobStatus(Connection conn, int nId, LContext oC) throws TechException, UserException {

      // The second request for the same id deletes. A request for another id overwrites the stored
      // id and asks again.
      if (oC.getI("TABEXPORT_JOBS___deleteMe") == nId) {

         // Calls are removed before their job, so no export_calls rows are left pointing at a
         // deleted job.
         SQL.execSql(conn,"DELETE FROM export_calls WHERE job_id ="+nId);
         SQL.execSql(conn,"DELETE FROM export_jobs WHERE job_id ="+nId);

         return 1;

      } else {

         // asks to click twice
         oC.putI("TABEXPORT_JOBS___deleteMe",nId);
         throw new UserException("Please click twice to remove.");
      }
   }


   public void PTSelectListSql(String sQueryMode,String sQueryText) throws TechException {
    
      // job_id is column 0, and the constant n_rows is column 4, a placeholder that
      // PTImproveResultLtable overwrites with the real count.
      String sFields = " J.job_id "+ 
                       ", job_name	"+
                       ", job_status	"+
                       ", security_key "+
                       ", 0 as n_rows ";
      
      String sSortOrder = "ORDER BY job_name ASC";
      
      // Text is matched as a substring of any of the three columns. For example "ope" matches any
      // job whose name, status or security key contains it.
      if (sQueryMode.equalsIgnoreCase("WithQuery")&&sQueryText.length()>0) {
        String sQuoted = SQL.quoteString(sQueryText);
        PTSetPagedQuery("Restriction: "+sQueryText,
        					     sFields,
        					     " FROM export_jobs as J "+
        					     " WHERE ( job_name like '%"+sQuoted+"%'"+
        							     "       OR job_status like '%"+sQuoted+"%' "+
        							     "       OR security_key like '%"+sQuoted+"%' ) ",
      					         sSortOrder);
      } else {                              
        // Without a query, or with empty text, every job is listed.
        PTSetPagedQuery("",
      				      sFields,
      				      " FROM export_jobs as J ",
      				      sSortOrder);
      }

   }
   
   public LTable PTImproveResultLtable(LTable ltList) throws TechException {
      
      
      // ------------------------------------------------------------------------
      // counts the calls attached to each job
      // ------------------------------------------------------------------------
      int nRecords = ltList.numRows();
      // Runs one count query per row of the current page.
      for (int i=0 ; i<nRecords; i++) {
         int nJobId = ltList.getI(i,0);
         
         int nCalls = SQL.selectInt(pt_conn, "SELECT count(*) from export_calls where job_id="+nJobId);
         // Writes into the n_rows placeholder column.
         ltList.putI(i, 4, nCalls);
      }
      
      return ltList;
   }
   
   
   public void PTValidateRecord() throws TechException, UserException {      
	   // A one-letter name such as "A" is rejected before the record is saved.
	   if (pt_oC.getS("TABEXPORT_JOBS_job_name").length()<2) {
	      throw new UserException("The job name must be at least two characters long");
	   }
	   
      if (pt_oC.getS("TABEXPORT_JOBS_job_folder").length()==0) {
         throw new UserException("The export folder should not be empty");
      }

   }
   
   public void PTImproveLoadedRecord(int nID) throws TechException, UserException {
  	 
   }
   
   public void PTSetEmptyRecord() throws TechException {
      // Clears every TABEXPORT_JOBS_ field first, so nothing carries over from a previously loaded
      // record, and then defaults the status to open.
      pt_oC.eliminaPrefisso("TABEXPORT_JOBS_");
      pt_oC.putS("TABEXPORT_JOBS_job_status", JobStatuses.OPEN.getStatusCode());
   }

   public void PTCloneThisRecord(int nidToClone) throws TechException, UserException {
      // Only job_name is passed to the base helper; no other field of the clone is changed here.
      fixNewRecordName("job_name");
   }

   public void PTRecordJustCloned(int nidOriginal, int nidClone) throws TechException {
      
   }
}
