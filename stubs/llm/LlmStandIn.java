// A stand-in for the language-model HTTP APIs the QA grading calls (this machine has no LLM service): it
// answers OpenAI chat/completions and Anthropic messages requests in the structured form the QA drivers ask
// for. Every item the request's JSON schema lists gets the top of the prompt's scale ("Scores are integers
// from A to B"), or the last of its fixed options; the form comment tells the transcript length it read.
// Start:  java -cp <the jar> stubs/llm/LlmStandIn.java [port]   (default 8095), then point a
// transcription_servers row (driver openai or anthropic, tag qa_llm) at url http://127.0.0.1:8095/v1/chat/completions
// or http://127.0.0.1:8095/v1/messages.
package llm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LlmStandIn {

    static final ObjectMapper M = new ObjectMapper();
    static final Pattern SCALE = Pattern.compile("Scores are integers from (-?\\d+) to (-?\\d+)");

    /** Starts the stand-in on 127.0.0.1; returns the server (port 0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", x -> {
            byte[] out;
            int status = 200;
            try {
                out = M.writeValueAsBytes(answer(x.getRequestURI().getPath(), M.readTree(x.getRequestBody())));
            } catch (Exception e) {
                // Any failure answers 400 with the error as a plain string. The real OpenAI and
                // Anthropic APIs return an error object.
                status = 400;
                out = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(status, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        s.start();
        return s;
    }

    static JsonNode answer(String path, JsonNode req) {
        boolean anthropic = path.endsWith("/messages");
        StringBuilder prompt = new StringBuilder();
        for (JsonNode m : req.path("messages")) {
            JsonNode c = m.path("content");
            if (c.isTextual()) prompt.append(c.asText());
            for (JsonNode b : c) prompt.append(b.path("text").asText());
        }
        JsonNode schema = anthropic ? req.path("tools").path(0).path("input_schema") : req.path("response_format").path("json_schema").path("schema");
        Matcher sc = SCALE.matcher(prompt);
        int top = sc.find() ? Integer.parseInt(sc.group(2)) : 100;
        String call = prompt.indexOf("message\":\n\n") >= 0 ? prompt.substring(prompt.indexOf("message\":\n\n") + 11) : "";
        ObjectNode grade = M.createObjectNode();
        ObjectNode scores = grade.putObject("scores"), comments = grade.putObject("comments");
        for (Iterator<Map.Entry<String, JsonNode>> i = schema.path("properties").path("scores").path("properties").fields(); i.hasNext(); ) {
            Map.Entry<String, JsonNode> e = i.next();
            JsonNode opts = e.getValue().path("enum");
            scores.put(e.getKey(), opts.size() > 0 ? opts.get(opts.size() - 1).asInt() : top);
            comments.put(e.getKey(), "");
        }
        grade.put("formComment", "Stand-in grade of a " + call.length() + "-character call");
        // Token counts are a quarter of the character count, not a tokenizer's count as the real
        // APIs report.
        int in = prompt.length() / 4, outTokens = grade.toString().length() / 4;
        ObjectNode res = M.createObjectNode();
        if (anthropic) {
            ObjectNode b = res.putArray("content").addObject();
            b.put("type", "tool_use").put("name", req.path("tools").path(0).path("name").asText());
            b.set("input", grade);
            res.putObject("usage").put("input_tokens", in).put("output_tokens", outTokens);
        } else {
            res.putArray("choices").addObject().putObject("message").put("role", "assistant").put("content", grade.toString());
            res.putObject("usage").put("prompt_tokens", in).put("completion_tokens", outTokens);
        }
        return res;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("LLM stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/v1/chat/completions and /v1/messages");
    }
}
