/*
 * Holds one server an agent can connect through: id, name, SIP server, WebSocket URL and ICE
 * server text. build copies every value as given, without the lowercasing other builders apply to
 * ids, and toString prints all five fields.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

public class AgentServer {
    public String id = "";
    public String name = "";
    public String sipServer = "";
    public String webSocketUrl = "";
    public String iceServers = "";

    public static AgentServer build(String id, String name, String sipServer, String webSocketUrl, String iceServers) {
        AgentServer s = new AgentServer();
        s.id = id;
        s.name = name;
        s.sipServer = sipServer;
        s.webSocketUrl = webSocketUrl;
        s.iceServers = iceServers;
        return s;
    }

    @Override
    public String toString() {
        return "AgentServer{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sipServer='" + sipServer + '\'' +
                ", webSocketUrl='" + webSocketUrl + '\'' +
                ", iceServers='" + iceServers + '\'' +
                '}';
    }
}
