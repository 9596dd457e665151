/*
 * Minimal BaseTask woken by a 2 s alarm. Setup and shutdown only log a line tagged with the task's
 * PID. Every message, alarm rings included, just draws a random number and has no other effect.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.tpf.slicedbread.messages.Msg;

import it.garlevan.tpf.U;

import org.slf4j.LoggerFactory;

/**
 * Test task woken by an alarm every 2 seconds.
 */
public class KaboomThread extends BaseTask {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(WatchdogThread.class);

    @Override
    public org.slf4j.Logger logger() {
        return logger;
    }

    @Override
    public void setup() throws java.lang.Throwable {
        ll("setup.");
    }

    @Override
    public void onMsg(Msg m) throws java.lang.Throwable {
        if( U.randomInt(0, 10) == 1 ) {
        }
    }

    @Override
    public void shutdown() throws java.lang.Throwable {
        ll("shutdown.");
    }

    /**
     * Every 2000 ms the base loop passes a MsgAlarmRings to onMsg.
     */
    public long alarmAfter() {
        return 2000;
    }

    
    private void ll( String s ) {
        logger().warn("PID " + getOwnPid() + ": " + s );
    }
}
