package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;
import it.garlevan.tpf.web.GarlevanHttpClientMock;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Common implementation of a {@link QaLlmClient} for the QA scoring use-case.
 *
 * <p>All drivers share the same transcript-plus-rubric prompt ({@link QaPromptBuilder}) and the same
 * JSON-schema constrained scores. Only the request/response envelope and the
 * authentication headers are driver specific, and are implemented in the subclasses.
 */
public abstract class AbstractLlmClient implements QaLlmClient {

    /** Maximum connection time in milliseconds. */
    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    /** Maximum duration of the whole exchange (generation included) in milliseconds. */
    private static final int READ_TIMEOUT_MS = 2 * 60 * 1000;

    /**
     * Shared by all drivers and threads; unknown fields in vendor replies are ignored so new
     * envelope fields don't break parsing.
     */
    protected static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** When true, every request and raw response is logged in full (very verbose). */
    protected boolean verbose = false;

    /** When set, the HTTP exchange is dry-run through the supplied mock (tests only). */
    private GarlevanHttpClientMock httpMock = null;

    /**
     * Lets the shared code log under the concrete driver's logger.
     */
    protected abstract Logger getLogger();

    /** Routes the HTTP exchange through a mock (tests). */
    public AbstractLlmClient withMock(GarlevanHttpClientMock theMock) {
        // A null mock leaves the real HTTP exchange in place.
        this.httpMock = theMock;
        return this;
    }

    /** Enables or disables verbose logging of requests and responses. */
    public AbstractLlmClient verbose(boolean enable) {
        this.verbose = enable;
        return this;
    }

    @Override
    public QaLlmResult grade(QaGradingRequest theRequest) throws TechException {
        // Prompt building, transport and validation run in this order; any failing step throws and
        // no partial result is returned.
        String myRawResponse = ask(theRequest, QaPromptBuilder.buildParts(theRequest));
        return parse(myRawResponse, theRequest);
    }

    @Override
    public String ask(QaGradingRequest theRequest, TupS thePrompt) throws TechException {
        // The questions are passed separately so the schema enforces exactly the same codes that
        // the prompt lists.
        String myPayload = buildRequestBody(thePrompt, theRequest, theRequest.questions);
        Map<String, String> myHeaders = buildHeaders(theRequest.connection);
        // Logged at warn level so verbose output shows up whatever the configured level; the
        // payload includes the full transcript.
        if (verbose) getLogger().warn("LLM request to {}:\n{}", theRequest.connection.url, myPayload);
        String myRawResponse = postJson(theRequest.connection.url, myHeaders, myPayload);
        if (verbose) getLogger().warn("LLM response from {}:\n{}", theRequest.connection.url, myRawResponse);
        return myRawResponse;
    }

    @Override
    public QaLlmResult parse(String theRawResponse, QaGradingRequest theRequest) throws TechException {
        // The questions and scale must be the ones the request was built with, otherwise valid
        // answers can be rejected as missing or out of range.
        return parseResponse(theRawResponse, theRequest.questions, theRequest.ratingScale);
    }

