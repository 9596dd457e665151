/*
 * Runs the scheduled jobs stored in the cron_jobs table as a BaseTask woken by a 10 s alarm. Setup
 * waits for the web application's keepalive page, reads the JDBC URI and loads the enabled rules
 * into memory. On each alarm, Cron selects the rules due between the previous alarm and now. Each
 * selected rule is marked running, its job URL is called over HTTP as the rule's user, and the
 * outcome is logged and written back. The rules are reloaded after any run, or when another thread
 * calls askForReloadDb, which sends MsgReloadDb to this task.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.MsgAlarmRings;
import ch.garlevan.app.queuemetrics.backend.threads.cron.Cron;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronRule;
import ch.garlevan.tpf.slicedbread.MessagingConsole;
import ch.garlevan.tpf.slicedbread.SbTools;
import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.MsgCommon;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;

/**
 * This thread is responsible for running the cron jobs.
 *
 */
public class CronJobThread extends BaseTask {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(CronJobThread.class);
    /**
     * Set in setup; every connection opened by this task uses it.
     */
    private String jdbc_uri = "";
    /**
     * Set during the keepalive polling in setup; processUrl builds each job URL from it.
     */
    private String baseQmUrl = "";
    /**
     * Lower bound of the next scheduling window; it starts at construction time and moves to each
     * alarm's time.
     */
    private Date lastRun = new Date();

    // The database of all the cron jobs
    private LTitledTable rulesDb = new LTitledTable();

    @Override
    public org.slf4j.Logger logger() {
        return logger;
    }

    @Override
    public long alarmAfter() {
        // Rules are checked in 10 s windows, which is the scheduling granularity.
        return 10000; // 10.0s
    }

    @Override
    public void setup() throws java.lang.Throwable {
        // Sleep here, just let the web server and context fully load
        U.waitMs(2000);

        // Poll the webapp keepalive until it answers, for up to 60s
        if (!new SbTools.BlockUntil() {

            @Override
            public boolean stopIfTrue() {
                // Recomputed on every attempt. On failure getBaseUrl yields "--nourl--", so the
                // request fails and the poll retries.
                baseQmUrl = getBaseUrl(getApplication());
                String anyUrl = baseQmUrl + "/qm_keepalive.do";
                try {
                    GarlevanHttpClient lhc = new GarlevanHttpClient();
                    lhc.setVerbose(true);
                    lhc.setUrl(anyUrl, GarlevanHttpClient.Request.GET);
                    lhc.connect();
                    // A non-200 status is raised so it goes through the same retry path: log, wait
                    // 2 s, return false.
                    if (lhc.getHttpStatusCode() != 200) {
                        throw new TechException("When processing URL: " + anyUrl + " got response " + lhc.getHttpStatusCode());
                    } else {
                        ll("Webapp appears to be up");
                        return true;
                    }

                } catch (TechException tex) {
                    ll("Webapp appears to be down at inner URL '" + anyUrl + "'", tex);
                    // Pauses between attempts, so the 60000 ms budget allows a series of tries
                    // spaced a little over 2 s apart.
                    SbTools.sleep(2000);
                    return false;

                }
            }
        }.sync(60000)) {
            // Setup continues even when the keepalive never answers; later job calls will then
            // report KO/CONN or KO/SVC.
            logger.error("Webapp access failed - expect errors");
        }


        jdbc_uri = SysProps.getInstance().getTpfInfo().jdbcUri;
        // A missing URI throws out of setup, which ends the task through BaseTask's error
        // shutdown.
        if (jdbc_uri == null || jdbc_uri.trim().isEmpty()) {
            throw new TechException("Empty JDBC URI");
        }

        // Rules are loaded before the thread-up record is written; both use jdbc_uri.
        reloadRulesDb();
        logThreadUp();

    }

    /**
     * Get base URL for all accesses
     */
    private String getBaseUrl(ServletContext sc) {
        try {
            return Props.localWebApp(FA.props(sc)).replace("$PORT", "8080").replace("$WEB", sc.getContextPath());
        } catch (Throwable ex) {
            logger.error("Could not get base URL", ex);
            return "--nourl--";
        }
    }

