/*
 * Adds calls held in the session's CODA_ltOK table to the export_calls rows of an export job. Mode
 * "t" adds every row; mode "s" adds the single row whose column 0 matches JOB_CALLID. Each row
 * becomes an ExportCall buffered in arCalls. When the buffer passes BATCH_SIZE, or at the end,
 * syncDatabaseItems drops calls already stored for the job, counting them as skipped, and inserts
 * the rest in one multi-row INSERT, counting them as committed. The buffer and both counters are
 * instance fields shared by all these steps.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.thirdparty.CallStatuses;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Takes a call from the queue, and adds it to the selected export job
 */
public class addCallsToExistingJob implements TpfProcessorInterface
{
    
    /**
     * The buffer flushes once it holds BATCH_SIZE + 1 calls, so a flush carries at most 11.
     */
    final static    int BATCH_SIZE  =   10;
    
    public addCallsToExistingJob() {
    }
    
    public void doRun( HttpServletRequest request, ServletContext application, Connection dbConn ) throws
            TechException, UserException
    {
        // ================ fetches the context and parameters from the HTTP Session
        HttpSession session = request.getSession();
        // These session objects are set by the surrounding framework; a missing context makes the
        // getS call below fail.
        LContext  pt_oC      = (LContext) session.getAttribute( "TPF_CONTESTO" );
        LDecoder  pt_dec     = (LDecoder)session.getAttribute( "TPF_DECODER" );
        LUser     pt_u       = (LUser)   session.getAttribute( "TPF_USER"    );
        //
                
        String   opType = pt_oC.getS("TPF_XPAR1");
        int      job2Edit = pt_oC.getI("CODA_add_to_export_job");
        
        // The summary text is delivered by throwing it as a UserException, even when the save
        // succeeded.
        if( opType.equalsIgnoreCase( "t" )  && job2Edit > 0  ) // Adds all the taken calls
        {
            String result = this.addTakenCalls( job2Edit
                                  , pt_oC.getLt( "CODA_ltOK") , dbConn );
            throw new UserException( result );   
        }
        else
        if( opType.equalsIgnoreCase( "s" )  && job2Edit > 0  ) // Single call info
        {
            String result ;
            int    callRow;
            String st_taken_call_id = pt_oC.getS("JOB_CALLID");
            
            // The result is -1 when no row matches; addTakenCall then returns false and
            // JOB_ADDRESULT is left unset.
            callRow = this.searchTakenCall( pt_oC.getLt( "CODA_ltOK")
                       , st_taken_call_id );
            
            if( addTakenCall( job2Edit
                              , pt_oC.getLt( "CODA_ltOK"), callRow, dbConn ) )
            {
        
                // addTakenCall only buffers, so this flush is what writes the call and updates
                // callsCommitted. With a fresh instance, 0 committed means the call was already in
                // the job and was skipped.
                syncDatabaseItems( job2Edit, dbConn );
                result = "";
                if( this.callsCommitted == 0 ) result =   pt_dec.k( "qa_frm_callnotadded" );
                else                           result =  pt_dec.k( "qa_frm_calladded" );

                pt_oC.putS( "JOB_ADDRESULT", result );
            }
        }
        else throw new UserException( "Unknown parameters" );      
    }
    
    /**
     * Returns the first row whose column 0 equals cId exactly (case-sensitive), or -1.
     */
    private int   searchTakenCall( LTable    callList, String   cId )
    {
        for( int i=0;i<callList.numRows(); i++ )
        {
            if( callList.getS( i, 0) .compareTo( cId ) ==0 ) return i;
        }
        return -1;
    }
    
    /**
     * Copies fixed columns of the call table into an ExportCall; column 0 serves both as the
     * searched call id and as uniqueId. Returns false without buffering anything when the row is
     * -1 or the job is 0.
     */
    private boolean   addTakenCall( int   job_id, LTable  callList, int  record, Connection  dbConn ) throws TechException
    {
        if( record== -1 || job_id == 0 ) return false;
       
        ExportCall      eC = new ExportCall();
        eC.job_id           =   job_id;
        eC.job_status       =   CallStatuses.LOADED.getStatusCode();
        
        eC.queue            =       callList.getS( record, 8 );
        eC.server           =       callList.getS( record, 13 );
        eC.uniqueId         =       callList.getS( record, 0 );
        eC.timeStart        =       callList.getI( record, 9 );
        eC.waitTime         =       callList.getI( record, 3 );
        eC.talkTime         =       callList.getI( record, 4 );
        eC.agent            =       callList.getS( record, 6 );
        eC.callerId         =       callList.getS( record, 1 );
        eC.callStatus       =       callList.getS( record, 12 );
        eC.queuePos         =       callList.getI( record, 15 );
        eC.disconnection    =       callList.getS( record, 5 );
        
        eC.attempts         =       callList.getI( record, 10 );
        eC.stints           =       callList.getI( record, 32 );
        eC.IVR              =       callList.getS( record, 17 );
        eC.DNIS             =       callList.getS( record, 16 );
        
        // Only buffers the call; it may trigger a flush when the buffer passes BATCH_SIZE.
        addTakenCalls( job_id, eC, dbConn );
        return true;
    }
    
