package ch.garlevan.app.queuemetrics.backend;

/**
 * Task names
 * 
 */
public class Task {
    
    // System stuff 
    public static final String WATCHDOG = "QM/SUPERVISOR";   // Watchdog service 
    /**
     * These strings are the names tasks are registered and looked up under, so changing one breaks
     * lookups by name.
     */
    public static final String JANITOR  = "QM/JANITOR";      // Cleanup task
    public static final String AGAW     = "QM/AGAW";         // Delayed agents activator
    public static final String CRONJOBS = "QM/CRONJOBS";     // Cron jobs 
    public static final String REALTIME = "QM/REALTIME";     // Realtime
    /**
     * Used by QmTracker to register the servlet container's own thread.
     */
    public static final String STARTER  = "QM/QmTracker";    // Starter (the listener for the ServletContext)
}
