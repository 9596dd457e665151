/*
 * Holds one hotdesk association: the channel a row carried, the agent code it maps to, and an
 * extension. HotdeskTracker sets the extension to the channel itself when no extension is given.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;

/**
 * This is an object to hold hotdeskInfo when dealing with them
 */
public class HotdeskInfo implements Serializable {

    private String oldChannel = null;
    private String agentCode = null;
    private String agentExt = null;


    public String getOldChannel() {
        return oldChannel;
    }

    public void setOldChannel(String oldChannel) {
        this.oldChannel = oldChannel;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getAgentExt() {
        return agentExt;
    }

    public void setAgentExt(String agentExt) {
        this.agentExt = agentExt;
    }

    @Override
    public String toString() {
        // Example: channel SIP/200, agent agent/101 and extension 200 print as
        // C:SIP/200->A:agent/101/X:200.
        return "C:" + oldChannel + "->A:" + agentCode + "/X:" + agentExt;
    }
}
