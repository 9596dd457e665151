package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import it.garlevan.tpf.common.containers.tuples.TupS;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Pure builder of the prompt used to grade a call transcript.
 *
 * <p>The prompt is split in two parts (see {@link #buildParts(QaGradingRequest)}):
 * the {@code first} holds the STABLE instructions (task specification, rubric,
 * transcript format, expected JSON) that may be worth caching on the driver,
 * while the {@code last} holds the per-call VARIABLE tail, i.e. the call transcript itself.
 *
 * <p>Kept free of any I/O and of any dependency on the persistence layer so it is unit-testable in isolation.
 * The prompt talks to the model in English regardless of the language of the call itself.
 */
public final class QaPromptBuilder {

    private QaPromptBuilder() {
    }

    /**
     * The full prompt: the two parts of {@link #buildParts(QaGradingRequest)} joined together.
     *
     * @param theRequest the grading request (task specification, scoring card, rating scale and transcript)
     * @return the complete grading prompt
     */
    public static String build(QaGradingRequest theRequest) {
        TupS oParts = buildParts(theRequest);
        return oParts.first + oParts.last;
    }

    /**
     * The stable instructions (caching-ready) and the variable transcript, as two parts.
     *
     * <p>The first part only depends on the {@code taskSpecification} and on the scoring card
     * (questions and rating scale). The second part holds the call itself, i.e. the data changing
     * for each grading. How (and whether) the first part is cached is up to the driver client.
     *
     * @param theRequest the grading request (task specification, scoring card, rating scale and transcript)
     * @return the (stable, variable) parts of the prompt
     */
    public static TupS buildParts(QaGradingRequest theRequest) {
        // The stable part depends only on the task specification, the questions and the scale;
        // anything per-call added here would make caching useless.
        StringBuilder oSb = new StringBuilder();

        //--------------------------------
        // Task specification
        //--------------------------------
        oSb.append(theRequest.taskSpecification.trim()).append("\n\n");

        //--------------------------------
        // Questions, section by section
        //--------------------------------
        oSb.append("Items than need filling:\n\n");
        String oLastSection = null;
        for (QaQuestion q : theRequest.questions) {
            // A heading is printed whenever the section changes, so questions must be grouped by
            // section or the heading is repeated.
            if (!Objects.equals(oLastSection, q.section)) {
                oLastSection = q.section;
                oSb.append(oLastSection).append(":\n");
            }
            // The tab separates the code, which is the JSON key, from the human text.
            oSb.append("- ").append(q.code).append("\t").append(q.text);
            if (!q.explanation.isEmpty()) oSb.append(" (").append(q.explanation).append(")");
            oSb.append("\n");
            if (!q.options.isEmpty()) oSb.append("  (Answer: ").append(describeOptions(q.options)).append(")\n");
        }

        //--------------------------------
        // Rating scale
        //--------------------------------
        oSb.append("\n").append(describeScale(theRequest.ratingScale)).append("\n\n");

        //--------------------------------
        // Output format
        //--------------------------------
        oSb.append("Expected response MUST be valid JSON:\n\n");
        oSb.append(jsonExample(theRequest.questions, theRequest.ratingScale)).append("\n\n");
        oSb.append("Comments are optional: leave a comment empty if you have nothing useful to add. \"formComment\" is your overall comment on the call.\n\n");
        // This stable part ends with the transcript header, so appending last directly gives a
        // well-formed whole prompt.
        oSb.append("Call follows, as \"(time offset) [speaker] message\":\n\n");

        // The transcript is passed on as it is, with no trimming.
        return new TupS(oSb.toString(), theRequest.transcript);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Pieces of the prompt
    ////////////////////////////////////////////////////////////////////////////

    /** @return e.g. {@code 0 = bad, 1 = average, 2 = good} */
    static String describeOptions(List<QaQuestion.Option> theOptions) {
        StringJoiner oSj = new StringJoiner(", ");
        // Example: options (0, bad) and (2, good) give "0 = bad, 2 = good".
        for (QaQuestion.Option o : theOptions) oSj.add(o.value + " = " + o.label);
        return oSj.toString();
    }

    /** @return the range plus the semantic bands, e.g. {@code Scores are integers from 1 to 10 ... 1-4: minimum ..., 5-7: average ..., 8-10: good ...} */
    static String describeScale(RatingScale theRatingScale) {
        StringBuilder oSb = new StringBuilder();
        oSb.append("Scores are integers from ").append(theRatingScale.min)
                .append(" to ").append(theRatingScale.max)
                .append(", you choose the exact value and the relative position within the chosen range (higher is better).");

        // With no bands the empty value is used, so no stray space or period is added.
        StringJoiner oSj = new StringJoiner(", ", " ", ".");
        oSj.setEmptyValue("");
        int oLow = theRatingScale.min;
        for (RatingScale.Band b : theRatingScale.bands) {
            oSj.add(oLow + "-" + b.upTo + ": " + b.label);
            // Each band starts right after the previous one ends. Example: min 1 with bands up to
            // 4, 7 and 10 gives "1-4, 5-7, 8-10".
            oLow = b.upTo + 1;
        }
        oSb.append(oSj);
        return oSb.toString();
    }

    /** An example of the expected JSON answer, matching the request scale and question set. */
    static String jsonExample(List<QaQuestion> theQuestions, RatingScale theRatingScale) {
        // Integer midpoint rounded toward zero: scale 1..10 gives 5, and -3..0 gives -1.
        int oMidValue = (theRatingScale.min + theRatingScale.max) / 2;
        StringJoiner oScores = new StringJoiner(", ", "{", "}");
        StringJoiner oComments = new StringJoiner(", ", "{", "}");
        for (QaQuestion q : theQuestions) {
            // Close questions show their first option so the example value is always a legal
            // answer.
            int oValue = (q.options.isEmpty() ? oMidValue : q.options.get(0).value);
            // Codes are inserted without escaping, so a quote in a code would break the example
            // JSON.
            oScores.add("\"" + q.code + "\": " + oValue);
            oComments.add("\"" + q.code + "\": \"\"");
        }
        // Uses the same field names as the schema constants, which must stay in step with it.
        return "{\"scores\": " + oScores + ", \"comments\": " + oComments + ", \"formComment\": \"\"}";
    }
}
