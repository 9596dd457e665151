/*
 * Holds the one-letter status codes written to the call_status column of export_calls as shared
 * constants. Each constant wraps its code in a CallStatus built once through build. ExportCall
 * takes the LOADED code as its default status.
 */
package it.garlevan.app.queuemetrics.thirdparty;

/** Generic statuses for calls in export_calls
 */
public class CallStatuses
{
    public static  final   CallStatus      LOADED = CallStatus.build( "L" );
    public static  final   CallStatus      CANCELLED = CallStatus.build( "C" );
    public static  final   CallStatus      EXPORTED  = CallStatus.build( "X" );
    public static  final   CallStatus      DONE   =    CallStatus.build( "D" );
    
    /** Call status constants
     */
    public static class CallStatus
    {
        /**
         * The code is mutable through the public setter. Calling it on one of the shared constants
         * changes the code seen by every user of that constant.
         */
        private String  myStatus    =   null;
        
        public  static CallStatus  build( String  st )
        {
            CallStatus c = new CallStatus();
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
        
        /**
         * Adds a "Status:" prefix, so the result is not the bare code to store.
         */
        public  String  toString()
        {
            return "Status:" + myStatus;
        }
    }
}
