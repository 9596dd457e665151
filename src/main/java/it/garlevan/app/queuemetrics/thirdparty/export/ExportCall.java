/*
 * Represents one row of export_calls and turns it into SQL text. Same-package code fills the
 * fields directly. getSqlInsertFields and getSqlInsertVals must list the same 18 columns in the
 * same order, because their output is joined into a single INSERT. getIdentity builds the
 * condition that addCallsToExistingJob uses to find calls already present for a job.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.thirdparty.CallStatuses;
import it.garlevan.tpf.SQL;

/** Class for exportCalls database information
 */
public class ExportCall
{
   /**
    * Never written by the insert, which sends an empty string in the call_id position instead.
    */
   int      call_id     =  -1;
   int      job_id      =   0;
   /**
    * New rows start as LOADED unless the caller sets another code.
    */
   String   job_status  =   CallStatuses.LOADED.getStatusCode();
   
   String   queue       =   "";
   String   server      =   "";
   String   uniqueId    =   "";
   int     timeStart    =   0;
   int     waitTime     =   0;
   int     talkTime     =   0;
   String   agent       =   "";
   String   callerId    =   "";
   String   callStatus  =   "";
   int      queuePos    =   0;
   String   disconnection = "";
   int      attempts      =   0;
   int      stints        =   0;
   String   IVR           = "";
   String   DNIS         =  "";
   
   public  ExportCall() { }
   
   /** INSERT field listing (and selection field list)
    */
   public  static String getSqlInsertFields( )
   {
       // The order here must match getSqlInsertVals position by position. server comes sixteenth,
       // after stints, not beside uniqueId.
       return   " call_id, "+
               "job_id, " +
               " call_status, " +
               "ast_uniqueid, " +
               "ast_queue, " +
               "ast_timestart, " +
               "ast_waittime, " +
               "ast_talktime, " +
               "ast_agent, " +
               "ast_caller, " +
               "ast_callstatus, " +
               "ast_queuepos, " +
               "ast_disconnection, " +
               "ast_attempts, " +
               "ast_stints, " +
               "ast_server, " +
               "ast_ivr, " +
               "ast_dnis ";
   }
   
   /** INSERT value listing
    */
   public String    getSqlInsertVals()
   {
       StringBuffer     s   =   new StringBuffer();
       // The first value is a literal empty string for call_id. The last value passes an empty
       // delimiter, so no comma trails before the closing parenthesis. Every value is wrapped in
       // quotes, integers included: job_id 7 becomes " '7', ".
       s.append(   " ( "  ).append( " '', " )
               .append(     insertValue( job_id, "," )      )
               .append(     insertValue( job_status, "," )  )
               .append(     insertValue( uniqueId, "," )    )
               .append(     insertValue( queue, "," )       )
               .append(     insertValue( timeStart, "," )   )
               .append(     insertValue( waitTime, "," )    )
               .append(     insertValue( talkTime, "," )    )
               .append(     insertValue( agent, "," )       )
               .append(     insertValue( callerId, "," )    )
               .append(     insertValue( callStatus, "," )  )
               .append(     insertValue( queuePos, "," )    )
               .append(     insertValue( disconnection, "," ) )
               .append(     insertValue( attempts, "," )    )
               .append(     insertValue( stints, "," )      )
               .append(     insertValue( server, "," )      )
               .append(     insertValue( IVR, "," )         )
               .append(     insertValue( DNIS, "" )         )
               .append(" ) ");

       return s.toString();    
   }
   
   /** Internal helper: returns the string identity of the call, the "where"
    *  clause      (before the "and")
    */
   public String     getIdentity()
   {
       // A call is identified by job, unique id and server together: job 7, id "abc", server "s1"
       // gives job_id = 7 AND ast_uniqueid = 'abc' AND ast_server = 's1'. The two strings pass
       // through SQL.quoteString.
       return "job_id = " + job_id + " AND ast_uniqueid = '" + SQL.quoteString( uniqueId ) + "' AND ast_server = '" + SQL.quoteString( server ) + "' ";
   }
  
    
    //////////////////////
    // Internal routines
    
    private StringBuffer    insertValue(  String   s, String  delim )
    {
        StringBuffer    r   =  new StringBuffer();
        // The string value passes through SQL.quoteString before it is wrapped in single quotes.
        r.append( " '").append(  SQL.quoteString(s)    )
         .append( "'" ).append( delim ).append(   " "   )
         .append( "" );
        return r;
    }
    
    private StringBuffer    insertValue(  int        s, String  delim )
   {
       StringBuffer    r   =  new StringBuffer();
       // Integers are quoted as well, so their column values in the INSERT have the same form as
       // the strings.
       r.append( " '").append(  Integer.toString( s )    )
        .append( "'" ).append( delim ).append(   " "   )
        .append( "" );
       return r;
   }
}
