/*
 * A bare instant ordered by its start value and used as the base for Period and its markers. A
 * plain instance from build works as the search key in a sorted mixed list.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

/**
 * A generic TimePoint, just used to keep the "startsAt"
 */
public class TimePoint implements Comparable<TimePoint>
{
    private int startsAt = 0;

    public static TimePoint build( final int startsAt )
    {
        final TimePoint res = new TimePoint();
        res.setStartsAt( startsAt );
        return res;
    }

    public int compareTo( final TimePoint o )
    {
        if( o == null )
        {
            return -1;
        }

        if( o instanceof TimePoint )
        {
            final TimePoint tp = o;
            // Only the start is compared, so markers of different kinds at one instant compare as
            // equal.
            return getStartsAt() - tp.getStartsAt();
        }
        else
        {
            return -1;
        }
    }

    public int getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(int startsAt) {
        this.startsAt = startsAt;
    }
}
