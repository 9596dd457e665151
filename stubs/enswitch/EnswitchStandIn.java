// A stand-in for the hosted Enswitch PBX's HTTP JSON API, for tests and tries here (this machine has no
// such PBX). It answers exactly the methods EnswitchHttpClient calls, from a small in-memory state seeded
// with two queues (801 "sales", 802 "support") and three phones (4001-4003, dialled as codes 201-203).
// Needs only the JDK:  java stubs/enswitch/EnswitchStandIn.java [port] [login] [password]
// (defaults 8089 admin secret); then platform.enswitch.http.baseurl=http://127.0.0.1:8089/api/json
// A queue call is started with calls/make?cnumber=801 and ended with calls/hangup?uniqueid=...
package enswitch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EnswitchStandIn {

    static String login;
    static String password;
    static final Map<String, String> queues = new LinkedHashMap<>(); // queue id -> name
    static final List<Map<String, String>> phones = new ArrayList<>();
    static final Map<String, Map<String, String>> codes = new HashMap<>();
    static final List<Map<String, String>> dests = new ArrayList<>();
    static final List<Map<String, String>> legs = new ArrayList<>(); // active call legs
    static final List<Map<String, String>> cdrs = new ArrayList<>();
    static final List<Map<String, String>> recordings = new ArrayList<>();
    static final List<Map<String, String>> events = new ArrayList<>();
    static final Map<String, String> tags = new HashMap<>();
    static int seq = 0;

    /** An error answer: code and message go into "responses". */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8089;
        login = a.length > 1 ? a[1] : "admin";
        password = a.length > 2 ? a[2] : "secret";
        queues.put("801", "sales");
        queues.put("802", "support");
        for (int i = 1; i <= 3; i++) {
            phones.add(rec("name", "400" + i, "unumber", "20" + i));
            codes.put("20" + i, rec("code", "20" + i, "dtype", "phone", "dnumber", "400" + i));
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.createContext("/", EnswitchStandIn::handle);
        s.start();
        System.out.println("Enswitch stand-in on http://127.0.0.1:" + port + "/api/json (login " + login + ")");
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> p = params(x.getRequestURI().getRawQuery());
        p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String op = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").replaceFirst("^api/json/", "");
        Object data = null;
        String code = "200";
        String msg = "OK";
        try {
            if (!login.equals(p.get("auth_username")) || !password.equals(p.get("auth_password"))) {
                throw new Fail("401", "Login failed");
            }
            data = call(op, p);
        } catch (RuntimeException e) {
            code = e instanceof Fail f ? f.code : "500";
            msg = String.valueOf(e.getMessage());
        }
        System.out.println(op + " " + p.keySet() + " -> " + code + " " + msg);
        byte[] out = json(rec("responses", List.of(rec("code", code, "message", msg, "key", "")), "data", data))
                .getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static Object call(String op, Map<String, String> p) {
        String now = Long.toString(System.currentTimeMillis() / 1000);
        switch (op) {
            case "queues/list":
                return queues.entrySet().stream().map(e -> rec("id", e.getKey(), "name", e.getValue())).toList();
            case "phones/list":
                return phones;
            case "codes/get":
                return need(codes.get(v(p, "code")), "code " + v(p, "code"));
            case "queues/destinations/list":
                return match(dests, p);
            case "queues/destinations/create": {
                String q = v(p, "queue");
                need(queues.get(q), "queue " + q);
                if (!match(dests, rec("queue", q, "dtype", v(p, "dtype"), "dnumber", v(p, "dnumber"))).isEmpty()) {
                    throw new Fail("400", "Destination already on queue " + q);
                }
                Map<String, String> d = rec("id", Integer.toString(++seq), "queue", q, "queue_name", queues.get(q),
                        "dtype", v(p, "dtype"), "dnumber", v(p, "dnumber"),
                        "priority", Integer.toString(Integer.parseInt(p.getOrDefault("priority", "1"))), "available", p.getOrDefault("available", "1"));
                dests.add(d);
                return d;
            }
            case "queues/destinations/update": {
                Map<String, String> d = need(byId(p), "destination " + v(p, "id"));
                d.put("available", p.getOrDefault("available", d.get("available")));
                return d;
            }
            case "queues/destinations/delete":
                dests.remove(need(byId(p), "destination " + v(p, "id")));
                return null;
            case "queues/events/create":
                events.add(rec("time", now, "callid", v(p, "callid"), "queue", v(p, "queue"), "event", v(p, "event")));
                System.out.println("  queue_log: " + events.get(events.size() - 1));
                return null;
            case "calls/make": {
                // Destination: a queue id, else a code, else the number as given
                String cn = v(p, "cnumber");
                Map<String, String> c = queues.containsKey(cn) ? null : codes.get(cn);
                String dtype = queues.containsKey(cn) ? "queue" : c != null ? c.get("dtype") : v(p, "ctype");
                String dnum = c != null ? c.get("dnumber") : cn;
                // Only the in-memory legs change here: no phone rings and no audio flows, whereas
                // Enswitch places a real call for calls/make.
                String uid = now + "." + (++seq);
                legs.add(rec("uniqueid", uid, "callid", uid, "stype", v(p, "stype"), "snumber", v(p, "snumber"),
                        "ctype", v(p, "ctype"), "cnumber", cn, "dtype", dtype, "dnumber", dnum, "start", now));
                if (dtype.equals("queue")) {
                    // The queue rings its available destination of highest priority
                    dests.stream().filter(d -> d.get("queue").equals(dnum) && d.get("available").equals("1"))
                            .max(Comparator.comparingInt(d -> Integer.parseInt(d.get("priority"))))
                            .ifPresent(d -> legs.add(rec("uniqueid", now + "." + (++seq), "callid", uid,
                                    "stype", "queue", "snumber", dnum, "ctype", "", "cnumber", "",
                                    "dtype", d.get("dtype"), "dnumber", d.get("dnumber"), "start", now)));
                }
                return rec("uniqueid", uid, "callid", uid);
            }
            case "calls/active/list":
                return legs;
            case "calls/redirect": {
                List<Map<String, String>> l = ofCall(legs, v(p, "uniqueid")).stream()
                        .filter(m -> m.get("dtype").equals("phone")).toList();
                need(l.isEmpty() ? null : l, "phone leg of " + v(p, "uniqueid"));
                l.forEach(m -> {
                    m.put("dtype", v(p, "ctype"));
                    m.put("dnumber", v(p, "cnumber"));
                });
                return null;
            }
            case "calls/hangup": {
                // Ended legs become CDRs, and recordings of the length of the leg
                List<Map<String, String>> l = ofCall(legs, v(p, "uniqueid"));
                need(l.isEmpty() ? null : l, "call " + v(p, "uniqueid"));
                for (Map<String, String> m : l) {
                    legs.remove(m);
                    m.put("end", now);
                    cdrs.add(m);
                    Map<String, String> r = new LinkedHashMap<>(m);
                    r.putAll(rec("asteriskid", m.get("uniqueid"), "recordgroup", "1",
                            "recordid", Integer.toString(++seq), "path", "/recordings/" + m.get("uniqueid") + ".wav"));
                    recordings.add(r);
                }
                return null;
            }
            case "cdrs/list":
                return match(cdrs, p);
            case "recording/recordings/list": {
                long from = Long.parseLong(p.getOrDefault("start", "0"));
                long to = Long.parseLong(p.getOrDefault("end", now));
                return recordings.stream().filter(r -> Long.parseLong(r.get("start")) >= from
                        && Long.parseLong(r.get("start")) <= to).toList();
            }
            case "recording/recordings/get": {
                if (!v(p, "encoding").equals("base64")) {
                    throw new Fail("400", "Only base64 encoding is served");
                }
                Map<String, String> r = need(recordings.stream().filter(m -> m.get("recordgroup").equals(v(p, "recordgroup"))
                        && m.get("recordid").equals(v(p, "recordid"))
                        && (v(p, "uniqueid").isEmpty() || m.get("uniqueid").equals(v(p, "uniqueid"))))
                        .findFirst().orElse(null), "recording " + v(p, "recordid"));
                // The returned audio is a silent 8 kHz WAV of the leg's length, clamped to 1 to 10
                // seconds, not the recorded sound that Enswitch serves for the recording.
                int secs = Integer.parseInt(r.get("end")) - Integer.parseInt(r.get("start"));
                return rec("recordid", r.get("recordid"), "uniqueid", r.get("uniqueid"), "type", "audio/wav",
                        "encoding", "base64", "data", Base64.getEncoder().encodeToString(silence(secs)));
            }
            case "local/calltag/api/set": {
                String u = v(p, "uniqueid");
                if (ofCall(legs, u).isEmpty() && ofCall(cdrs, u).isEmpty()) {
                    throw new Fail("404", "Not found: call " + u);
                }
                tags.put(u, v(p, "tag"));
                return null;
            }
            default:
                throw new Fail("404", "Unknown method " + op);
        }
    }

    static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static <T> T need(T o, String what) {
        if (o == null) {
            throw new Fail("404", "Not found: " + what);
        }
        return o;
    }

    static Map<String, String> byId(Map<String, String> p) {
        return dests.stream().filter(d -> d.get("id").equals(v(p, "id"))).findFirst().orElse(null);
    }

    /** Records whose fields equal every parameter naming one of their fields. */
    static List<Map<String, String>> match(List<Map<String, String>> l, Map<String, String> p) {
        return l.stream().filter(m -> p.entrySet().stream()
                .allMatch(e -> !m.containsKey(e.getKey()) || m.get(e.getKey()).equals(e.getValue()))).toList();
    }

    /** Legs whose uniqueid or callid is the given id. */
    static List<Map<String, String>> ofCall(List<Map<String, String>> l, String id) {
        return l.stream().filter(m -> m.get("uniqueid").equals(id) || m.get("callid").equals(id)).toList();
    }

    static <T> Map<String, T> rec(Object... kv) {
        Map<String, T> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            @SuppressWarnings("unchecked")
            T val = (T) kv[i + 1];
            m.put((String) kv[i], val);
        }
        return m;
    }

    /** A WAV of silence, 8 kHz 8-bit mono, of the given seconds (1 to 10). */
    static byte[] silence(int secs) {
        int n = 8000 * Math.max(1, Math.min(secs, 10));
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof Collection<?> c) {
            return c.stream().map(EnswitchStandIn::json).collect(Collectors.joining(",", "[", "]"));
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        }
        return sb.append('"').toString();
    }
}
