package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import java.util.Collections;
import java.util.Map;

/**
 * The validated outcome of a grading: one score per question, one per-question comment,
 * one overall comment on the call, plus the vendor reported token usage.
 */
public class QaLlmResult {

    /** The score assigned to each question, keyed by the question code. */
    public final Map<String, Integer> scoresByCode;
    /** The optional per-question comments, keyed by the question code. Omitted (never blank) for the unanswered ones. */
    public final Map<String, String> commentsByCode;
    /** The optional overall comment on the call as a whole, empty when none. */
    public final String formComment;

    /**
     * Vendor reported token counts, 0 when the response carries none.
     */
    public final int tokensIn;
    public final int tokensOut;

    /** The full raw vendor response. */
    public final String rawResponse;

    public QaLlmResult(Map<String, Integer> theScores, Map<String, String> theComments, String theFormComment, int theTokensIn, int theTokensOut, String theRawResponse) {
        // Read-only views: changes to the caller's maps remain visible through them.
        this.scoresByCode = Collections.unmodifiableMap(theScores);
        this.commentsByCode = Collections.unmodifiableMap(theComments);
        this.formComment = (theFormComment == null ? "" : theFormComment);
        this.tokensIn = theTokensIn;
        this.tokensOut = theTokensOut;
        this.rawResponse = theRawResponse;
    }

    @Override
    public String toString() {
        // rawResponse is left out to keep the string short.
        return "QaLlmResult{"
                + "scoresByCode=" + scoresByCode
                + ", commentsByCode=" + commentsByCode
                + ", formComment='" + formComment + '\''
                + ", tokensIn=" + tokensIn
                + ", tokensOut=" + tokensOut
                + '}';
    }
}
