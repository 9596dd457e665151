package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptExportCalls extends CacheAwarePagedTransactor implements TpfProcessorInterface
{

   
    
    
/**
 * Context keys use the "TABEXPORT_CALLS" prefix given to PTSetup, so the paged table shares them.
 */
public	static	final	String		JOB_ID   =  "TABEXPORT_CALLS_job_id";
public	static	final	String		JOB_NAME =  "TABEXPORT_CALLS_job_name";
    
    /** Logger facility
     */
     private final static Logger logger      = LoggerFactory.getLogger( ptExportCalls.class );

    // Command line for status changes
     Pattern            patSetStatus
                 =   Pattern.compile("^s:(.)-(\\d+)$", Pattern.CASE_INSENSITIVE );
     /**
      * Held as an instance field and reassigned on every run, so concurrent use of one instance
      * would share it.
      */
     Matcher            matSetStatus
                 =   null;

    
    /** Sorting not based on a standard code, but absolute ones
     */
    public static final String[][]    SORTINGS   =  new String[][]
    {
        // Code Default ASC Default DESC
        { "tst"    ,   "ORDER BY ast_timestart ASC" ,  "ORDER BY ast_timestart  DESC"  }
        ,{ "caller" ,   "ORDER BY ast_caller    ASC" ,  "ORDER BY ast_caller     DESC"  }
        ,{ "que"    ,   "ORDER BY ast_queue     ASC" ,  "ORDER BY ast_queue      DESC"  }
        ,{ "age"    ,   "ORDER BY ast_agent     ASC" ,  "ORDER BY ast_agent      DESC"  }
        ,{ "wai"    ,   "ORDER BY ast_waittime  ASC" ,  "ORDER BY ast_waittime   DESC"  }
        ,{ "talk"   ,   "ORDER BY ast_talktime  ASC" ,  "ORDER BY ast_talktime   DESC"  }
        ,{ "ivr"    ,   "ORDER BY ast_ivr       ASC" ,  "ORDER BY ast_ivr        DESC"  }
        ,{ "dnis"   ,   "ORDER BY ast_dnis      ASC" ,  "ORDER BY ast_dnis       DESC"  }
    };
    
    public ptExportCalls()
    {
        PTSetup(    KA.TABELLA_EXPORT_CALLS ,                   // Main form name
                    "TABEXPORT_CALLS",                     // Context prefix
                    "call_id",             // ID of the main column
                    "export_calls",         // Table name
                    
				    100, 		// size of the page
				    SORTINGS
                    
        );
        
    }
     
    public void doRun( HttpServletRequest request, ServletContext application, Connection dbConn ) throws  UserException, OptiLockException, TechException
    {
        // ================ fetches the context and parameters from the HTTP Session
        HttpSession session = request.getSession();
        LContext  pt_oC      = (LContext) session.getAttribute(      "TPF_CONTESTO" );
        LDecoder  pt_dec     = (LDecoder)session.getAttribute(      "TPF_DECODER" );
        LUser     pt_u       = (LUser)   session.getAttribute(      "TPF_USER" );
        //
        
        String    s    =    pt_oC.getS("TPF_XPAR1");
        
        matSetStatus         = patSetStatus.matcher( s );
        // A status command is tried first; otherwise a positive TPF_XPAR1 is taken as the job to
        // show.
        if( matSetStatus.find() )
        {
             String   status  =   matSetStatus.group(1);
             // After a status change the selected job stays as it was, and the list is still
             // processed below.
             updateCallStatus( dbConn, U.cint( matSetStatus.group( 2 ) ), status );
        }
        else
        if( pt_oC.getI( "TPF_XPAR1") > 0 )
        {
             pt_oC.putI( JOB_ID, pt_oC.getI( "TPF_XPAR1") );
        }
        
        PTSetEnvironment( pt_oC, dbConn, pt_u, pt_dec, FA.props( application ) );
        PTProcessVerb();
    }
    
     /** Fills up details for the class
      */
    public CacheAwarePagedTransactor.EditorLoggingInfo     getLoggingConfiguration()
    {
        // The two numbers and the key are passed as given to the logging setup of the base class.
        return CacheAwarePagedTransactor.EditorLoggingInfo.build( 4091
                , 4092
                , "TABEXPORT_CALLS_call_id" );
    }
    
        /** Security keys required to access this transaction.
         */
    @Override
    public List<String> requiredSecurityKeys()
    {
        // Only users holding BATCH_ADM may run this transaction.
        return   Str.iListOf( "BATCH_ADM" );
    }
    
    private int getJobId()
    {
        // Returns 0 when no job was picked, so the list query then looks for job_id = 0.
        int     j   =   pt_oC.getI( JOB_ID );
        logger.info( "Job corrente:" + j );
        return j;
    }
    
    private String   getJobName() throws TechException
    {
        String     query =  "select job_name "
                    + "  from export_jobs " +
                            " where job_id = " + getJobId();

        return SQL.selectScalare( this.pt_conn, query );
    }
    
    private int updateCallStatus( Connection   dbConn, int  call_id, String newStatus ) throws TechException
    {
        // A call id of 0 or an empty status is ignored and returns 0; otherwise 1 is returned
        // without checking how many rows changed.
        if( call_id== 0 ) return 0;
        if( newStatus.length() == 0 ) return 0;

        // Updates according to new status
        SQL.execSql( dbConn, "UPDATE export_calls " +
                "          SET call_status = '" + SQL.quoteString( newStatus ) + "' " +
                        "        WHERE call_id = " + call_id );

        return 1;
    }
    
    //============== PTTabellaPaginata IMPLEMENTATION
   
    /**
     * Builds the select SQL and the column list data
     */
    public void PTSelectListSql( String mode, String resVal) throws TechException
    {
        String ctx = "";
				
		String	fieldsSQL = " call_id, job_id, call_status, "
                         + " ast_uniqueid, ast_queue, ast_timestart, ast_waittime, ast_talktime, "
                         + " ast_agent, ast_caller, ast_callstatus, ast_queuepos, ast_disconnection, "
                         + " ast_attempts, ast_stints, ast_server, ast_ivr, ast_dnis ";
      
		
        String orderBySQL = "ORDER BY call_id ASC";
       
		
		// The search text is quoted before being placed in the LIKE patterns; % and _ typed by the
		// user still act as wildcards.
		if( mode.equalsIgnoreCase( "WithQuery" ) && resVal.length() > 0 )
		{
            String quotedVal  =   SQL.quoteString( resVal );
            ctx = "Restriction: " + resVal;
            

            PTSetPagedQuery( ctx, fieldsSQL
                    ,       "  FROM export_calls "
                            + " WHERE job_id = " + getJobId()
                            + " AND ( ast_uniqueid like '%" + quotedVal + "%'"
                            + "       OR ast_queue  like '%" + quotedVal + "%'"
                            + "       OR ast_agent  like '%" + quotedVal + "%'"
                            + "       OR ast_caller like '%" + quotedVal + "%'"
                            + "       OR ast_ivr    like '%" + quotedVal + "%'"
                            + "       OR ast_dnis   like '%" + quotedVal + "%'"
                            + "       )"

                    ,
                     orderBySQL
                    );
		}
		else
        {
			PTSetPagedQuery(
                    ctx, fieldsSQL
				    ,       "  FROM export_calls "
                            + " WHERE job_id = " + getJobId()
                    ,
                     orderBySQL
					);
        }
        
        // The job name is looked up again on every listing so the page header follows the current
        // job id.
        pt_oC.putS( JOB_NAME, getJobName() );
		
    }
    
     /**
	  *  Validates the record and decides if the record is acceptable
	  */
	public void PTValidateRecord( ) throws TechException, UserException	{
	}
	

	/**
	*   Method called you retrieve more information from a single row off the database.
	*	Allows listable information to be filled up and presented in a single-row object fashion
	*/
	public	void	PTImproveLoadedRecord( int	row )	throws TechException, UserException {
	}
	
	//============== PTTabellaStup IMPLEMENTATION
	
	/**
	 *   Method called to set the initial values for a new record to be inserted
	 * @throws TechException 
	 */
	public void 	PTSetEmptyRecord() throws TechException {
	}
	
	public void PTCloneThisRecord(int row) throws TechException,
			UserException {
	}
	
	
	/** Entry point: called after all general members of the class receive the current
	 *  Cloned row number. Allows the programmer to act pretty much like in the UPDATE case.
	 */
	public void PTRecordJustCloned(int rowCloned, int newRow)
			throws TechException {
	}
	
	

}
