package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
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
 * OpenAI (chat/completions) implementation of a QA driver realized as a {@link QaLlmClient}.
 *
 * <p>It does not rely on any OpenAI provided SDK: it builds the raw JSON body itself and
 * reads back the raw {@code choices[0].message.content}. Driver knobs (like the sampling
 * temperature) are configured through the {@link LlmConnection#extraParms}.
 */
public class OpenAiLlmClient extends AbstractLlmClient {

    /**
     * Returned by getLogger so the shared code logs under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(OpenAiLlmClient.class);

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected Map<String, String> buildHeaders(LlmConnection theConnection) {
        Map<String, String> oHeaders = new LinkedHashMap<>();
        // The token is sent as a bearer credential.
        oHeaders.put("Authorization", "Bearer " + theConnection.authToken);
        return oHeaders;
    }

    @Override
    protected String buildRequestBody(TupS thePrompt, QaGradingRequest theRequest, List<QaQuestion> theQuestions) throws TechException {
        ObjectNode oReq = mapper.createObjectNode();
        oReq.put("model", theRequest.connection.model);
        // Read as an integer, so only whole temperatures such as 0 or 1 can be configured; the
        // default of 0 is sent when the knob is blank.
        oReq.put("temperature", parmInt(theRequest.connection, "temperature", 0));

        ObjectNode oMsg = oReq.putArray("messages").addObject();
        oMsg.put("role", "user");
        // The prompt is a single user message: strict structured output is what
        // guarantees the shape of the answer.
        oMsg.put("content", thePrompt.first + thePrompt.last);

        // Force structured output through a strict JSON schema.
        ObjectNode oFormat = oReq.putObject("response_format");
        oFormat.put("type", "json_schema");
        ObjectNode oJsonSchema = oFormat.putObject("json_schema");
        oJsonSchema.put("name", "qa_scores");
        // Strict mode needs every property required and additionalProperties false at every level,
        // which responseSchema provides.
        oJsonSchema.put("strict", true);
        oJsonSchema.set("schema", responseSchema(theQuestions));

        try {
            return mapper.writeValueAsString(oReq);
        } catch (JsonProcessingException e) {
            throw new TechException("Cannot serialize OpenAI request: " + e.getMessage());
        }
    }

    @Override
    protected QaLlmResult parseResponse(String theRawResponse, List<QaQuestion> theQuestions, RatingScale theScale) throws TechException {
        JsonNode oResponse;
        try {
            oResponse = mapper.readTree(theRawResponse);
        } catch (IOException e) {
            logger.error("Cannot parse OpenAI response: {}", theRawResponse);
            throw new TechException("Cannot parse OpenAI response: " + e.getMessage());
        }

        // path() never throws, so a missing choice, message or content ends as a missing node and
        // is rejected below.
        JsonNode oContent = oResponse.path("choices").path(0).path("message").path("content");
        if (oContent.isMissingNode() || !oContent.isTextual()) {
            throw new TechException("OpenAI response has no message content: " + theRawResponse);
        }

        JsonNode oScoresNode;
        try {
            // The content is a JSON document inside a string, so it is parsed a second time.
            oScoresNode = mapper.readTree(oContent.asText());
        } catch (IOException e) {
            throw new TechException("OpenAI message content is not valid JSON: " + oContent.asText());
        }

        // A non-object content, or one without scores, is rejected by validateScores.
        Map<String, Integer> oScores = validateScores(oScoresNode.path(F_SCORES), theQuestions, theScale);
        // This vendor uses different names for the usage counts; missing ones default to 0.
        int oIn = oResponse.path("usage").path("prompt_tokens").asInt(0);
        int oOut = oResponse.path("usage").path("completion_tokens").asInt(0);
        return new QaLlmResult(oScores, readComments(oScoresNode, theQuestions), readFormComment(oScoresNode), oIn, oOut, theRawResponse);
    }
}
