// A stand-in for the telephone system (an Asterisk or FreeSWITCH PBX) for tests and tries here: this
// machine has none. It speaks the parts QueueMetrics uses, answering from a small in-memory state of
// queues, members, channels and agents that tests seed (queue, member, caller, answer) and that the
// actions change:
//  - the manager TCP interface (AstManager, DirectAMIConsole, the classic console's TCP mode): Login,
//    Logoff, QueueStatus, Agents, Status, GetVar, Queues, Originate, Hangup, Redirect, QueueAdd,
//    QueueRemove, QueuePause, QueueLog, AgentCallbackLogin, AgentLogoff;
//  - a FreeSWITCH event socket (FreeswitchConsole: auth with the secret, api/bgapi/sendevent, exit);
//  - an HTTP endpoint taking any path (JSON console "cmd", WombatDialer api/calls/), answering OK;
//  - an outgoing spool directory whose .call files it takes, as Asterisk does (watchSpool).
// Every action, command, request and call file is kept in actions() (variables as "var.NAME"), and
// QueueLog lines in queueLog().
// In a test:  PbxStandIn pbx = new PbxStandIn("qm", "secret").start(0);   (0: any free port)
//   then point the code's own settings at it: callfile.dir (or cluster.<srv>.manager with
//   cluster.servers=<srv>) = "tcp:qm:secret@127.0.0.1:" + pbx.port(); for FreeSWITCH startEsl(0) and
//   "fsw:secret@127.0.0.1:" + pbx.eslPort(); wombat.url = "http://127.0.0.1:" + pbx.httpPort() after
//   startHttp(0). pbx.stop() at the end.
// Alone, with a demo queue 300 (member Agent/101, one caller waiting):
//     java stubs/pbx/PbxStandIn.java [port] [user] [secret]      (defaults 5038 qm secret)
package pbx;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PbxStandIn {

    final String user;
    final String secret;
    final List<Map<String, String>> actions = new ArrayList<>();
    final List<String> queueLog = new ArrayList<>();
    /** queue -> its members (interface -> member record) */
    final Map<String, Map<String, Map<String, String>>> queues = new LinkedHashMap<>();
    /** channel name -> channel record; vars as "var.NAME" */
    final Map<String, Map<String, String>> channels = new LinkedHashMap<>();
    /** agent number -> "LoggedInChan" (logged on through AgentCallbackLogin) */
    final Map<String, String> agents = new LinkedHashMap<>();
    final List<AutoCloseable> servers = new ArrayList<>();
    volatile boolean running;
    int port;
    int eslPort;
    int httpPort;

    public PbxStandIn(String user, String secret) {
        this.user = user;
        this.secret = secret;
    }

    public static void main(String[] a) throws Exception {
        PbxStandIn p = new PbxStandIn(a.length > 1 ? a[1] : "qm", a.length > 2 ? a[2] : "secret")
                .start(a.length > 0 ? Integer.parseInt(a[0]) : 5038);
        p.queue("300").member("300", "Agent/101", false).caller("300", "SIP/trunk-00000001", "5551234", "1700000000.1");
        System.out.println("PBX stand-in: manager on 127.0.0.1:" + p.port() + ", user " + p.user);
        Thread.currentThread().join(); // its listeners are daemon threads: run until stopped
    }

    /** Listens for manager (AMI) connections on the port (0: any free one, see port()). */
    public PbxStandIn start(int port) throws IOException {
        return listen(port, false);
    }

    /** Listens for FreeSWITCH event-socket connections; the password is the secret. */
    public PbxStandIn startEsl(int port) throws IOException {
        return listen(port, true);
    }

    /** Answers HTTP requests on any path with {"result":"OK"}, keeping path and parameters. */
    public PbxStandIn startHttp(int port) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        h.createContext("/", x -> {
            Map<String, String> r = params(x.getRequestURI().getRawQuery());
            r.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            r.put("Http", x.getRequestMethod() + " " + x.getRequestURI().getPath());
            record(r);
            byte[] out = "{\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        h.start();
        httpPort = h.getAddress().getPort();
        servers.add(() -> h.stop(0));
        return this;
    }

    /** Takes the .call files dropped in dir (the callfile.dir setting), as Asterisk's spool does. */
    public PbxStandIn watchSpool(Path dir) {
        running = true;
        Thread t = new Thread(() -> {
            while (running) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.call")) {
                    for (Path f : ds) {
                        Map<String, String> r = new LinkedHashMap<>();
                        r.put("CallFile", f.getFileName().toString());
                        for (String l : Files.readAllLines(f)) {
                            String[] kv = l.split(":\\s*", 2);
                            if (kv.length == 2 && kv[0].equals("SetVar")) {
                                String[] v = kv[1].split("=", 2);
                                r.put("var." + v[0], v.length > 1 ? v[1] : "");
                            } else if (kv.length == 2) {
                                r.put(kv[0], kv[1]);
                            }
                        }
                        // Each call file is read, deleted and recorded as an action, but no call
                        // is placed, unlike the Asterisk spool, which dials the file's Channel and
                        // connects it.
                        Files.delete(f);
                        record(r);
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    running = false;
                }
            }
        }, "pbx-spool");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** The manager (AMI) port. */
    public int port() {
        return port;
    }

    public int eslPort() {
        return eslPort;
    }

    public int httpPort() {
        return httpPort;
    }

    public void stop() {
        running = false;
        for (AutoCloseable c : servers) {
            try {
                c.close();
            } catch (Exception e) {
                // already closed
            }
        }
        servers.clear();
    }

    /** What was received so far, oldest first. */
    public synchronized List<Map<String, String>> actions() {
        return new ArrayList<>(actions);
    }

    /** Lines written through QueueLog: time|uniqueid|queue|interface|event|message */
    public synchronized List<String> queueLog() {
        return new ArrayList<>(queueLog);
    }

    public synchronized PbxStandIn queue(String q) {
        queues.putIfAbsent(q, new LinkedHashMap<>());
        return this;
    }

    /** A member of queue q, idle (status 1). */
    public synchronized PbxStandIn member(String q, String iface, boolean paused) {
        queue(q);
        queues.get(q).put(iface, rec("Queue", q, "Name", iface, "Location", iface, "Membership", "dynamic",
                "Penalty", "0", "CallsTaken", "0", "LastCall", "0", "Status", "1", "Paused", paused ? "1" : "0"));
        return this;
    }

    /** A caller waiting in queue q. */
    public synchronized PbxStandIn caller(String q, String channel, String callerId, String uniqueId) {
        queue(q);
        channels.put(channel, rec("Channel", channel, "CallerID", callerId, "CallerIDName", "", "Account", "",
                "State", "Ring", "Context", "from-trunk", "Extension", q, "Priority", "1", "Uniqueid", uniqueId,
                "Link", "", "since", "" + now(), "queue", q, "var.QueueName", q));
        return this;
    }

    /** The waiting call uniqueId is answered by member iface: both channels up and linked. */
    public synchronized PbxStandIn answer(String uniqueId, String iface) {
        Map<String, String> c = find(uniqueId);
        c.put("State", "Up");
        c.put("Link", iface);
        channels.put(iface, rec("Channel", iface, "CallerID", "", "CallerIDName", "", "Account", "", "State", "Up",
                "Context", "", "Extension", "", "Priority", "1", "Uniqueid", uniqueId + "-a", "Link", c.get("Channel"),
                "since", "" + now(), "queue", ""));
        for (Map<String, Map<String, String>> m : queues.values()) {
            if (m.containsKey(iface)) {
                m.get(iface).put("Status", "2");
            }
        }
        return this;
    }

    synchronized void record(Map<String, String> r) {
        actions.add(r);
    }

    PbxStandIn listen(int p, boolean esl) throws IOException {
        ServerSocket ss = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        if (esl) {
            eslPort = ss.getLocalPort();
        } else {
            port = ss.getLocalPort();
        }
        servers.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread c = new Thread(() -> serve(s, esl), "pbx-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "pbx-listen");
        t.setDaemon(true);
        t.start();
        return this;
    }

    void serve(Socket s, boolean esl) {
        String eol = esl ? "\n" : "\r\n";
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            out.write(esl ? "Content-Type: auth/request\n\n" : "Asterisk Call Manager/1.1\r\n");
            out.flush();
            boolean logged = false;
            while (true) {
                Map<String, String> a = new LinkedHashMap<>();
                String l;
                while ((l = in.readLine()) != null && !l.isEmpty()) {
                    String[] kv = l.split(":\\s*", 2);
                    if (a.isEmpty() && esl) {
                        a.put("Command", l);
                    } else if (kv[0].equals("Variable") && kv.length == 2 && kv[1].contains("=")) {
                        String[] v = kv[1].split("=", 2);
                        a.put("var." + v[0], v.length > 1 ? v[1] : "");
                    } else {
                        a.put(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                if (l == null) {
                    return;
                }
                if (a.isEmpty()) {
                    continue;
                }
                String reply;
                if (esl) {
                    String cmd = a.get("Command");
                    if (cmd.startsWith("auth ")) {
                        logged = cmd.substring(5).trim().equals(secret);
                        reply = "Content-Type: command/reply\nReply-Text: " + (logged ? "+OK accepted" : "-ERR invalid") + "\n\n";
                    } else {
                        if (logged) {
                            record(a);
                        }
                        // Every command, api and bgapi included, gets the same command/reply "+OK"
                        // with no body, whereas FreeSWITCH answers api with an api/response
                        // carrying the command's output and bgapi with a Job-UUID.
                        reply = "Content-Type: command/reply\nReply-Text: " + (logged ? "+OK" : "-ERR not authenticated") + "\n\n";
                    }
                    out.write(reply);
                    out.flush();
                    if (!logged || cmd.equals("exit")) {
                        return;
                    }
                    continue;
                }
                String act = a.getOrDefault("Action", "");
                String aid = a.containsKey("ActionID") ? "ActionID: " + a.get("ActionID") + eol : "";
                if (act.equalsIgnoreCase("Login")) {
                    logged = user.equals(a.get("Username")) && secret.equals(a.get("Secret"));
                    out.write(logged ? "Response: Success" + eol + aid + "Message: Authentication accepted" + eol + eol
                            : "Response: Error" + eol + aid + "Message: Authentication failed" + eol + eol);
                    out.flush();
                    if (!logged) {
                        return;
                    }
                    continue;
                }
                if (!logged) {
                    out.write("Response: Error" + eol + aid + "Message: Permission denied" + eol + eol);
                    out.flush();
                    continue;
                }
                record(a);
                out.write(answer(act, a, aid, eol));
                out.flush();
                if (act.equalsIgnoreCase("Logoff")) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply to one manager action, changing the state as the PBX would. */
    synchronized String answer(String act, Map<String, String> a, String aid, String eol) {
        StringBuilder sb = new StringBuilder();
        String ok = "Response: Success" + eol + aid;
        String q = a.getOrDefault("Queue", "");
        String iface = a.getOrDefault("Interface", "");
        switch (act.toLowerCase()) {
            case "logoff":
                return "Response: Goodbye" + eol + aid + "Message: Thanks for all the fish." + eol + eol;
            case "queuestatus": {
                sb.append(ok).append("Message: Queue status will follow").append(eol).append(eol);
                // Any Queue or Member parameter of the action is ignored and every queue with all
                // its members is listed, unlike Asterisk, which limits QueueStatus to the given
                // queue or member.
                for (Map.Entry<String, Map<String, Map<String, String>>> e : queues.entrySet()) {
                    List<Map<String, String>> waiting = waiting(e.getKey());
                    // Holdtime, Completed, Abandoned and the service-level fields are fixed at
                    // zero here, whereas Asterisk reports the queue's real counters; only Calls
                    // follows the waiting channels.
                    block(sb, "QueueParams", rec("Queue", e.getKey(), "Max", "0", "Calls", "" + waiting.size(), "Holdtime", "0",
                            "Completed", "0", "Abandoned", "0", "ServiceLevel", "0", "ServicelevelPerf", "0.0", "Weight", "0"), aid, eol);
                    for (Map<String, String> m : e.getValue().values()) {
                        block(sb, "QueueMember", m, aid, eol);
                    }
                    int pos = 0;
                    for (Map<String, String> c : waiting) {
                        block(sb, "QueueEntry", rec("Queue", e.getKey(), "Position", "" + (++pos), "Channel", c.get("Channel"),
                                "Uniqueid", c.get("Uniqueid"), "CallerID", c.get("CallerID"), "CallerIDName", c.get("CallerIDName"),
                                "Wait", "" + (now() - Long.parseLong(c.get("since")))), aid, eol);
                    }
                }
                return sb.append("Event: QueueStatusComplete").append(eol).append(aid).append(eol).toString();
            }
            case "agents": {
                sb.append(ok).append("Message: Agents will follow").append(eol).append(eol);
                Map<String, String> all = new LinkedHashMap<>(agents);
                for (Map<String, Map<String, String>> m : queues.values()) {
                    for (String i : m.keySet()) {
                        if (i.startsWith("Agent/")) {
                            all.putIfAbsent(i.substring(6), i);
                        }
                    }
                }
                for (Map.Entry<String, String> e : all.entrySet()) {
                    Map<String, String> ch = channels.get("Agent/" + e.getKey());
                    // LoggedInTime is always "0", and Status is only AGENT_ONCALL or AGENT_IDLE
                    // depending on whether a channel named Agent/<number> exists, whereas Asterisk
                    // tracks login time and more agent states.
                    block(sb, "Agents", rec("Agent", e.getKey(), "Name", "Agent " + e.getKey(),
                            "Status", ch != null ? "AGENT_ONCALL" : "AGENT_IDLE", "LoggedInChan", e.getValue(),
                            "LoggedInTime", "0", "TalkingTo", ch != null ? ch.get("Link") : "n/a"), aid, eol);
                }
                return sb.append("Event: AgentsComplete").append(eol).append(aid).append(eol).toString();
            }
            case "status": {
                sb.append(ok).append("Message: Channel status will follow").append(eol).append(eol);
                // A Channel parameter is ignored and every channel is listed, unlike Asterisk,
                // whose Status action can be limited to one channel.
                for (Map<String, String> c : channels.values()) {
                    Map<String, String> r = new LinkedHashMap<>();
                    c.forEach((k, v) -> {
                        if (Character.isUpperCase(k.charAt(0))) {
                            r.put(k, v);
                        }
                    });
                    r.put("Seconds", "" + (now() - Long.parseLong(c.get("since"))));
                    block(sb, "Status", r, aid, eol);
                }
                return sb.append("Event: StatusComplete").append(eol).append(aid).append(eol).toString();
            }
            case "getvar": {
                // With no Channel, the lookup goes to an empty map, so Value is always empty,
                // whereas Asterisk returns the global variable of that name.
                Map<String, String> c = a.containsKey("Channel") ? find(a.get("Channel")) : new LinkedHashMap<>();
                if (c == null) {
                    return err("No such channel", aid, eol);
                }
                String v = a.getOrDefault("Variable", "");
                return ok + "Variable: " + v + eol + "Value: " + c.getOrDefault("var." + v, "") + eol + eol;
            }
            case "queues": {
                for (Map.Entry<String, Map<String, Map<String, String>>> e : queues.entrySet()) {
                    sb.append(e.getKey()).append(" has ").append(waiting(e.getKey()).size()).append(" calls (max unlimited)").append(eol);
                    for (String m : e.getValue().keySet()) {
                        sb.append("      ").append(m).append(" (dynamic)").append(eol);
                    }
                }
                return sb.append(eol).toString();
            }
            case "originate":
                // Originate only records the action and reports success, adding no channel and
                // changing no queue, unlike Asterisk, which dials the given channel.
                return ok + "Message: Originate successfully queued" + eol + eol;
            case "hangup": {
                Map<String, String> c = find(a.getOrDefault("Channel", ""));
                if (c == null) {
                    return err("No such channel", aid, eol);
                }
                hangup(c);
                return ok + "Message: Channel Hungup" + eol + eol;
            }
            case "redirect": {
                Map<String, String> c = find(a.getOrDefault("Channel", ""));
                if (c == null) {
                    return err("Channel specified does not exist", aid, eol);
                }
                hangup(c);
                c.put("Context", a.getOrDefault("Context", ""));
                c.put("Extension", a.getOrDefault("Exten", ""));
                c.put("Link", "");
                c.put("queue", "");
                channels.put(c.get("Channel"), c);
                return ok + "Message: Redirect successful" + eol + eol;
            }
            case "queueadd": {
                if (!queues.containsKey(q)) {
                    return err("Unable to add interface to queue: No such queue", aid, eol);
                }
                if (queues.get(q).containsKey(iface)) {
                    return err("Unable to add interface: Already there", aid, eol);
                }
                member(q, iface, Boolean.parseBoolean(a.get("Paused")) || "1".equals(a.get("Paused")));
                queues.get(q).get(iface).put("Penalty", a.getOrDefault("Penalty", "0"));
                return ok + "Message: Added interface to queue" + eol + eol;
            }
            case "queueremove":
                if (!queues.containsKey(q) || queues.get(q).remove(iface) == null) {
                    return err("Unable to remove interface: Not there", aid, eol);
                }
                return ok + "Message: Removed interface from queue" + eol + eol;
            case "queuepause": {
                boolean found = false;
                for (Map.Entry<String, Map<String, Map<String, String>>> e : queues.entrySet()) {
                    Map<String, String> m = e.getValue().get(iface);
                    if (m != null && (q.isEmpty() || q.equals(e.getKey()))) {
                        m.put("Paused", Boolean.parseBoolean(a.get("Paused")) || "1".equals(a.get("Paused")) ? "1" : "0");
                        found = true;
                    }
                }
                return found ? ok + "Message: Interface paused successfully" + eol + eol : err("Interface not found", aid, eol);
            }
            case "queuelog":
                queueLog.add(now() + "|" + a.getOrDefault("Uniqueid", "") + "|" + q + "|" + iface + "|"
                        + a.getOrDefault("Event", "") + "|" + a.getOrDefault("Message", ""));
                return ok + "Message: Added queue log entry" + eol + eol;
            case "agentcallbacklogin":
                agents.put(a.getOrDefault("Agent", ""), a.getOrDefault("Exten", "") + "@" + a.getOrDefault("Context", ""));
                return ok + "Message: Agent logged in" + eol + eol;
            case "agentlogoff":
                if (agents.remove(a.getOrDefault("Agent", "")) == null) {
                    return err("No such agent", aid, eol);
                }
                return ok + "Message: Agent logged out" + eol + eol;
            default:
                return err("Invalid/unknown command", aid, eol);
        }
    }

    List<Map<String, String>> waiting(String q) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> c : channels.values()) {
            if (q.equals(c.get("queue")) && c.get("Link").isEmpty()) {
                r.add(c);
            }
        }
        return r;
    }

    /** A channel by its name or its unique id. */
    Map<String, String> find(String id) {
        for (Map<String, String> c : channels.values()) {
            if (c.get("Channel").equals(id) || c.get("Uniqueid").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The channel goes away; its peer is freed. */
    void hangup(Map<String, String> c) {
        channels.remove(c.get("Channel"));
        channels.remove(c.get("Link"));
        for (Map<String, Map<String, String>> m : queues.values()) {
            for (String i : new String[]{c.get("Channel"), c.get("Link")}) {
                if (m.containsKey(i)) {
                    m.get(i).put("Status", "1");
                }
            }
        }
    }

    static void block(StringBuilder sb, String event, Map<String, String> fields, String aid, String eol) {
        sb.append("Event: ").append(event).append(eol);
        fields.forEach((k, v) -> sb.append(k).append(": ").append(v).append(eol));
        sb.append(aid).append(eol);
    }

    static String err(String msg, String aid, String eol) {
        return "Response: Error" + eol + aid + "Message: " + msg + eol + eol;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }
}
