package ch.garlevan.app.queuemetrics.qap.containers;

/**
 * Gift to be filled via configuration where, given a certain configuration,
 * we can come up with this list of names and ids
 */
public class AgentVisibleUser {
    public String realName = "";
    public int    userId   = 0 ;

    public AgentVisibleUser() {
    }

    /**
     * Sets both fields at once. The no-arg constructor leaves the name empty and the id at 0.
     */
    public static AgentVisibleUser build(String realName, int qmUserId) {
        AgentVisibleUser agentVisibleUser = new AgentVisibleUser();
        agentVisibleUser.realName = realName;
        agentVisibleUser.userId = qmUserId;
        return agentVisibleUser;
    }

    @Override
    public String toString() {
        return realName+" - "+userId;
    }
}
