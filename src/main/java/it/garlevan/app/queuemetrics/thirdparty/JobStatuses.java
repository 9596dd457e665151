/*
 * Holds the one-letter job status codes as shared constants, each a JobStatus wrapper built once
 * through build. prepareExportJob writes the OPEN code when it loads a job. The 'C' used by CLOSED
 * is the same letter CallStatuses uses for CANCELLED, so the two sets are only meaningful within
 * their own table.
 */
package it.garlevan.app.queuemetrics.thirdparty;

/** Generic statuses for jobs in export_jobs
 */
public class JobStatuses
{
    public static  final   JobStatus      OPEN = JobStatus.build( "O" );
    public static  final   JobStatus      CLOSED = JobStatus.build( "C" );
    public static  final   JobStatus      BUILDING  = JobStatus.build( "B" );
    public static  final   JobStatus      SENT   =    JobStatus.build( "S" );
    
    /** Job status constants
     */
    public static class JobStatus
    {
        /**
         * The public setter changes the code in place, so calling it on a shared constant affects
         * every user of that constant.
         */
        private String  myStatus    =   null;
        
        public  static JobStatus  build( String  st )
        {
            JobStatus c = new JobStatus();
            c.setStatusCode( st );
            return c;
        }
        
        public void setStatusCode( String  s )
        {
            myStatus    = s;
        }
        
        public String getStatusCode( )
        {
            return myStatus;
        }
        
        public  String  toString()
        {
            return "Status:" + myStatus;
        }
    }
}