    @Override
    public void onMsg(Msg m) throws java.lang.Throwable {

        // Process events
        if (m instanceof MsgAlarmRings) {
            processEvents();

            // Reload rules DB
        } else if (m instanceof MsgReloadDb) {
            reloadRulesDb();

        } else {
            // Other messages are only logged and then ignored.
            ll("Unknown message:" + m.toString());
        }
    }

    /**
     * Reload the rules DB
     */
    private void reloadRulesDb() {
        // Only enabled jobs with a positive as_user are kept. A failed query yields an empty
        // table, so no rules run until a later reload succeeds.
        rulesDb = safeQuery(
                "  SELECT cron_id, job_type, job_id, is_recurring,        hour, dow, dom, last_run_end, as_user "
                + "  FROM cron_jobs "
                + " WHERE is_enabled = 1 "
                + "   AND as_user > 0");
    }

    /**
     * Process events: run the rules that are due between the last run and now.
     */
    private void processEvents() {
        Date now = new Date();

        // A new Cron is built on each alarm from the current table, so no rule state carries over
        // between alarms.
        Cron c = new Cron();
        c.resetRules().addRules(rulesDb);
        List<CronRule> toRun = c.run(lastRun, now);
        // The window moves forward at once. Rules run synchronously on this thread, so while they
        // run the task answers no messages.
        lastRun = now;

        for (CronRule cr : toRun ) {
            runRule(cr);
        }
        // Some rules where triggered, so reload the configuration
        if (!toRun.isEmpty()) {
            // The reload picks up the last_run_end and is_running values that logJobEnd just
            // wrote, for use in the next window.
            reloadRulesDb();
        }

    }

    /**
     * Run a single rule
     * @param cr 
     */
    private void runRule(CronRule cr) {
        ll("Running rule: " + cr);

        long startMs = System.currentTimeMillis();
        Connection c = null;
        String appResult = "?";
        new SysLog();
        try {
            // Each rule gets its own connection, which is closed in the finally block.
            c = SQL.openConnection("", jdbc_uri);

            // Who do we run as?
            String asLogin = getUserName(c, cr.asUser);

            // Mark the job running
            logJobStart(c, cr.cronId);
            
            // Run the job - note the special user
            CronFactory.UrlAuth url = CronFactory.getDetailsFor(cr).getUrl(c);
            // The result is OK, KO/SVC or KO/CONN from processUrl. The catch sets ERR when an
            // earlier step throws, such as an unknown user id.
            appResult = processUrl(url, asLogin);

        } catch (Throwable th) {
            ll("Error running rule " + cr, th);
            appResult = "ERR";
            
        } finally {
            // Runs whether or not the job succeeded, so is_running is cleared and the outcome
            // stored. logJobEnd catches its own errors, so the connection still gets closed.
            logJobEnd(c, cr, startMs, appResult);
            SQL.closeConnection(c);
        }

    }

    /**
     * Process URL and do logging
     */
    private String processUrl(CronFactory.UrlAuth uu, String asLogin) {
        String ret = "?";
        try {
            GarlevanHttpClient lhc = new GarlevanHttpClient();
            lhc.setVerbose(true);
            // The job details build the request URL from baseQmUrl and the login the job should
            // act as.
            lhc.setUrl(uu.getOtpURL(baseQmUrl, asLogin), GarlevanHttpClient.Request.GET);
            // The body is lower-cased so the error-marker checks below ignore case.
            String result = lhc.connect().toLowerCase();
            
            // A 200 status alone is not success. A body containing "inner exception" or "problem
            // occurred" counts as a service failure.
            if( lhc.getHttpStatusCode() == 200 && !result.contains("inner exception" )
                && !result.contains("problem occurred")) {
                ret = "OK";
            } else {
                ret = "KO/SVC";
            }
        } catch( TechException tex ) {
            ll( "Error connecting", tex );
            // TechException from connect becomes KO/CONN; processUrl itself does not throw it.
            ret = "KO/CONN";
        }
        
        return ret;
    }

    @Override
    public void shutdown() throws java.lang.Throwable {
        ll("Thread Shutdown.");
    }

    /**
     * ** UTILS *********
     */
    private void ll(String s) {
        // Warning-level line tagged with this task's PID; the two-argument form below logs at
        // error level with the throwable.
        logger.warn("PID {}: {}", getOwnPid(), s);
    }

