/*
 * Supervises two child tasks, "QM/CRONJOBS" (CronJobThread) and "QM/REALTIME" (RealtimeThread).
 * The constructor fills tasks with one TaskCreator per child. setup blocks until the application
 * has a "JDBC_URL" attribute and then registers each child with the console. onMsg restarts a
 * child when its death or end is reported, matching the reporting PID's description against the
 * task names. shutdown asks QmTracker to stop each child by name, passing 3000.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.TaskCreator;
import ch.garlevan.tpf.slicedbread.SbTools;
import ch.garlevan.tpf.slicedbread.TaskProcess;
import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessStarted;
import ch.garlevan.tpf.slicedbread.messages.error.MsgErrProcessDied;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tiny application that controls all the other threads.
 *
 */
public class WatchdogThread extends BaseTask {

    private static final Logger logger = LoggerFactory.getLogger(WatchdogThread.class);

    /**
     * The task names are both the registration names and the lookup keys used by restart, so each
     * name must be unique.
     */
    List<TaskCreator> tasks = new ArrayList<TaskCreator>();

    @Override
    public Logger logger() { return logger; }

    public WatchdogThread() {

        tasks.add( new TaskCreator() {

            @Override
            public String getTaskName() {
                return "QM/CRONJOBS";
            }

            @Override
            public TaskProcess buildTask() {
                BaseTask task = new CronJobThread();
                // getApplication is evaluated when buildTask runs, not when the constructor runs.
                // Every start or restart therefore hands the child the watchdog's current
                // application.
                task.setApplication(WatchdogThread.this.getApplication());
                return task;
            }

        });

        tasks.add( new TaskCreator() {

            @Override
            public String getTaskName() {
                return "QM/REALTIME";
            }

            @Override
            public TaskProcess buildTask() {
                BaseTask task = new RealtimeThread();
                task.setApplication(WatchdogThread.this.getApplication());
                return task;
            }

        });

    }

    @Override
    public void setup() throws Throwable {
         // Wait until we get info from JDBC
        new SbTools.BlockUntil() {
            @Override public boolean stopIfTrue() {
                return WatchdogThread.this.getApplication().getAttribute("JDBC_URL") != null;
            }
        }.sync( 5000 );

        // Run all the threads
        for ( TaskCreator tc : tasks ) {
            // The PID returned by the console is only logged; it is not stored anywhere.
            PID pid = getConsole().registerIfNotRunning(getOwnPid(), tc.getTaskName(), tc.buildTask());
            logger().warn(">Starting: {}", pid);
        }
    }

    @Override
    public void onMsg(Msg msg) throws Throwable {
        // A start notification needs no action. Only the death and end messages trigger a restart.
        if ( msg instanceof MsgProcessStarted ) {
            // Ignore it
        } else if ( msg instanceof MsgErrProcessDied ) {
            MsgErrProcessDied med = ((MsgErrProcessDied)msg);
            this.restart(med.getFromPid());
        } else if ( msg instanceof MsgProcessEnded ) {
            MsgProcessEnded med = (MsgProcessEnded)msg;
            this.restart( med.getFromPid() );
        } else {
            logger().warn("Unknown message" + msg);
        }
    }

    @Override
    public void shutdown() throws Throwable {
        // Shutdown all the children
        for ( TaskCreator tc : tasks ) {
            QmTracker.stopThread(this.getOwnPid(), tc.getTaskName(), 3000);
        }
    }

    /**
     * A null PID is logged and otherwise ignored. The PID description is compared
     * case-insensitively with each task name, so "qm/realtime" rebuilds the "QM/REALTIME" child. A
     * PID that matches no name causes nothing beyond the error log.
     */
    private void restart(PID pid) {
        logger().error("Restarting " + pid);
        if (pid != null) {
            for (TaskCreator tc : tasks) {
                if (pid.getDescr().equalsIgnoreCase(tc.getTaskName())) {
                    PID newpid = getConsole().registerIfNotRunning(getOwnPid(), tc.getTaskName(), tc.buildTask());
                    logger().warn("Just restarted: {}", newpid);
                }
            }
        }
    }


}
