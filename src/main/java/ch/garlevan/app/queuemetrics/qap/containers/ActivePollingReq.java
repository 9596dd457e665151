/*
 * Carries the parameters of one active polling request: agent code, server id, part, preset,
 * minTst and two sets of strings. Every field starts as an empty string, zero or an empty set, and
 * toString prints them all.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.util.HashSet;
import java.util.Set;

public class ActivePollingReq {
    public String agentCode = "";
    public String serverId = "";
    public String part = "";
    public String preset = "";
    public int minTst = 0;

    public Set<String> channels = new HashSet<String>();
    public Set<String> uniques = new HashSet<String>();


    @Override
    public String toString() {
        return "ActivePollingReq{" +
                "agentCode='" + agentCode + '\'' +
                ", serverId='" + serverId + '\'' +
                ", part='" + part + '\'' +
                ", preset='" + preset + '\'' +
                ", minTst=" + minTst +
                ", channels=" + channels +
                ", uniques=" + uniques +
                '}';
    }
}
