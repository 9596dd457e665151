package ch.garlevan.tpf.slicedbread;

/**
 * Small helpers for tasks: sleeping and waiting for a condition.
 */
public class SbTools {

    /**
     * Sleeps for ms milliseconds; an interrupt ends the sleep early and is kept on the thread.
     */
    public static void sleep(long ms) {
        // Callers that loop can check Thread.interrupted() afterwards, because the interrupt
        // status is restored here.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Calls stopIfTrue() repeatedly until it returns true or the time runs out.
     */
    public abstract static class BlockUntil {

        public abstract boolean stopIfTrue();

        /**
         * @param maxWait the longest wait in ms; the condition is checked at least once
         * @return true if the condition became true, false on timeout
         */
        public boolean sync(long maxWait) {
            long end = System.currentTimeMillis() + maxWait;
            // Polls every 10 ms, so the result can lag the condition by about that much. A maxWait
            // of 0 or less still checks once. After an interrupt the sleep returns at once and the
            // next failed check gives false.
            while (!stopIfTrue()) {
                if (System.currentTimeMillis() >= end || Thread.currentThread().isInterrupted()) {
                    return false;
                }
                sleep(10);
            }
            return true;
        }
    }
}
