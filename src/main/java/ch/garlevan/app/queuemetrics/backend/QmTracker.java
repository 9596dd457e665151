/*
 * Servlet context listener that ties the supervisor task's lifetime to the web application. At
 * construction, its field initialisers register the calling thread on the messaging console as
 * STARTER, giving it a PID to send from and receive on. On context start it registers a
 * WatchdogThread under Task.WATCHDOG and waits up to 5 s for a first message. On destroy it asks
 * that task to stop and waits up to 3 s. The static stop helpers work on any named task, and
 * currentState lists the console's queues as strings.
 */
package ch.garlevan.app.queuemetrics.backend;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.threads.WatchdogThread;
import ch.garlevan.tpf.slicedbread.MessagingConsole;
import ch.garlevan.tpf.slicedbread.SbTools;
import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.containers.QueueInfo;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgPleaseStop;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.tpf.slicedbread.messages.error.MsgErrUndeliverable;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On startup this registers itself to the messaging backplane so that it is accessible.
 * It is started and shutdown as part of the WebApplication well-being.
 *
 */
public class QmTracker implements ServletContextListener {

    /**
     * The starter.
     */
    final MessagingConsole console = MessagingConsole.getConsole();
    /**
     * Registered when the listener is constructed, before contextInitialized runs; this PID is the
     * mailbox for the start and stop handshakes below.
     */
    final PID qmTracker = console.registerExistingThread( Task.STARTER );


    static Logger logger = LoggerFactory.getLogger(QmTracker.class);
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // A null event skips initialisation; customInit can also be called directly with a
        // ServletContext.
        if (sce != null) {
            ServletContext sc = sce.getServletContext();
            logger.error("Initializing ContextPath: " + sc.getContextPath());
            customInit(sc);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        customDispose();
    }

    public void customInit(ServletContext sc) {
        logger.error( "QueueMetrics 26.10.3-11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m starting up." );
        startWatchdog(sc);
    }



    public void customDispose() {
        logger.error( "QueueMetrics 26.10.3-11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m shutting down." );
        stopWatchdog();
    }

    public void startWatchdog( ServletContext app ) {
        BaseTask t = new WatchdogThread();
        // The context is attached before registration because tasks read it through getApplication
        // once they run.
        t.setApplication(app);
        console.register( qmTracker, Task.WATCHDOG, t );

        // Wait for the thread to START
        try {
            // Waits at most 5000 ms on the starter's mailbox. A timeout returns null and is
            // ignored, so startup goes on even if the watchdog never answers.
            Msg m = console.receive( qmTracker, 5000);
            if( m != null ) {
                logger.warn( m.toString() );
            }

        } catch( Throwable ex ) {
            logger.error( "Cannot start Watchdog", ex );
        }
    }

    public void stopWatchdog() {
        try {
            // The boolean result is discarded; only an exception from the stop sequence is logged.
            stopThread( qmTracker, Task.WATCHDOG, 3000 );
            
        } catch( Throwable ex ) {
            logger.error( "Cannot stop Watchdog", ex );
        }
    }



    public static boolean doStopThread( final PID myself, final String threadToStop, final long maxWait ) {
        final MessagingConsole mc = MessagingConsole.getConsole();
        // Resolves the target by name; null means nothing is registered under it, which counts as
        // already stopped.
        final PID pid = mc.registerExistingThreadByName( threadToStop );
        if( pid == null ) {
            return true;
        } else {
           // BaseTask.run answers MsgPleaseStop by calling shutdown and leaving its loop.
           mc.send( MsgPleaseStop.build(myself, pid ));
        }

        // BlockUntil keeps calling stopIfTrue until it returns true or maxWait ms elapse; the
        // method returns what sync reports.
        return new SbTools.BlockUntil() {
            @Override
            public boolean stopIfTrue() {
                try {
                    // Each poll waits 50 ms. A null (timeout) or an unrelated message keeps
                    // waiting. MsgProcessEnded, MsgErrUndeliverable (the target's queue is gone)
                    // or any exception ends the wait.
                    Msg m = mc.receive( myself, 50 );
                    // Logged on every poll, including timeouts where m is null.
                    logger.error( "When stopping " + threadToStop + " received msg: " + m );
                    if( m instanceof MsgProcessEnded ) {
                        return true;
                    } else if( m instanceof MsgErrUndeliverable ) {
                        // This is the NORMAL exit from the loop
                        return true;
                    } else {
                        return false;
                    }
                } catch( Throwable th ) {
                    return true;
                }
            }
        }.sync( maxWait );
    }

    public static boolean stopThread( PID myself, String description, long maxWait ) {
        boolean ok = false;
        logger.error( "Thread " + description + " being stopped.");
        try {
            // Elapsed time is measured around the whole stop; if it throws, ok stays false and the
            // error is only logged.
            long millis = System.currentTimeMillis();
            ok = doStopThread( myself, description, maxWait );
            long howMillis = System.currentTimeMillis() - millis;
            logger.error( "Thread " + description + " stopped in " + howMillis + "ms");
        } catch( Throwable err ) {
            logger.error( "After stopthread", err );
        }

        return ok;
    }
    
    
    /**
     * Get the current list of processes
     * @return 
     */
    public static List<String> currentState() {
        // One string per queue reported by the console, in the order the console lists them.
        List<String> ret = new ArrayList<String>();
        for( QueueInfo qi : MessagingConsole.getConsole().list() ) {
            ret.add( qi.toString() );
        }
        return ret;
    }
}
