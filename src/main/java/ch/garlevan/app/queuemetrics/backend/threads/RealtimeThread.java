/*
 * Runs a background task that periodically recycles numbers in the incomplete Assisted Manual
 * Outbound (AMO) lists. setup reads the JDBC URI and schedules the first MsgRunAgain, or fails if
 * the URI is blank. Each MsgRunAgain reaching onMsg runs runProcess only when more than
 * WAIT_BEFORE_EACH_RUN has passed since lastRun, then schedules the next message. runProcess opens
 * a connection and hands it to processAMO, which walks the lists in random order. processAmoList
 * recycles one list and writes a SysLog entry whenever numbers were recycled.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.tpf.slicedbread.messages.Msg;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This thread implements all possible realtime activities.
 *
 */
public class RealtimeThread extends BaseTask {

    @Override
    public Logger logger() { return logger; }

    /**
     * All three delays are in milliseconds: 10,000 before the first message, 120,000 minimum
     * between runs, and 1,000 between polls.
     */
    public static final int WAIT_BEFORE_FIRST_RUN = 1000 * 10;
    public static final int WAIT_BEFORE_EACH_RUN = 1000 * 60 * 2;
    public static final int POLL_TIME = 1000;

    private static final Logger logger = LoggerFactory.getLogger(RealtimeThread.class);
    /**
     * Assigned anew on each runProcess call and closed in its finally block, so it is not held
     * open between runs.
     */
    private Connection conn = null;
    private String jdbc_uri = null;

    public static class MsgRunAgain extends Msg {}

    /**
     * Epoch milliseconds when the last successful run ended. Starting at 0 makes the first poll's
     * difference far larger than 120,000, so the first MsgRunAgain always runs the process.
     */
    public long lastRun = 0;

    @Override
    public void setup() throws Throwable {
        jdbc_uri = SysProps.getInstance().getTpfInfo().jdbcUri;
        // A null, empty or whitespace-only URI stops setup with a TechException, so no MsgRunAgain
        // is ever queued.
        if (jdbc_uri != null && !jdbc_uri.trim().isEmpty()) {
            sendMsgRunAgain(WAIT_BEFORE_FIRST_RUN);
        } else {
            throw new TechException("Empty JDBC URI");
        }
    }

    @Override
    public void onMsg(Msg msg) throws Throwable {
        logger.debug("Got message {}: {}", msg.getClass(), msg);

        if (msg instanceof MsgRunAgain ) {
            // The test is strictly greater-than. With lastRun = 1,000,000, a poll at 1,120,000
            // gives exactly 120,000 and skips; the next poll, about 1,000 ms later, runs. If
            // runProcess throws, lastRun is not updated and the exception leaves onMsg before the
            // next message is sent.
            if ( System.currentTimeMillis()-lastRun > WAIT_BEFORE_EACH_RUN ) {
                runProcess();
                lastRun = System.currentTimeMillis();
            }
            // Reschedule next
            sendMsgRunAgain(POLL_TIME);
        } else {
            logger.warn("Unknown message {}: {}", msg.getClass(), msg);
        }
    }

    @Override
    public void shutdown() throws Throwable {
        logger.error("I'm dying");
    }


    /**
     * The delay is passed to U.waitMs before the message is built. The message is addressed from
     * and to this task's own PID, so it comes back through the console to onMsg and keeps the poll
     * loop going.
     */
    private void sendMsgRunAgain(int ms) {
        U.waitMs( ms );
        Msg msg = new MsgRunAgain();
        msg.setFromPid(getOwnPid());
        msg.setToPid(getOwnPid());
        getConsole().send(msg);
    }

    // Run everything
    public void runProcess() throws TechException {

        MiniTimer       mt = new MiniTimer();
        int             recycled = 0;

        try {
            conn = SQL.openConnection("", jdbc_uri );
            LUser u = new LUser();
            // Recycling runs under a fixed owner with user id "0". processAMO and SysLog both
            // receive this owner.
            u.setUserId("0");
            recycled += processAMO(conn, u);
        } catch (Throwable t) {
            logger.error("Crashed because of error",t);
            // The error is logged and then rethrown. The finally block closes the connection on
            // both the success and the failure path.
            throw t;
        } finally {
            SQL.closeConnection(conn);
        }
        mt.logSlow(logger, "AMO run completed - {} numbers recycled", recycled );
    }


    // -- Service the Assisted Manual Outbound

    /**
     * Takes care of recycling AMO numbers, if needed.
     */
    public int processAMO(Connection conn, LUser owner) throws TechException {

        // One manager serves every list in this run and is passed down to processAmoList for each
        // one.
        AssistedManualOutboundManager mgr = AssistedManualOutboundManager.buildWithSyslog(owner);
        // Get the list of AMO that are not completed
        List<String>    amoId = mgr.allIncompleteListsForAmo(conn).getColumnS("amo_list_id");
        // Shuffling gives a different processing order on each run, so the order in which lists
        // are recycled varies.
        Collections.shuffle( amoId );
        int             recycled = 0;

        logger.warn("Now recycling AMO: found {} AMO lists", amoId.size() );

        for ( String thisAmo : amoId ) {
            int id = U.cint( thisAmo );
            recycled += processAmoList(conn, owner, mgr, id);
        }

        return recycled;
    }

    /**
     * This does the actual AMO recycle for a single AMO dialing list.
     */
    public int processAmoList(Connection conn, LUser owner, AssistedManualOutboundManager mgr, int amoId ) throws TechException {

        int recycled = mgr.recycleList(conn,owner,amoId);

        // A SysLog entry is written only for a positive count. Lists where nothing was recycled
        // leave no audit record.
        if ( recycled > 0 ) {
            logger.warn("AMO: recycled {} numbers for listId {}", recycled, amoId);
            SysLog.build(owner, null,null).logAmoNumbersRecycled(conn, amoId, recycled);
        }

        return recycled;
    }

}
