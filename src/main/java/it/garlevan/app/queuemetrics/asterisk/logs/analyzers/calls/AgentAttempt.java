/*
 * Keeps success and failure counters, with their seconds, for one queue and agent pair, and prints
 * them as one pipe-separated line. Its nested key type gives that pair value equality so the
 * counters can be looked up by queue and agent.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

public class AgentAttempt implements Serializable {

    public String queue = null;
    public String agent = null;
    public int okNum = 0;
    public int okSec = 0;
    public int koNum = 0;
    public int koZeroNum = 0;
    public int koSec = 0;

    @Override
    public String toString() {
        // koZeroNum is printed last, after koSec, not in declared field order.
        return queue + "|" + agent + "|" + okNum + "|" + okSec + "|" + koNum + "|" + koSec + "|"
        + koZeroNum;
    }
    
    public AgentAttemptIndex getIndex() {
        // Throws IllegalArgumentException while queue or agent is still null.
        return new AgentAttemptIndex(queue, agent) ;
    }

    public static class AgentAttemptIndex {
        public String iQueue = null;
        public String iAgent = null;
        public AgentAttemptIndex(String q, String a) {
            if (q == null || a == null)
                throw new IllegalArgumentException("Queue: '" + q +"' - Agent: '" + a + "' ");
            this.iQueue = q;
            this.iAgent = a;
        }
        @Override
        public int hashCode() {
            // Pairs equal under equals() have equal strings, so they always get the same hash.
            return (iQueue.hashCode() / 3) + (iAgent.hashCode() / 2);
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            try {
                final AgentAttemptIndex other = (AgentAttemptIndex) obj;
                // Equal only when both the queue and the agent strings match.
                return (this.iQueue.equals(other.iQueue)) ? (this.iAgent.equals(other.iAgent)) : false;
            } catch (ClassCastException cpe) {
                return false;
            } catch (NullPointerException ne) {
                return false;
            }
        }
    }

    
    
}
