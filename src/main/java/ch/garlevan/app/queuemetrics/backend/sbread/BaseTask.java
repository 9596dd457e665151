/*
 * Base for tasks driven by console messages. run() calls setup, arms the alarm, then loops
 * receiving on its own PID with a pollRate() ms timeout. MsgPleaseStop ends the loop through
 * shutdown, and any other message goes to onMsg. If alarmAfter() gives a delay, a MsgAlarmRings is
 * passed to onMsg once that delay has elapsed, and the alarm is then re-armed. Any throwable from
 * setup, onMsg or alarm handling also ends the task through shutdown, with the error logged.
 */
package ch.garlevan.app.queuemetrics.backend.sbread;

import ch.garlevan.tpf.slicedbread.TaskProcess;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgPleaseStop;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

/**
 * Task which automatically connects to the backplane, manages rescheduling of alarms.
 * 
 */
public abstract class BaseTask extends TaskProcess {

    
    public abstract Logger logger();
    public abstract void setup() throws java.lang.Throwable;
    public abstract void onMsg( Msg m ) throws java.lang.Throwable;
    public abstract void shutdown() throws java.lang.Throwable;
    /**
     * The default ALARM_OFF disables the alarm; subclasses return a delay in milliseconds.
     */
    public long alarmAfter() { return ALARM_OFF; }
    /**
     * Receive timeout in ms. The alarm is checked only after receive returns, so it can ring up to
     * about one poll late.
     */
    public int pollRate() { return 100; }
    
    static final long ALARM_OFF = -1;
    /**
     * Absolute epoch-millisecond deadline of the next alarm, or ALARM_OFF.
     */
    long nextAlarm = ALARM_OFF;
    
    
    public void run() {
        
        try {
            doSetup();
            
            while(true) {
                Msg m = getConsole().receive( getOwnPid(), pollRate());
                if( m instanceof MsgPleaseStop ) {
                    doShutdown( null );
                    return;

                } else if( m != null ) {
                    onMsg(m);
                }

                // With alarmAfter 10000 armed at t=0, the first loop pass after t=10000 rings.
                // Re-arming happens after onMsg returns, so handling time adds to each interval.
                if( nextAlarm != ALARM_OFF ) {
                    if( System.currentTimeMillis() > nextAlarm ) {
                        MsgAlarmRings mar = new MsgAlarmRings();
                        onMsg(mar);
                        rescheduleAlarm();
                    }
                }
            }
            
        } catch( java.lang.Throwable err ) {
            doShutdown( err );
            return;
        }
    }
    
    private void doSetup() throws java.lang.Throwable {
        setup();
        // Armed only after setup returns, so a slow setup does not use up the first interval.
        rescheduleAlarm();
        
    }
    
    private void doShutdown( java.lang.Throwable ex ) {
        if( ex != null ) {
            logger().error( "Shutdown on error", ex );
        } else {
            logger().warn( "Normal shutdown" );
        }
        
        // Errors from the subclass shutdown are caught so the termination line is still logged.
        try {
            shutdown();
        } catch( java.lang.Throwable err ) {
            logger().error("Error in module shutdown", err );
        }
        
        logger().error( "Thread " + getOwnPid() + " terminated.");
    }
    
    private void rescheduleAlarm() {
        if( alarmAfter() == ALARM_OFF ) {
            nextAlarm = ALARM_OFF;
        } else {
            nextAlarm = System.currentTimeMillis() + alarmAfter();
        }
    }

    
    /**
     * The servlet context of the web application.
     */
    private ServletContext application = null;

    /**
     * @return the application
     */
    public ServletContext getApplication() {
        return application;
    }

    /**
     * @param application the application to set
     */
    public void setApplication(ServletContext application) {
        this.application = application;
    }
    
    
    
}
