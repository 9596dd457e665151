package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * One band of a QA form's rating scale: its upper limit, the range it covers (e.g. "51 - 75"),
 * its labels, how many items fall in it and whether it is shown.
 */
public class QARating implements Serializable {
    /**
     * After the no-argument constructor the strings are null, items is 0 and visible is false, so
     * such a band stays hidden until set. The upper limit is kept as a string, not a number.
     */
    public String rating;
    public String range;
    public String label;
    public String shortLabel;
    public int items;
    public boolean visible;

    public QARating() {
    }

    public QARating(String rating, String range, String label, String shortLabel, int items, boolean visible) {
        this.rating = rating;
        this.range = range;
        this.label = label;
        this.shortLabel = shortLabel;
        this.items = items;
        this.visible = visible;
    }

    public String getRating() {
        return rating;
    }

    public String getLabel() {
        return label;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    @Override
    public String toString() {
        return "QARating{rating='" + rating + "', range='" + range + "', label='" + label + "', shortLabel='"
                + shortLabel + "', items=" + items + ", visible=" + visible + '}';
    }
}
