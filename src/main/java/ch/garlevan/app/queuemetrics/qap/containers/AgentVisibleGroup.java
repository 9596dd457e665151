package ch.garlevan.app.queuemetrics.qap.containers;

/**
 * Gift to be filled via configuration where, given a certain configuration,
 * we can come up with this list of names and ids
 */

public class AgentVisibleGroup {

    public String groupName = "";
    public int    groupId   = 0 ;

    public AgentVisibleGroup() {
    }

    /**
     * Sets both fields at once. The no-arg constructor leaves the name empty and the id at 0.
     */
    public static AgentVisibleGroup build(String groupName, int grupId) {
        AgentVisibleGroup agentVisibleUser = new AgentVisibleGroup();
        agentVisibleUser.groupName = groupName;
        agentVisibleUser.groupId = grupId;
        return agentVisibleUser;
    }

    @Override
    public String toString() {
        return groupName+" - "+groupId;
    }
}
