package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Anthropic implementation of a QA driver realized as a {@link QaLlmClient}.
 *
 * <p>The prompt is split in parts: the stable instructions are sent as a cacheable
 * block, the per-call transcript as a second, non cacheable one. Driver knobs (like the
 * prompt caching behavior) are configured through the {@link LlmConnection#extraParms}.
 */
public class AnthropicLlmClient extends AbstractLlmClient {

    /**
     * Returned by getLogger so the shared code logs under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(AnthropicLlmClient.class);

    /** The tool forcing the structured scores: its {@code input} is our JSON answer. */
    private static final String TOOL_NAME = "record_scores";

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected Map<String, String> buildHeaders(LlmConnection theConnection) {
        Map<String, String> oHeaders = new LinkedHashMap<>();
        oHeaders.put("x-api-key", theConnection.authToken);
        // The version header can be overridden from extraParms; without it, the default shown here
        // is sent.
        oHeaders.put("anthropic-version", parmStr(theConnection, "anthropic-version", "2023-06-01"));
        return oHeaders;
    }

    @Override
    protected String buildRequestBody(TupS thePrompt, QaGradingRequest theRequest, List<QaQuestion> theQuestions) throws TechException {
        ObjectNode oReq = mapper.createObjectNode();
        oReq.put("model", theRequest.connection.model);
        // Caps the generated tokens; if it is too low the tool input can be cut off and validation
        // then fails.
        oReq.put("max_tokens", parmInt(theRequest.connection, "max_tokens", 1024));

        ObjectNode oMsg = oReq.putArray("messages").addObject();
        oMsg.put("role", "user");
        ArrayNode oContent = oMsg.putArray("content");
        // First part: the stable instructions, cacheable.
        if (!thePrompt.first.isEmpty()) {
            ObjectNode oFirst = addText(oContent, thePrompt.first);
            JsonNode oCacheControl = cacheControl(theRequest.connection);
            // The cache marker goes on the stable block only, so the transcript that follows stays
            // outside the cached prefix.
            if (oCacheControl != null) oFirst.set("cache_control", oCacheControl);
        }
        // Last part: the variable tail holding the call itself.
        if (!thePrompt.last.isEmpty()) addText(oContent, thePrompt.last);

        // Force structured output through a single tool whose input is our schema.
        ObjectNode oTool = oReq.putArray("tools").addObject();
        oTool.put("name", TOOL_NAME);
        oTool.put("description", "Record the QA score for each item.");
        // The tool input schema is the same answer schema used by every driver.
        oTool.set("input_schema", responseSchema(theQuestions));

        // Forcing this exact tool makes the answer arrive as a tool_use block whose input is the
        // answer, instead of free text.
        ObjectNode oToolChoice = oReq.putObject("tool_choice");
        oToolChoice.put("type", "tool");
        oToolChoice.put("name", TOOL_NAME);

        try {
            return mapper.writeValueAsString(oReq);
        } catch (JsonProcessingException e) {
            throw new TechException("Cannot serialize Anthropic request: " + e.getMessage());
        }
    }

    private static ObjectNode addText(ArrayNode theArray, String theText) {
        ObjectNode oBlock = theArray.addObject();
        oBlock.put("type", "text");
        oBlock.put("text", theText);
        return oBlock;
    }

    /**
     * The configured cache directive, null when the prompt must not be cached.
     * Any object is accepted and converted to JSON as is.
     */
    private JsonNode cacheControl(LlmConnection theConnection) {
        Object oDirective = theConnection.extraParms.get("cache_control");
        // A null or blank directive disables caching; any other value, even a plain string, is
        // converted into JSON as it is.
        if (oDirective == null || oDirective.toString().trim().isEmpty()) return null;
        return mapper.valueToTree(oDirective);
    }

    @Override
    protected QaLlmResult parseResponse(String theRawResponse, List<QaQuestion> theQuestions, RatingScale theScale) throws TechException {
        JsonNode oResponse;
        try {
            oResponse = mapper.readTree(theRawResponse);
        } catch (IOException e) {
            logger.error("Cannot parse Anthropic response: {}", theRawResponse);
            throw new TechException("Cannot parse Anthropic response: " + e.getMessage());
        }

        // The forced tool_use block carries our structured input.
        JsonNode oScoresNode = null;
        // A missing content field iterates as empty, which ends in the no-block exception below.
        for (JsonNode oBlock : oResponse.path("content")) {
            // Only the first block matching the tool name is used; text blocks around it are
            // ignored.
            if ("tool_use".equals(oBlock.path("type").asText()) && TOOL_NAME.equals(oBlock.path("name").asText())) {
                oScoresNode = oBlock.path("input");
                break;
            }
        }
        if (oScoresNode == null) {
            throw new TechException("Anthropic response has no '" + TOOL_NAME + "' tool_use block: " + theRawResponse);
        }

        // Comments and the form comment are read only after the scores validate, so a bad score
        // discards the whole answer.
        Map<String, Integer> oScores = validateScores(oScoresNode.path(F_SCORES), theQuestions, theScale);
        // Missing usage counts default to 0.
        int oIn = oResponse.path("usage").path("input_tokens").asInt(0);
        int oOut = oResponse.path("usage").path("output_tokens").asInt(0);
        return new QaLlmResult(oScores, readComments(oScoresNode, theQuestions), readFormComment(oScoresNode), oIn, oOut, theRawResponse);
    }
}
