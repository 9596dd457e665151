/*
 * Marks the moment a call was connected to an agent, created via build with a timestamp and an
 * agent code. It has zero duration. The agent code serves both as its description parameter and as
 * its agent code.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class ConnectEvent extends  CallEvent {
    /**
     * Package-private and empty until build or setAgent assigns it.
     */
    String agent = "";

    public static ConnectEvent build(int timestamp, String agentCode) {
        ConnectEvent dest = new ConnectEvent();
        dest.setTimestamp(timestamp);
        dest.setAgent(agentCode);
        return dest;
    }

    @Override
    public String getDescription() {
        return "evt_connect";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        return getAgentCode();
    }

    @Override
    public String getAgentCode() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    private void setAgentCode(String agentCode) {
        this.agent = agentCode;
    }

    @Override
    public String toString() {
        return "ConnectEvent{" +
                "agent='" + agent + '\'' +
                '}';
    }
}
