/*
 * Holds one queue offered to an agent, with its lowercased id, name, direction, penalty level and
 * flags, plus a small per-queue state machine for logon and logoff requests. A pending state is
 * entered through the two mark methods, cleared by the matching confirm method or by
 * resetCellPendingStatus, and aged by repeated timerTick calls that report when the countdown runs
 * out. The state methods are synchronized on the instance, so ticks and confirmations from
 * different threads see consistent values. The static helpers lowercase ids and sets for the other
 * container builders.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Queue available for the agent.
 *
 */
public class AgentQueue {
    /**
     * cellStatus takes one of these three values; TIMEOUT_VALUE is the number of timerTick calls
     * that only count down before the timeout is reported.
     */
    private static final int STATUS_PENDING_LOGOFF = 0;
    private static final int STATUS_PENDING_LOGON = 1;
    private static final int STATUS_CONFIRMED = 2;
    private static final int TIMEOUT_VALUE = 6;

    public String id = "";
    public String nome = "";
    public boolean inbound = true;
    public boolean isUnDefined = false;

    public boolean agentCanJoin = true;
    public boolean knownMember = false;
    public QueuePenalty level = QueuePenalty.UNKNOWN;

    public String wbCampaings = "";
    public int wbRecallMaxDays = 0;

    /**
     * Starts confirmed, so a new queue has nothing pending and timerTick does nothing.
     */
    private int cellStatus = STATUS_CONFIRMED;
    private int cellStatusTimer = 0;
    private boolean timeoutElapsed = false;

    public boolean showPriority = true;

    public boolean isAMO = false;

    public static final String PLACEHOLDER_ALL_QUEUES = "*ALL*";

    /**
     * id and wbCampaings pass through gwtLcId, so a null becomes an empty string; name and the
     * other values are stored as given.
     */
    public static AgentQueue build(String key, String name, boolean inbound, boolean unDe, boolean agentCanJoin,
                                   AgentQueue.QueuePenalty level, boolean showPriority,
                                   String wbCampaigns, int wbRecallMaxDays,
                                   boolean isAMO
    ) {
        AgentQueue q = new AgentQueue();
        q.id = gwtLcId(key);
        q.nome = name;
        q.inbound = inbound;
        q.isUnDefined = unDe;

        q.agentCanJoin = agentCanJoin;
        q.level = level;

        q.wbCampaings = gwtLcId(wbCampaigns);
        q.wbRecallMaxDays = wbRecallMaxDays;

        q.showPriority = showPriority;

        q.isAMO = isAMO;
        return q;

    }

    public static String gwtLcId(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }


    /**
     * Builds a new set and leaves the input unchanged; s must be non-null, and ids that differ
     * only in case merge, e.g. {"Q1","q1"} gives {"q1"}.
     */
    public static Set<String> gwtLcSet(Set<String> s) {
        Set<String> ret = new HashSet<String>();
        for (String ss : s) {
            ret.add(gwtLcId(ss));
        }

        return ret;

    }

    /**
     * id is the lowercased name and nome is "Q: " plus the name; agentCanJoin is false and level
     * is UNKNOWN, so agentIsAssignedOn returns false.
     */
    public static AgentQueue fake(String name) {
        return AgentQueue.build(name, "Q: " + name, true, false, false, QueuePenalty.UNKNOWN, true, "", 0, false);
    }

    @Override
    public String toString() {
        // Only the id is printed, which is also how each queue shows up in AgentSettings.toString.
        return id;
    }

    public boolean isUndefined() {
        return isUnDefined;
    }

    public enum QueuePenalty {
        /**
         * value orders MAIN 0, WRAP 1 and SPILL 2, while UNKNOWN -1 marks an agent not assigned on
         * the queue, as agentIsAssignedOn checks.
         */
        UNKNOWN("U", -1), MAIN("M", 0), WRAP("W", 1), SPILL("S", 2);

        public final String code;
        public final int value;

        QueuePenalty(String code, int value) {
            this.code = code;
            this.value = value;
        }

    }

    public boolean agentIsAssignedOn() {
        return level != QueuePenalty.UNKNOWN;
    }

    /**
     * Clears only a pending logon; called while a logoff is pending or the state is confirmed, it
     * changes nothing.
     */
    public synchronized void confirmLoggedOn() {
        if (cellStatus == STATUS_PENDING_LOGON) {
            resetCellPendingStatus();
        }
    }

    public synchronized boolean isPendingForLogOn() {
        return (cellStatus == STATUS_PENDING_LOGON);
    }

    /**
     * Clears only a pending logoff; a pending logon is left as it is.
     */
    public synchronized void confirmLoggedOut() {
        if (cellStatus == STATUS_PENDING_LOGOFF) {
            resetCellPendingStatus();
        }
    }

    public synchronized boolean isPendingForLogOff() {
        return (cellStatus == STATUS_PENDING_LOGOFF);
    }

    public synchronized boolean isConfirmed() {
        return (cellStatus == STATUS_CONFIRMED);
    }

    public synchronized int getStatus() {
        return cellStatus;
    }

    /**
     * Restarts the countdown at TIMEOUT_VALUE and clears any earlier timeout, even if a request
     * was already pending.
     */
    public synchronized void markCellInPendingLogOnStatus() {
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = STATUS_PENDING_LOGON;
        timeoutElapsed = false;
    }

    public synchronized void markCellInPendingLogOffStatus() {
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = STATUS_PENDING_LOGOFF;
        timeoutElapsed = false;
    }

    public synchronized void resetCellPendingStatus() {
        cellStatusTimer = 0;
        cellStatus = STATUS_CONFIRMED;
        timeoutElapsed = false;
    }

    public synchronized boolean isTimeoutElapsed() {
        return timeoutElapsed;
    }

    /**
     * Does nothing while confirmed. While pending, each call lowers the timer; once the timer is 0
     * the call sets timeoutElapsed and returns true, and later calls keep returning true until the
     * state is reset. Example: after a mark, six ticks bring 6 down to 0 and return false, and the
     * seventh returns true.
     */
    public synchronized boolean timerTick() {
        boolean justElapsed = false;
        if (cellStatus == STATUS_CONFIRMED)
            return justElapsed;

        if (cellStatusTimer > 0) {
            cellStatusTimer -= 1;
        } else {
            timeoutElapsed = true;
            justElapsed = true;
        }

        return justElapsed;
    }

    /**
     * Zeroes the countdown without setting timeoutElapsed, so the next timerTick while pending
     * reports the timeout.
     */
    public synchronized void forceElapsed() {
        cellStatusTimer = 0;
    }
}
