/*
 * A span of time with a start taken from TimePoint, a duration, a type code and an attached
 * object. It builds the marker points that go into a sorted timeline: an end marker and
 * continuation markers, each linked back to it. It also measures how much two spans overlap.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class Period extends TimePoint
{
    public static final int UNDEFINED = 0;
    public static final int CALL = 10;
    public static final int PAUSE = 20;
    public static final int SESSION = 30;

    private int duration= 0;
    private int periodType= UNDEFINED;
    private Object object = null;

    public static Period build( final int type, final int startingInstant, final int duration, final Object obj )
    {
        Period p = new Period();
        p.setStartsAt( startingInstant );
        p.setDuration( duration );
        p.setPeriodType( type );
        p.setObject( obj );
        return p;
    }

    /**
     * The end marker sits at start plus duration, so start 100 with duration 50 gives 150.
     */
    public PeriodEnd getEndPeriod()
    {
        final PeriodEnd pe = new PeriodEnd();
        pe.setStartsAt( getStartsAt() + getDuration() );
        pe.setParent( this );
        return pe;
    }

    /**
     * pos is an offset from this period's start, so pos 3600 on a period starting at 100 places
     * the marker at 3700.
     */
    public PeriodContinue getContinuePeriod( final int pos )
    {
        final PeriodContinue pc = new PeriodContinue();
        pc.setStartsAt( getStartsAt() + pos );
        pc.setParent( this );
        return pc;
    }

    public String toString()
    {
        return "STA:" + getStartsAt() + " d:" + getDuration() + " t:" + getPeriodType();
    }

    /**
     * Returns TRUE is period is contained fully into p
     * @param p
     * @return
     */
    public boolean isFullyWithin( final Period p )
    {
        // Shared edges still count as within; the check fails only when this period starts earlier
        // or ends later than p.
        if( getStartsAt() < p.getStartsAt() )
        {
            return false;
        }
        if( ( getStartsAt() + getDuration() ) > ( p.getStartsAt() + p.getDuration() ) )
        {
            return false;
        }

        return true;
    }

    /**
     * Return the integer period duration overlapping between two periods
     * If periods don't overlap, return is zero
     * @param p
     * @return
     */
    public int overlaps( final Period p )
    {
        final int s1 = getStartsAt();
        final int s2 = p.getStartsAt();
        final int e1 = getStartsAt() + getDuration();
        final int e2 = p.getStartsAt() + p.getDuration();

        // When this period starts first, the overlap runs from s2 to the earlier end. For example,
        // 0–100 against 50–80 gives 30, 0–60 against 50–80 gives 10, and 0–50 against 50–80 gives
        // 0 because touching ends do not overlap.
        if( s1 <= s2 )
        {
            if( e1 <= s2 )
            {
                return 0;
            }
            else if( e2 >= e1 )
            {
                return e1 - s2;
            }
            else
            {
                return e2 - s2;
            }
        }
        else
        {
            // just do the other way around
            return p.overlaps( this );
        }
    }


    // Property accessors
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object obj) {
        this.object = obj;
    }

}
