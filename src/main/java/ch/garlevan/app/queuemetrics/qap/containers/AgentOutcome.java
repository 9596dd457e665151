/*
 * Describes a call outcome an agent can pick, limited to a set of queue ids, together with the
 * feature codes tied to it.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.util.HashSet;
import java.util.Set;

public class AgentOutcome {
    public String code;
    public String description;
    public Set<String> possibleOnQueues;

    /**
     * A HashSet relies on AgentFeatureCode.equals and hashCode, so codes that match in all five
     * fields collapse into one entry.
     */
    private Set <AgentFeatureCode> featureCodes = new HashSet<AgentFeatureCode>();

    /**
     * Lowercases the code and the queue ids like the other builders; p must be non-null, and
     * featureCodes starts empty.
     */
    public static AgentOutcome build(String cod, String desc, Set<String> p) {
        final AgentOutcome ret = new AgentOutcome();
        ret.code = AgentQueue.gwtLcId(cod);
        ret.description = desc;
        ret.possibleOnQueues = AgentQueue.gwtLcSet(p);
        return ret;
    }

    /**
     * An empty set allows every queue; otherwise qId must match a lowercased id exactly.
     */
    public boolean isPossibleOnQ(String qId) {
        if (possibleOnQueues.isEmpty()) return true;
        return possibleOnQueues.contains(qId);
    }

    public Set<AgentFeatureCode> getFeatureCodes() {
        return featureCodes;
    }

    public void setFeatureCodes(Set<AgentFeatureCode> featureCodes) {
        this.featureCodes = featureCodes;
    }

    @Override
    public String toString() {
        return "AgentOutcome{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", possibleOnQueues=" + possibleOnQueues +
                ", featureCodes=" + featureCodes +
                '}';
    }
}
