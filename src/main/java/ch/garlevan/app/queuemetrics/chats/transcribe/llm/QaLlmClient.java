package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import ch.garlevan.app.queuemetrics.chats.transcribe.AIDriver;

import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grades a call transcript against a scoring card.
 *
 * <p>The drivers usable for QA are listed in {@link #QA_DRIVERS}.
 */
public interface QaLlmClient {

    /** The default endpoints of the two drivers that can grade a whole transcript. */
    public static final String DEFAULT_URL_OPENAI = "https://api.openai.com/v1/chat/completions";
    /**
     * Returned by defaultUrl when no URL is configured.
     */
    public static final String DEFAULT_URL_ANTHROPIC = "https://api.anthropic.com/v1/messages";

    /**
     * The only drivers usable for QA: the ones able to grade a whole
     * call transcript against a scoring card.
     */
    public static final List<AIDriver> QA_DRIVERS = Arrays.asList(AIDriver.OPENAI, AIDriver.ANTHROPIC);

    /**
     * @return the database values of the QA capable drivers
     */
    public static List<String> supportedDriverDbValues() {
        // Same order as QA_DRIVERS.
        List<String> oValues = new ArrayList<>();
        for (AIDriver d : QA_DRIVERS)
            oValues.add(d.toDatabaseValue());
        return oValues;
    }

    /**
     * Grades the transcript of a call against the requested scoring card.
     *
     * <p>It is the combination of {@link #ask(QaGradingRequest, TupS)} and {@link #parse(String, QaGradingRequest)}:
     * the two steps can be used separately, e.g. to dry-run the wiring against a captured response.
     *
     * @param theRequest the grading request (scoring card, transcript and where to ask the question)
     * @return the validated scores, one per question
     * @throws TechException for any transport failure, auth failure, or malformed response (missing score, out of range, ...)
     */
    public QaLlmResult grade(QaGradingRequest theRequest) throws TechException;

    /**
     * Sends the grading request to the LLM and returns the raw vendor response, without parsing nor validating it.
     *
     * @param theRequest the grading request (scoring card and where to ask the question)
     * @param theTranscriptZones the stable and the variable parts of the prompt
     * @return the unparsed HTTP response body
     * @throws TechException for any transport failure or auth failure
     */
    public String ask(QaGradingRequest theRequest, TupS theTranscriptZones) throws TechException;

    /**
     * Extracts and validates the scores from a raw vendor response (i.e. the one returned by {@link #ask(QaGradingRequest, TupS)}).
     *
     * @param theRawResponse the unparsed HTTP response body
     * @param theRequest the request the response answers to (questions and rating scale to define the legal values)
     * @return the validated scores, one per question
     * @throws TechException when the response misses a score, carries a score outside its scale, or is otherwise malformed
     */
    public QaLlmResult parse(String theRawResponse, QaGradingRequest theRequest) throws TechException;

    ////////////////////////////////////////////////////////////////////////////
    // Factory
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Builds the client matching a QA capable driver.
     *
     * @param theDriverCode the {@link AIDriver} database value of the driver (one of {@link #QA_DRIVERS})
     * @param theVerbose when true every request and raw response is logged in full (very verbose): meant for field
     *                   diagnosis of the raw LLM exchange, to be switched on only deliberately
     * @throws TechException when the driver is unknown or not usable for QA
     */
    public static QaLlmClient forLlmDriver(String theDriverCode, boolean theVerbose) throws TechException {
        // Only database values are accepted here, not enum names.
        AIDriver oDriver = AIDriver.buildFromDb(theDriverCode);
        AbstractLlmClient c;
        switch (oDriver) {
            case OPENAI:
                c = new OpenAiLlmClient();
                break;
            case ANTHROPIC:
                c = new AnthropicLlmClient();
                break;
            // Any other driver, even a known one, is rejected for QA.
            default:
                throw new TechException("Unsupported QA LLM driver: " + theDriverCode);
        }
        // verbose is set only after the switch, so every client built here gets the same flag.
        c.verbose(theVerbose);
        return c;
    }

    /**
     * The default endpoint of a QA driver.
     *
     * @param theDriverCode the {@link AIDriver} database value of the driver (one of {@link #QA_DRIVERS})
     * @return the default full HTTP endpoint of the driver API
     * @throws TechException when the driver is unknown or not usable for QA
     */
    public static String defaultUrl(String theDriverCode) throws TechException {
        AIDriver oDriver = AIDriver.buildFromDb(theDriverCode);
        switch (oDriver) {
            case OPENAI:
                return DEFAULT_URL_OPENAI;
            case ANTHROPIC:
                return DEFAULT_URL_ANTHROPIC;
            // Must stay in step with the forLlmDriver switch.
            default:
                throw new TechException("No default URL for QA LLM driver: " + theDriverCode);
        }
    }

}
