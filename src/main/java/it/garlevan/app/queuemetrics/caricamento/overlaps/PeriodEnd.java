/*
 * Timeline marker at a Period's end instant; getParent leads from it back to the period that made
 * it.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class PeriodEnd extends TimePoint
{
    private Period parent = null;

    public Period getParent()
    {
        return parent;
    }

    public void setParent( Period parent )
    {
        this.parent = parent;
    }

    public String toString()
    {
        return "END:" + getStartsAt() + " -> " + parent.toString();
    }
}
