/*
 * Prepares an export job for a request and publishes its data into the session context. It first
 * clears every EXPORT_JOB_ key and blanks EXPORT_JOB_roundNo. For a positive job id it issues the
 * OPEN status update, reads the job row, makes sure the job's subfolder exists and stores the job
 * id, name, parameters, folder and handler code under EXPORT_JOB_ keys. The status update happens
 * before the row is read and before the folder is created, so a folder error arrives after it.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.thirdparty.JobStatuses;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.File;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Unified job preparation object: loads the job and fills up the EXPORT_JOB_ context.
 * 
 */
public class prepareExportJob implements TpfProcessorInterface
{

    public prepareExportJob()
    {
    }

    public void doRun(HttpServletRequest request, ServletContext application, Connection dbConn ) throws TechException, UserException
    {
        // ================ fetches the context and parameters from the HTTP Session
        HttpSession session = request.getSession();
        LContext  pt_oC      = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder  pt_dec     = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser     pt_u       = (LUser)   session.getAttribute("TPF_USER");
        //

        pt_oC.eliminaPrefisso( "EXPORT_JOB_" );
        
        // 0 or below loads nothing, leaving the context with only the blank roundNo among the
        // EXPORT_JOB_ keys.
        int jobToExport = pt_oC.getI( "TPF_XPAR1" );
        pt_oC.putS("EXPORT_JOB_roundNo", "" );
        
        if( jobToExport > 0 )
        {
            ptExportJobs.updateJobStatus( dbConn, jobToExport, JobStatuses.OPEN.getStatusCode() );
            
            // Loads the record, checks for the handler to use
            String query =  "select job_name, job_folder, job_type_code, job_params "
                            + "  from export_jobs " +
                                    " where job_id = " + jobToExport;

            // Only row 0 is read, with columns 0 to 3 being name, folder, type code and parameters
            // as selected above.
            LTable   lt = SQL.selectLt( dbConn, query );
            
            // Generates a subfolder for this job, if it doesn't exist
            String   generatedFolder = checkAndGenerateSubfolder( lt.getS( 0, 0 ), lt.getS( 0, 1 ) );
            
            // OK, fillup EXPORTJOB_ event information
            pt_oC.putI( "EXPORT_JOB_id", jobToExport );
            pt_oC.putS( "EXPORT_JOB_name", lt.getS( 0, 0 ) );
            pt_oC.putS( "EXPORT_JOB_parameters", lt.getS( 0, 3 ) );
            pt_oC.putS( "EXPORT_JOB_folder", generatedFolder );
            // The handler id is the job_type_code column.
            pt_oC.putS( "EXPORT_JOB_handlerID", lt.getS( 0, 2 ) );
        }
    }

    /** Generates the target folder,
     *  and throws an exception in case of error!
     */
    private String checkAndGenerateSubfolder(String jobName, String mainFolder) throws TechException
    {
        // Makes sure there is one separator before the job name: "exports" and "job1" give
        // "exports/job1".
        if( ! mainFolder.endsWith("/")) mainFolder = mainFolder + "/";
        
        String s = mainFolder  + jobName;
        
        File   f = new File( s );
        boolean ok =true;
        // If the path already exists, even as a plain file, ok stays true and the path is
        // returned. mkdir creates only the last level, so a missing parent makes it return false
        // and raises the TechException.
        if( ! f.exists() )
        {
            ok = (new File( s ) ).mkdir();
        }
        
        if( ! ok ) throw new TechException( "Error when generating " + s + " subfolder" );
        return s;
    }
}