    private void ll(String s, Throwable t) {
        logger.error("PID {}: {}", getOwnPid(), s, t);
    }

    /**
     * Run query safely
     */
    private LTitledTable safeQuery( String q ) {
        Connection c = null;
        LTitledTable ltt = null;
        try {
            c  = SQL.openConnection("", jdbc_uri);                    
            ltt = SQL.selectLtt(c, q);

        } catch (Throwable th) {
            ll("Trying to run query: '" + q + "'", th);
        } finally {
            SQL.closeConnection(c);
        }
        // Callers never receive null: a failed query yields an empty table.
        if( ltt == null ) {
            ltt = new LTitledTable();
        }
        
        return ltt;
    }
    
    /** Log a thread UP */
    private void logThreadUp() {
        Connection c = null;
        try {
            SysLog sl = new SysLog();
            c  = SQL.openConnection("", jdbc_uri);
            // Records in the system log that the cron thread came up; failures are only logged.
            sl.logCronjobThreadUp(c);
                    
        } catch (Throwable th) {
            ll("Writing sysup", th);
        } finally {
            SQL.closeConnection(c);
        }
    }

    /** Mark is_running so the overlap is avoided **/
    private void logJobStart( Connection c, int cronId ) throws TechException {
        // Set before the job URL is called and cleared in logJobEnd, so a row stays marked running
        // only while its job is in progress.
        SQL.execSql( c, "UPDATE cron_jobs "
                + "  SET is_running = 1 "
                + "  WHERE cron_id =" + cronId);
    }
    
    /** Log job end **/
    private void logJobEnd( Connection c, CronRule cr, long startMs, String appResult ) {
        try {
            long myms = System.currentTimeMillis() - startMs;
            SysLog sl = new SysLog();
            LUser user = new LUser();
            // A minimal user is built for SysLog: asUser 12 gives user id "12" and login "#12".
            user.setUserId( "" + cr.asUser );
            user.setLogin( "#" + cr.asUser );
            sl.init(user, null, null );
            
            // Figure out job's name
            String uname = CronFactory.getDetailsFor(cr).getFullName(c).decode();
            
            // Write the log
            boolean ok = "OK".equalsIgnoreCase(appResult);
            sl.logCronjobCompletion(c, cr.cronId, uname, ok, myms, appResult );
            
            // Stores the end time as the current local time in yyyy-MM-dd HH:mm:ss format,
            // together with the result string as last_run_state.
            SQL.execSql( c, "UPDATE cron_jobs "
                + "  SET is_running = 0, last_run_end = " 
                + SQL.qq(U.gtDataOdierna("yyyy-MM-dd HH:mm:ss")) + ", "
                + "last_run_state = " + SQL.qq(appResult)
                + "  WHERE cron_id =" + cr.cronId);
            
            
        } catch( Throwable tex ) {
            ll("Error logging job end", tex );
        }
    }
    
    
    /**
     * Get user name from ID
     * @param c
     * @param userId
     * @return 
     */
    private String getUserName( Connection c, int userId ) throws TechException {
        String q = "SELECT login "
                 + "  FROM arch_users "
                 + " WHERE user_id = " + userId; 
        
        String ret = SQL.selectScalare( c, q );
        // An empty result means no user with that id; the exception makes runRule record ERR.
        if( ret.isEmpty() ) {
            throw new TechException("No user found for id: " + userId );
        } else {
            return ret;
        }
    }

    /**
     * This class constitutes a message to reload the DB
     */
    public static class MsgReloadDb extends MsgCommon {
        @Override
        public String toString() {
            return "MsgReloadDb";
        }
    }

    /**
     * Ask cron thread to reload.
     */
    public static void askForReloadDb() {
        MessagingConsole console = MessagingConsole.getConsole();
        // The cron task is located by the description it was registered under, and its PID becomes
        // the message's target.
        PID toCron = console.findByDescription( Task.CRONJOBS );
        MsgReloadDb m = new MsgReloadDb();
        m.setToPid( toCron );
        // The cron task handles the message in its own receive loop, so the reload happens after
        // this call returns.
        console.send( m );
        
        // Give the cron thread time to process the request
        SbTools.sleep(100);
    }
    
    
}