    /** Entry point: adds a series of taken calls into the export table for this job.
     *  @param job_id      Job id to modify
     *  @param openRecords Open records to insert in the export table to modify
     */
    private String     addTakenCalls( final int   job_id, LTable openRecords, Connection  dbConn ) throws TechException
    {      
        // In this path the boolean result of each addTakenCall is ignored.
        for( int i=0;i< openRecords.numRows();i++ )
        {
            addTakenCall( job_id, openRecords, i, dbConn );    
        }
        
        
        // Synchs the remaining buffer
        syncDatabaseItems( job_id, dbConn );
        
        // Example: 25 rows of which 3 are already in the job give "Data saved. [22/3]".
        return "Data saved. [" + this.callsCommitted
                       + "/" + this.callsSkipped
                       + "]";
    }
    
    /**
     * Sized BATCH_SIZE + 1, the most it holds before a flush.
     */
    List        arCalls =   new ArrayList( BATCH_SIZE+1 );
    int         callsCommitted
                        =   0;
    int         callsSkipped
                        =   0;


    
    private void    addTakenCalls( final int   job_id, ExportCall    eC, Connection  dbConn ) throws TechException
    {
        arCalls.add( eC );
        // Example: the 11th buffered call makes the size 11 > 10, so the batch is written now.
        if( arCalls.size() > BATCH_SIZE )    syncDatabaseItems( job_id, dbConn );
    }
    
    /** Submits remaining database items to the actual record.
     *  Filter identical items and increases counters.
     */
    private void     syncDatabaseItems( final int job_id, Connection  dbConn ) throws TechException
    {
        // Skip all that's empty
        if( arCalls.size() == 0 ) return ;
        
        // Definitely filters ALL elements from the insert list that are already in the export table
        StringBuffer    sb  =   new StringBuffer();
        // One SELECT covers the whole batch by joining every call's identity condition with OR.
        sb.append( "SELECT ast_server, ast_uniqueid ")
          .append( "  FROM export_calls " )
          .append( " WHERE ( " );
        
        int j =0;
        for( Iterator i=arCalls.iterator(); i.hasNext(); )
        {
            ExportCall   hm  =   (ExportCall) i.next();
            if( j > 0 ) sb.append(" OR " );
            sb.append( " (").append( hm.getIdentity() ).append( ") " );
            j++;
        }
        sb.append( "  )" );
        
        LTable lt = SQL.selectLt( dbConn, sb.toString() );
        for( int i=0;i<lt.numRows();i++ )
        {
            String   server = lt.getS( i, 0 );
            String   uniqueid = lt.getS( i, 1 );
            
            for( Iterator k = arCalls.iterator(); k.hasNext(); )
            {
                ExportCall    ec =  (ExportCall) k.next();
                // The match is case-insensitive on server and unique id. break removes only the
                // first buffered call that matches an existing row, so an identity buffered twice
                // can still be inserted once.
                if( server.equalsIgnoreCase( ec.server ) && uniqueid.equalsIgnoreCase( ec.uniqueId ) )
                {
                    callsSkipped++;
                    k.remove();
                    break;
                }
            }
        }
        
        // Loads in the rest
        if( arCalls.size() > 0 )
        {
            // The calls left after filtering go into one INSERT with one value tuple each, in the
            // column order of getSqlInsertFields.
            StringBuffer    s = new StringBuffer();
            // Generates the insert
            s.append( "INSERT INTO export_calls ( " ).append( ExportCall.getSqlInsertFields())
             .append( " ) " )
             .append( "VALUES  " );
            
        
            j =0;
            for( Iterator i=arCalls.iterator(); i.hasNext(); )
            {
                ExportCall   hm  =   (ExportCall) i.next();
                if( j > 0 ) s.append(" , " );
                s.append( hm.getSqlInsertVals() );
                // Counted while the statement is being built, before execSql runs it.
                callsCommitted++;    
                j++;
            }
            s.append(" ");
        
            // The buffer is emptied only after this call returns, so the next flush starts from an
            // empty list.
            SQL.execSql( dbConn, s.toString() );
        }
        
        // Clears the list
        arCalls.clear();
    }
}
