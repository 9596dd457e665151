/*
 * Holds one call as seen by an agent: identifiers, queue, caller and routing strings, plus three
 * integer timestamps from which the wait and talk times are derived through timeDiff. Fields start
 * as empty strings, zero or empty collections, so no field is null unless a setter or a direct
 * assignment stores one. equals and hashCode cover every field, including the feature list and the
 * variable map, and clone returns a shallow copy that shares those two collections with the
 * original.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentCall implements Serializable, Cloneable {
    /**
     * Changed only through setOngoing; no method here derives it from the timestamps, so a call
     * can be marked ongoing while timeTerminated is non-zero.
     */
    private boolean ongoing = false;

    public String uniqueId = "";

    /**
     * All three timestamps share one integer unit, and 0 means that step has not happened yet;
     * getWaitTime and getTalkTime rely on this.
     */
    private int timeEntered = 0;
    private int timeStarted = 0;
    private int timeTerminated = 0;

    private boolean inbound = true;

    public String queueId = "";
    public String queueName = "";
    public String rawQueueName = "";
    public String callerId = "";
    public String urlToPop = "";
    public String server = "";
    public String transferTo = "";

    public String outcomeId = "";
    public String outcome = "";

    public String dnis = "";
    public String ivrPath = "";
    public String clientName = "";
    public String caseName = "";
    public String amoNumberId = "";
    public int position = 0;
    public int attempts = 0;

    private String tag = "";

    /**
     * The list and the map are handed out and replaced by reference through their getters and
     * setters, so a caller's edits change this call and its equals and hashCode results.
     */
    private List<AgentFeatureCode> features = new ArrayList<AgentFeatureCode>();
    private Map<String, String> variables = new HashMap<String, String>();

    /**
     * Joins the entry time and uniqueId with a slash, e.g. timeEntered 1700 and uniqueId "abc.7"
     * give "1700/abc.7"; two calls with the same uniqueId but different entry times get different
     * identifiers.
     */
    public String getCallIdentifier() {
        return Integer.toString(getTimeEntered()) + "/" + uniqueId;
    }

    /**
     * Replaces every occurrence of src in msg with the decimal form of value, e.g. src "%T", value
     * 45 and msg "talk %T s" give "talk 45 s"; when src does not occur, msg is returned as is.
     */
    private String interpolate(String src, int value, String msg) {
        if (msg.contains(src)) {
            return msg.replace(src, Integer.toString(value));
        } else {
            return msg;
        }
    }

    /**
     * Text form of the overload above: every occurrence of src is replaced by value exactly as
     * given.
     */
    private String interpolate(String src, String value, String msg) {
        if (msg.contains(src)) {
            return msg.replace(src, value);
        } else {
            return msg;
        }
    }


    public String getCallerId() {
        return callerId;
    }

    public String getQueueName() {
        return queueName;
    }

    /**
     * Returns ed minus st. It returns 0 when st or ed is 0, meaning that step has not happened, or
     * when st is not before ed. For example, st 100 and ed 130 give 30, while st 130 and ed 100
     * give 0.
     */
    private int timeDiff(int st, int ed) {
        if (st == 0 || ed == 0) return 0;

        int ret = 0;

        if (st < ed) {
            ret = ed - st;
        }

        // This guard matters when ed - st overflows int, as with st -2000000000 and ed 2000000000,
        // whose wrapped negative result is turned into 0.
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Time from entering to being started, e.g. entered 100 and started 115 give 15; 0 while
     * timeStarted is still 0.
     */
    public int getWaitTime() {
        return timeDiff(timeEntered, timeStarted);
    }

    /**
     * Time from start to termination, e.g. started 115 and terminated 175 give 60; 0 while
     * timeTerminated is still 0.
     */
    public int getTalkTime() {
        return timeDiff(timeStarted, timeTerminated);
    }

    public int getTimeEntered() {
        return timeEntered;
    }

    public void setTimeEntered(int timeEntered) {
        this.timeEntered = timeEntered;
    }

    public int getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(int timeStarted) {
        this.timeStarted = timeStarted;
    }

    public int getTimeTerminated() {
        return timeTerminated;
    }

    public void setTimeTerminated(int terminatedAt) {
        this.timeTerminated = terminatedAt;
    }

    public boolean isInbound() {
        return inbound;
    }

    public void setInbound(boolean inbound) {
        this.inbound = inbound;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<AgentFeatureCode> getFeatures() {
        return features;
    }

    public void setFeatures(List<AgentFeatureCode> features) {
        this.features = features;
    }

    public Map<String, String> getCallVariables() {
        return variables;
    }

    public void setCallVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    /**
     * Prints every field, with the feature list and the variable map through their own toString,
     * so the output grows with those collections.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentCall{");
        sb.append("ongoing=").append(ongoing);
        sb.append(", uniqueId='").append(uniqueId).append('\'');
        sb.append(", timeEntered=").append(timeEntered);
        sb.append(", timeStarted=").append(timeStarted);
        sb.append(", timeTerminated=").append(timeTerminated);
        sb.append(", inbound=").append(inbound);
        sb.append(", queueId='").append(queueId).append('\'');
        sb.append(", queueName='").append(queueName).append('\'');
        sb.append(", rawQueueName='").append(rawQueueName).append('\'');
        sb.append(", callerId='").append(callerId).append('\'');
        sb.append(", urlToPop='").append(urlToPop).append('\'');
        sb.append(", server='").append(server).append('\'');
        sb.append(", transferTo='").append(transferTo).append('\'');
        sb.append(", outcomeId='").append(outcomeId).append('\'');
        sb.append(", outcome='").append(outcome).append('\'');
        sb.append(", dnis='").append(dnis).append('\'');
        sb.append(", ivrPath='").append(ivrPath).append('\'');
        sb.append(", clientName='").append(clientName).append('\'');
        sb.append(", caseName='").append(caseName).append('\'');
        sb.append(", amoNumberId='").append(amoNumberId).append('\'');
        sb.append(", position=").append(position);
        sb.append(", attempts=").append(attempts);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", features=").append(features);
        sb.append(", variables=").append(variables);
        sb.append('}');
        return sb.toString();
    }

    /**
     * getClass is compared rather than using instanceof, so an instance of a subclass never equals
     * an AgentCall.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentCall agentCall = (AgentCall) o;

        if (ongoing != agentCall.ongoing) return false;
        if (timeEntered != agentCall.timeEntered) return false;
        if (timeStarted != agentCall.timeStarted) return false;
        if (timeTerminated != agentCall.timeTerminated) return false;
        if (inbound != agentCall.inbound) return false;
        if (position != agentCall.position) return false;
        if (attempts != agentCall.attempts) return false;
        // String fields are compared null-safely: two nulls are equal, and a null differs from an
        // empty string.
        if (uniqueId != null ? !uniqueId.equals(agentCall.uniqueId) : agentCall.uniqueId != null) return false;
        if (queueId != null ? !queueId.equals(agentCall.queueId) : agentCall.queueId != null) return false;
        if (queueName != null ? !queueName.equals(agentCall.queueName) : agentCall.queueName != null) return false;
        if (rawQueueName != null ? !rawQueueName.equals(agentCall.rawQueueName) : agentCall.rawQueueName != null)
            return false;
        if (callerId != null ? !callerId.equals(agentCall.callerId) : agentCall.callerId != null) return false;
        if (urlToPop != null ? !urlToPop.equals(agentCall.urlToPop) : agentCall.urlToPop != null) return false;
        if (server != null ? !server.equals(agentCall.server) : agentCall.server != null) return false;
        if (transferTo != null ? !transferTo.equals(agentCall.transferTo) : agentCall.transferTo != null) return false;
        if (outcomeId != null ? !outcomeId.equals(agentCall.outcomeId) : agentCall.outcomeId != null) return false;
        if (outcome != null ? !outcome.equals(agentCall.outcome) : agentCall.outcome != null) return false;
        if (dnis != null ? !dnis.equals(agentCall.dnis) : agentCall.dnis != null) return false;
        if (ivrPath != null ? !ivrPath.equals(agentCall.ivrPath) : agentCall.ivrPath != null) return false;
        if (clientName != null ? !clientName.equals(agentCall.clientName) : agentCall.clientName != null) return false;
        if (caseName != null ? !caseName.equals(agentCall.caseName) : agentCall.caseName != null) return false;
        if (amoNumberId != null ? !amoNumberId.equals(agentCall.amoNumberId) : agentCall.amoNumberId != null)
            return false;
        if (tag != null ? !tag.equals(agentCall.tag) : agentCall.tag != null) return false;
        // List equality depends on order and on AgentFeatureCode.equals, while map equality
        // ignores the order of entries.
        if (features != null ? !features.equals(agentCall.features) : agentCall.features != null) return false;
        return variables != null ? variables.equals(agentCall.variables) : agentCall.variables == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal calls hash
        // alike; changing any field, or the contents of the list or map, after storing the call in
        // a hash-based collection changes its hash.
        int result = (ongoing ? 1 : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + timeEntered;
        result = 31 * result + timeStarted;
        result = 31 * result + timeTerminated;
        result = 31 * result + (inbound ? 1 : 0);
        result = 31 * result + (queueId != null ? queueId.hashCode() : 0);
        result = 31 * result + (queueName != null ? queueName.hashCode() : 0);
        result = 31 * result + (rawQueueName != null ? rawQueueName.hashCode() : 0);
        result = 31 * result + (callerId != null ? callerId.hashCode() : 0);
        result = 31 * result + (urlToPop != null ? urlToPop.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (transferTo != null ? transferTo.hashCode() : 0);
        result = 31 * result + (outcomeId != null ? outcomeId.hashCode() : 0);
        result = 31 * result + (outcome != null ? outcome.hashCode() : 0);
        result = 31 * result + (dnis != null ? dnis.hashCode() : 0);
        result = 31 * result + (ivrPath != null ? ivrPath.hashCode() : 0);
        result = 31 * result + (clientName != null ? clientName.hashCode() : 0);
        result = 31 * result + (caseName != null ? caseName.hashCode() : 0);
        result = 31 * result + (amoNumberId != null ? amoNumberId.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + attempts;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (features != null ? features.hashCode() : 0);
        result = 31 * result + (variables != null ? variables.hashCode() : 0);
        return result;
    }

    /**
     * Object.clone copies field values, so the copy shares the features list and the variables map
     * with this call; giving the copy new collections through the setters separates the two, while
     * shared strings are immutable and need nothing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
