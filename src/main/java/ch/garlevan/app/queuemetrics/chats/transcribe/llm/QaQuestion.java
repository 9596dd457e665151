package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import java.util.Collections;
import java.util.List;

/**
 * One scored item of a scoring card.
 *
 * <p>Each question is answered with either one of a fixed set of {@link Option answers}
 * (a <em>close question</em> i.e. with a multiple-choice answer)
 * or with an integer inside the scale range (a <em>rating question</em>).
 *
 * <p>In the JSON answer only the {@link #code} is exchanged; the human texts pasted
 * in the prompt are for the model's benefit.
 */
public class QaQuestion {

    /**
     * One allowed answer of a close question.
     */
    public static class Option {
        /** The integer score returned for this answer. */
        public final int value;
        /** The human label shown to the model, e.g. {@code good}. */
        public final String label;

        /**
         * Value and label are stored as given, with no checks.
         */
        public Option(int theValue, String theLabel) {
            this.value = theValue;
            this.label = theLabel;
        }
    }

    /** The section (group) to which the question belongs, shown as a heading in the prompt. */
    public final String section;
    /** The identifier of the question, used as JSON key. */
    public final String code;
    /** The human text of the question, pasted in the prompt for the model's benefit. */
    public final String text;
    /** Optional explanation of how to judge the item, empty when none. */
    public final String explanation;
    /**
     * The fixed set of allowed answers for a close question.
     * Empty for a rating question, judged with a score inside the scale range.
     */
    public final List<Option> options;

    /**
     * Null explanation and options become empty, so callers can test isEmpty without null checks;
     * code and section are kept even when null.
     */
    public QaQuestion(String theSection, String theCode, String theText, String theExplanation, List<Option> theOptions) {
        this.section = theSection;
        this.code = theCode;
        this.text = theText;
        // Empty means no explanation in parentheses in the prompt.
        this.explanation = (theExplanation == null ? "" : theExplanation);
        // An empty list makes this a rating question, checked against the scale range.
        this.options = (theOptions == null ? Collections.emptyList() : theOptions);
    }

    /** A rating question, judged with an integer inside the scale range. */
    public QaQuestion(String theSection, String theCode, String theText, String theExplanation) {
        this(theSection, theCode, theText, theExplanation, Collections.emptyList());
    }

    /** A rating question without its optional explanation. */
    public QaQuestion(String theSection, String theCode, String theText) {
        this(theSection, theCode, theText, "", Collections.emptyList());
    }
}