    /**
     * Sends a JSON body via POST and returns the raw response body, all HTTP plumbing included.
     *
     * @throws TechException for any transport failure or a non 200 HTTP status
     */
    protected String postJson(String theUrl, Map<String, String> theHeaders, String theBody) throws TechException {
        // A new client is built per call, so no connection state is shared between concurrent
        // gradings.
        GarlevanHttpClient oHTTP = new GarlevanHttpClient()
            .withMock(httpMock)
            .setUrl(theUrl, GarlevanHttpClient.Request.POST)
            .setTimeouts(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
        for (Map.Entry<String, String> h : theHeaders.entrySet())
            oHTTP.setHeader(h.getKey(), h.getValue());
        oHTTP.setRawBody(theBody);
        String oRawResponse = oHTTP.connect();
        // Only exactly 200 is accepted; other 2xx statuses are treated as failures too, and the
        // body is logged to help diagnosis.
        if (oHTTP.getHttpStatusCode() != 200) {
            getLogger().error("LLM call to {} returned HTTP {}: {}", theUrl, oHTTP.getHttpStatusCode(), oRawResponse);
            throw new TechException("LLM HTTP " + oHTTP.getHttpStatusCode() + " @ " + theUrl);
        }
        return oRawResponse;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Driver-specific envelope. The driver endpoint must be able to enforce a
    // JSON output, each driver expressing the requirement in its own way.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Authentication headers for this driver.
     *
     * @return the headers to be attached to each request of this driver
     */
    protected abstract Map<String, String> buildHeaders(LlmConnection theConnection);

    /**
     * The driver-specific JSON text of the request.
     *
     * @param thePrompt the split user prompt ({@link TupS#first} goes to the
     *                  cacheable block, {@link TupS#last} to the variable tail)
     * @param theQuestions the ordered questions whose scores must be enforced
     */
    protected abstract String buildRequestBody(TupS thePrompt, QaGradingRequest theRequest, List<QaQuestion> theQuestions) throws TechException;

    /**
     * Extracts the scores and all the comments from the driver specific HTTP response body and validates them.
     *
     * @return a validated {@link QaLlmResult} holding the requested comments as well
     * @throws TechException when the response misses a score, carries a score outside its scale, or is otherwise malformed
     */
    protected abstract QaLlmResult parseResponse(String theRawResponse, List<QaQuestion> theQuestions, RatingScale theScale) throws TechException;

    ////////////////////////////////////////////////////////////////////////////
    // Structured output support. Every driver used for QA forces the scores
    // through a JSON schema enforced by the driver itself.
    ////////////////////////////////////////////////////////////////////////////

    /*
     * Field names of the structured answer, shared by the schema and by the
     * response readers.
     */
    /** Top level field of the answer holding all scores (one property per question code). */
    protected static final String F_SCORES = "scores";
    /** Top level field of the answer holding all comments (one property per question code). */
    protected static final String F_COMMENTS = "comments";
    /** Free-text field of the answer holding the overall comment on the call. */
    protected static final String F_FORM_COMMENT = "formComment";

    /**
     * Builds the JSON-schema of the answer: an object with a {@value #F_SCORES} property, a
     * {@value #F_COMMENTS} property and a {@value #F_FORM_COMMENT} property.
     *
     * <p>Every question is a required integer property; close questions with a fixed set of
     * answers get a JSON enum of the allowed scores, open questions may fall anywhere inside
     * the rating scale range.
     * Comments are required string properties, which may be left empty.
     */
    protected ObjectNode responseSchema(List<QaQuestion> theQuestions) {
        // Every level is closed with additionalProperties false and lists all its fields as
        // required, which is the shape strict structured output expects.
        ObjectNode oSchema = mapper.createObjectNode();
        oSchema.put("type", "object");
        ObjectNode oProperties = oSchema.putObject("properties");
        oProperties.set(F_SCORES, scoresSchema(theQuestions));
        oProperties.set(F_COMMENTS, commentsSchema(theQuestions));
        // The overall comment is required but may be an empty string.
        oProperties.putObject(F_FORM_COMMENT).put("type", "string");
        ArrayNode oRequired = oSchema.putArray("required");
        oRequired.add(F_SCORES);
        oRequired.add(F_COMMENTS);
        oRequired.add(F_FORM_COMMENT);
        oSchema.put("additionalProperties", false);
        return oSchema;
    }

    /** One required integer property per question, enum constrained when a fixed set of answers exists. */
    private ObjectNode scoresSchema(List<QaQuestion> theQuestions) {
        ObjectNode oScores = mapper.createObjectNode();
        oScores.put("type", "object");
        ObjectNode oProperties = oScores.putObject("properties");
        ArrayNode oRequired = oScores.putArray("required");
        for (QaQuestion q : theQuestions) {
            // Question codes become property names; two questions with the same code collapse into
            // one property.
            ObjectNode oProp = oProperties.putObject(q.code);
            oProp.put("type", "integer");
            // An empty set means a rating question: the schema then gives only the integer type,
            // and the scale range is checked later in validateScores.
            Set<Integer> oAllowed = allowedValues(q); // never null, possibly empty
            if (!oAllowed.isEmpty()) {
                //----------------------------------------
                // Close question: only its fixed answers are valid.
                //----------------------------------------
                ArrayNode oEnum = oProp.putArray("enum");
                // Insertion order keeps the enum in the same order as the question's options.
                for (Integer v : oAllowed) oEnum.add(v);
            }
            oRequired.add(q.code);
        }
        oScores.put("additionalProperties", false);
        return oScores;
    }

    /** One required free-text property per question, possibly empty. */
    private ObjectNode commentsSchema(List<QaQuestion> theQuestions) {
        ObjectNode oComments = mapper.createObjectNode();
        oComments.put("type", "object");
        ObjectNode oProperties = oComments.putObject("properties");
        ArrayNode oRequired = oComments.putArray("required");
        for (QaQuestion q : theQuestions) {
            // Required even when blank, so the model must emit every key; blank ones are dropped
            // by readComments.
            oProperties.putObject(q.code).put("type", "string");
            oRequired.add(q.code);
        }
        oComments.put("additionalProperties", false);
        return oComments;
    }

    /**
     * Reads the per-question comments from a structured answer.
     *
     * @return only the non-blank comments, keyed by question code
     */
    protected Map<String, String> readComments(JsonNode theAnswer, List<QaQuestion> theQuestions) {
        Map<String, String> oComments = new LinkedHashMap<>();
        // path() never returns null, so a missing comments object yields no comments instead of an
        // exception.
        JsonNode oNode = theAnswer.path(F_COMMENTS);
        for (QaQuestion q : theQuestions) {
            // A non-text value becomes its text form; whitespace-only comments are discarded.
            String oComment = oNode.path(q.code).asText("").trim();
            if (!oComment.isEmpty()) oComments.put(q.code, oComment);
        }
        return oComments;
    }

    /**
     * Reads the overall comment from a structured answer.
     *
     * @return the trimmed comment, empty when missing or blank
     */
    protected String readFormComment(JsonNode theAnswer) {
        // Missing or non-text values give an empty string, never null.
        return theAnswer.path(F_FORM_COMMENT).asText("").trim();
    }

    /**
     * @return the fixed set of allowed scores of a close question, empty for a rating question
     */
    protected static Set<Integer> allowedValues(QaQuestion q) {
        Set<Integer> oAllowed = new LinkedHashSet<>();
        // Duplicate option values collapse into one allowed score.
        for (QaQuestion.Option o : q.options) oAllowed.add(o.value);
        return oAllowed;
    }

    /**
     * The single validation rule for scores, shared by every driver.
     *
     * <p>Checks, score by score, that the LLM returned an integer, complying
     * with the legal value set of the question.
     *
     * @return the scores keyed by question code
     * @throws TechException when a score is missing, not an integer, or out of its legal value set
     */
    protected Map<String, Integer> validateScores(JsonNode theNode, List<QaQuestion> theQuestions, RatingScale theScale) throws TechException {
        // Catches both a missing scores field (a missing node) and a scores value that is not an
        // object.
        if (theNode == null || !theNode.isObject()) {
            throw new TechException("LLM response is not a JSON object of scores: " + theNode);
        }
        Map<String, Integer> oScores = new LinkedHashMap<>();
        for (QaQuestion q : theQuestions) {
            String oCode = q.code;
            JsonNode oNode = theNode.get(oCode);
            // Only the questions asked are checked; extra keys in the answer are ignored.
            if (oNode == null || oNode.isNull()) {
                throw new TechException("LLM response missing score for item '" + oCode + "'");
            }
            // Accepts 3 and also 3.0, while 3.5 or a value beyond the int range is rejected;
            // strings such as "3" are rejected too.
            if (!oNode.isInt() && !(oNode.isNumber() && oNode.canConvertToInt())) {
                throw new TechException("LLM response score for item '" + oCode + "' is not an integer: " + oNode);
            }
            // For a value like 3.0 this yields 3.
            int oScore = oNode.asInt();
            Set<Integer> oAllowed = allowedValues(q);
            // Close questions are checked only against their options, so an option value may lie
            // outside the scale range.
            if (!oAllowed.isEmpty()) {
                if (!oAllowed.contains(oScore)) {
                    throw new TechException("LLM response score for item '" + oCode + "' is not one of the allowed values " + oAllowed + ": " + oScore);
                }
            } else if (oScore < theScale.min || oScore > theScale.max) {
                throw new TechException("LLM response score for item '" + oCode + "' out of range [" + theScale.min + "," + theScale.max + "]: " + oScore);
            }
            oScores.put(oCode, oScore);
        }
        return oScores;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Driver extra parms access
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Reads an integer driver knob from {@link LlmConnection#extraParms}, falling back to a default.
     *
     * @param theConnection the driver connection
     * @param theKey the extra parm key
     * @param theDefault the value used when the knob is absent or empty
     * @return the configured value or the default
     */
    protected static int parmInt(LlmConnection theConnection, String theKey, int theDefault) {
        // A missing key gives an empty string here, so the default applies; only the blank check
        // happens here, and the number conversion is left to U.cint.
        String v = Str.s(theConnection.extraParms.get(theKey));
        return v.trim().isEmpty() ? theDefault : U.cint(v);
    }

    /**
     * Reads a string driver knob from {@link LlmConnection#extraParms}, falling back to a default.
     */
    protected static String parmStr(LlmConnection theConnection, String theKey, String theDefault) {
        String v = Str.s(theConnection.extraParms.get(theKey));
        // A blank value falls back to the default; a non-blank value is returned untrimmed.
        return v.trim().isEmpty() ? theDefault : v;
    }
}
