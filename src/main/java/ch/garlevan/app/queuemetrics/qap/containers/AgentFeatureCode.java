/*
 * Describes a feature code an agent may apply to a call, with an optional set of queue ids that
 * limits where it applies. buildForSelection lowercases the code and the queue ids through
 * AgentQueue so that lookups by lowercased queue id match, while buildForDisplay keeps the code as
 * given, sets freeText and leaves the queue set empty. An empty queue set makes isPossibleOnQ
 * accept every queue.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class AgentFeatureCode implements Serializable {
    public String code;
    public String description;
    public String freeText;
    public boolean dependsFromParent;

    public Set<String> possibleOnQueues;

    /**
     * p must not be null, since gwtLcSet iterates it, and freeText stays null here. Example: cod
     * "VIP" and p {"Q1","q2"} give code "vip" and possibleOnQueues {"q1","q2"}.
     */
    public static AgentFeatureCode buildForSelection(String cod, String desc, boolean dp, Set<String> p) {

        final AgentFeatureCode ret = new AgentFeatureCode();
        ret.code = AgentQueue.gwtLcId(cod);
        ret.description = desc;
        ret.dependsFromParent = dp;
        ret.possibleOnQueues = AgentQueue.gwtLcSet(p);
        return ret;
    }

    public static AgentFeatureCode buildForDisplay(String cod, String desc, String freeText) {
        final AgentFeatureCode ret = new AgentFeatureCode();
        ret.code = cod;
        ret.description = desc;
        ret.dependsFromParent = false;
        ret.possibleOnQueues = new HashSet<String>();
        ret.freeText = freeText;
        return ret;
    }

    /**
     * Orders by description with String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha"; both descriptions must be non-null or compare throws NullPointerException.
     */
    public static Comparator<AgentFeatureCode> compareByDescription() {
        return new Comparator<AgentFeatureCode>() {
            @Override
            public int compare(AgentFeatureCode o1, AgentFeatureCode o2) {
                return o1.description.compareTo(o2.description);
            }
        };
    }

    /**
     * qId is matched exactly, so it must be lowercased to match sets built by buildForSelection:
     * with {"q1"}, "q1" is accepted and "Q1" is not. possibleOnQueues must be non-null, as both
     * builders ensure.
     */
    public boolean isPossibleOnQ(String qId) {
        if (possibleOnQueues.isEmpty()) return true;
        return possibleOnQueues.contains(qId);
    }

    @Override
    public String toString() {
        return "AgentFeatureCode{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", freeText='" + freeText + '\'' +
                ", dependsFromParent=" + dependsFromParent +
                ", possibleOnQueues=" + possibleOnQueues +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentFeatureCode that = (AgentFeatureCode) o;

        // equals and hashCode use all five fields, so two codes with the same code but different
        // descriptions or queue sets count as distinct, for example in the featureCodes set of
        // AgentOutcome.
        if (dependsFromParent != that.dependsFromParent) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (freeText != null ? !freeText.equals(that.freeText) : that.freeText != null) return false;
        return possibleOnQueues != null ? possibleOnQueues.equals(that.possibleOnQueues) : that.possibleOnQueues == null;

    }

    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (freeText != null ? freeText.hashCode() : 0);
        result = 31 * result + (dependsFromParent ? 1 : 0);
        result = 31 * result + (possibleOnQueues != null ? possibleOnQueues.hashCode() : 0);
        return result;
    }

}
