/*
 * Carries one message or task sent to an agent, with its sender, creation time and text. buildMsg
 * and buildTsk fix msgType to TYPE_MESSAGE or TYPE_TASK and delegate to build, and buildMsg always
 * sets taskId to 0.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

public class AgentMessage {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_TASK = 2;

    public int msgType = TYPE_MESSAGE;
    public String fromUser = "";
    public int createdOn = 0;
    public String msg = "";

    public int taskId = 0;

    public static AgentMessage buildMsg(String fromUser, int createdOn, String msg) {
        return build(TYPE_MESSAGE, fromUser, createdOn, msg, 0);
    }

    public static AgentMessage buildTsk(String fromUser, int createdOn, String msg, int taskId) {
        return build(TYPE_TASK, fromUser, createdOn, msg, taskId);
    }

    /**
     * Copies the arguments without checking msgType against the two constants.
     */
    public static AgentMessage build(int msgType, String fromUser, int createdOn, String msg, int taskId) {
        AgentMessage m = new AgentMessage();
        m.msgType = msgType;
        m.fromUser = fromUser;
        m.createdOn = createdOn;
        m.msg = msg;
        m.taskId = taskId;

        return m;
    }

    @Override
    public String toString() {
        return "AgentMessage{" +
                "msgType=" + msgType +
                ", fromUser='" + fromUser + '\'' +
                ", createdOn=" + createdOn +
                ", msg='" + msg + '\'' +
                ", taskId=" + taskId +
                '}';
    }
}
