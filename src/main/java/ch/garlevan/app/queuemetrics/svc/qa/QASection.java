package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * One section of a QA form: its title, how many items it holds (length) and, for a compiled form,
 * its weight, score sum and average. All values are kept as strings.
 */
public class QASection implements Serializable {
    /**
     * All fields start null. length, weight, sum and average are strings, so readers must parse
     * them, and the last three may be unset for a form that is not compiled.
     */
    public String title;
    public String length;
    public String weight;
    public String sum;
    public String average;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    @Override
    public String toString() {
        return "QASection{title='" + title + "', length='" + length + "', weight='" + weight + "', sum='" + sum
                + "', average='" + average + "'}";
    }
}
