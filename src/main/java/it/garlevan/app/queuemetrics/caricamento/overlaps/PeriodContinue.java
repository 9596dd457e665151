/*
 * Intermediate timeline marker inside a long Period; getParent leads from it back to the owning
 * period.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class PeriodContinue extends TimePoint
{
    private Period parent = null;

    public Period getParent()
    {
        return parent;
    }

    public void setParent( Period period )
    {
        this.parent = period;
    }

    public String toString()
    {
        return "CNT:" + getStartsAt() + " -> " + parent.toString();
    }
}
