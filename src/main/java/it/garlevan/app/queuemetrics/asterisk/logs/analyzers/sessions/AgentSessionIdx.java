/*
 * Reduces an AgentSession to its agent code and a time span that includes its start and excludes
 * its end, so that a timestamp can be placed before, inside or after the session. An open
 * session's end of 0 is stored as Integer.MAX_VALUE, so every timestamp from the start onward
 * counts as included. Equality and hashing use all three fields.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.util.Objects;

/**
 * Holds minimal info for an agent session: the agent code and
 * the time span it covers.
 */
public class AgentSessionIdx {

    public enum TstPosition {BEFORE, INCLUDED, AFTER};

    private String agentCode = "";
    private int fromTst;
    private int toTst;

    /**
     * Factory that creates an empty index and fills it through setup; a null session throws
     * IllegalArgumentException.
     */
    public static AgentSessionIdx build(AgentSession as) {
        AgentSessionIdx idx = new AgentSessionIdx();
        idx.setup(as);
        return idx;
    }

    public void setup(AgentSession as) {
        // Rejects null explicitly, rather than failing later on a getter.
        if (as == null) throw new IllegalArgumentException("Cannot create index of null session");
        setup(as.getAgent(),as.getTstStart(),as.getTstEnd());
    }

    public void setup(String agentCode, int timestampStart, int timestampEnd) {
        this.agentCode = agentCode;
        this.fromTst = timestampStart;
        // an open session (end 0) extends indefinitely
        if (timestampEnd == 0) {
            // Storing MAX_VALUE lets includes() stay a plain comparison, with no special case for
            // open sessions.
            this.toTst = Integer.MAX_VALUE;
        } else {
            this.toTst = timestampEnd;
        }
    }

    public String getAgentCode() {
        return agentCode;
    }

    public int getFromTst() {
        return fromTst;
    }

    public int getToTst() {
        return toTst;
    }

    /**
     * Example with from 100 and to 200: 99 gives BEFORE, 100 and 199 give INCLUDED, and 200 gives
     * AFTER.
     */
    public TstPosition includes(int timestamp) {
        if (timestamp >= fromTst) {
            if (timestamp < toTst) {
                return TstPosition.INCLUDED;
            } else {
                return TstPosition.AFTER;
            }
        } else {
            return TstPosition.BEFORE;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentSessionIndex{");
        sb.append("agentCode='").append(agentCode).append('\'');
        sb.append(", fromTst=").append(fromTst);
        sb.append(", toTst=").append(toTst);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so a null argument returns false without a separate check.
        if (!(o instanceof AgentSessionIdx)) return false;
        AgentSessionIdx other = (AgentSessionIdx) o;
        return (this.fromTst == other.fromTst)
                && (this.toTst == other.toTst)
                && (Objects.equals(this.agentCode, other.agentCode));
    }

    @Override
    public int hashCode() {
        return Objects.hash(agentCode, fromTst, toTst);
    }
}
