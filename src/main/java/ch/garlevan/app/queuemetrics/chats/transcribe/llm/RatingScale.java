package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import java.util.List;

/**
 * The rating scale applied to all the (rating) questions of a scoring card.
 *
 * <p>The {@link Band bands} are semantic hints pasted in the prompt
 * ("1-4: minimum expectations ...") and are not used to validate the scores.
 */
public class RatingScale {

    /**
     * A contiguous, inclusive slice of the scale carrying its semantic label.
     */
    public static class Band {
        /** The last integer (inclusive) belonging to this band, e.g. {@code 4} for {@code 1-4}. */
        public final int upTo;
        /** The label describing the band, e.g. {@code minimum expectations}. */
        public final String label;

        /**
         * upTo is inclusive; the band's lower bound is not stored, it comes from the previous band
         * or from the scale min.
         */
        public Band(int theUpTo, String theLabel) {
            this.upTo = theUpTo;
            this.label = theLabel;
        }
    }

    /** The lowest score, inclusive. */
    public final int min;
    /** The highest score, inclusive. */
    public final int max;
    /** The ordered, contiguous bands of the scale, described to the model in the prompt. */
    public final List<Band> bands;

    /**
     * Nothing is checked: min and max are used as given for validation, and bands are assumed to
     * be ordered, contiguous and ending at max.
     */
    public RatingScale(int theMin, int theMax, List<Band> theBands) {
        this.min = theMin;
        this.max = theMax;
        this.bands = theBands;
    }

}
