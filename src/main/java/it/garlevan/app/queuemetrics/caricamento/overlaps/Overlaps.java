package it.garlevan.app.queuemetrics.caricamento.overlaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores each period as a start point, an end point and hourly continuation points, all in one
 * list sorted by instant. A window lookup then only has to scan entries near that window.
 */
public class Overlaps
{
    /**
     * Spacing of continuation points, in seconds. It is also the minimum window length scanned by
     * matching.
     */
    int TIME_SPACER = 3600;
    List entries = new ArrayList();

    boolean isSorted = false;


    /**
     * Adds a period to the ordered collection
     * @param period
     */
    public void addPeriod( final Period period )
    {
        //
        // First initialize the list with the period start
        //
        entries.add( period );

        //
        // Then add the period end
        //
        entries.add( period.getEndPeriod() );

        //
        // For long periods, add some continuation points
        //
        if( period.getDuration() > TIME_SPACER )
        {
            // These points give a long period an entry within every hour of its span, so a query
            // starting in the middle still finds it. Example: start 100 and duration 7300 add
            // points at 3700 and 7300, plus the end at 7400.
            int pos = TIME_SPACER; // Add more points to the list after each hour
            while( pos < period.getDuration() )
            {
                entries.add( period.getContinuePeriod( pos ) );
                pos += TIME_SPACER;
            }
        }

        //
        // Also, set the collection as "unsorted"
        //
        isSorted = false;
    }

    /**
     * Sorting waits until a lookup, so a run of adds costs a single sort.
     */
    private void sortList()
    {
        if( ! isSorted )
        {
            Collections.sort( entries );
            isSorted = true;
        }
    }

    /**
     * Find overlaps with the requested period
     * @param period
     * @return
     */
    public List matching( final Period period )
    {
        final List res = new ArrayList();

        //
        // Emtpy collection ? Quick way out
        //
        if( entries.isEmpty() )
        {
            return res;
        }

        //
        // First of all, find something to start from
        //
        final int startPos = findLeftIndex( period.getStartsAt() );
        // The window ends at start plus the longer of the duration and TIME_SPACER.
        final int lastPossiblePos = findRightIndex( period.getStartsAt() + ( period.getDuration() > TIME_SPACER ? period.getDuration() : TIME_SPACER ) );
        // One period can be reached through its start, end and continuation entries. The map keeps
        // each period from being tested more than once.
        final Map addedPeriods = new HashMap(); // To prevent double-checks

        //
        // Scan everything between "start" and "end"
        // and add those periods which strictly overlap
        //
        for( int i=startPos; i<= lastPossiblePos;i ++ )
        {
            // Start, end and continuation entries all resolve to the same parent Period object,
            // which is the key used below.
            final Period p = getTimePeriod( entries.get( i ));
            if( ! addedPeriods.containsKey( p ) )
            {
                addedPeriods.put( p, "x" ); // Prevent double-processing of always the same Period
                // Only a positive overlap counts. Periods that merely touch at an endpoint return
                // 0 and are left out.
                if( p.overlaps( period ) > 0 )
                {
                    res.add( p );
                }
            }
        }

        //
        // Also sort the final collection
        //
        Collections.sort( res );
        return res;
    }

    /**
     * Maps any list entry back to the Period it belongs to. Any other type throws.
     */
    private Period getTimePeriod(final Object obj)
    {
        if( obj instanceof Period )
        {
            return (Period) obj;
        }
        else if( obj instanceof PeriodEnd )
        {
            return ((PeriodEnd)obj).getParent();
        }
        else if( obj instanceof PeriodContinue )
        {
            return ((PeriodContinue)obj).getParent();
        }
        else
        {
            throw new IllegalArgumentException("Unknown object " + obj );
        }
    }

    /**
     * Returns an index into the sorted list for the given instant. If the instant is absent, this
     * is the insertion point, clamped to the last index. If present, it walks in the scanner
     * direction (-1 or 1) to the outermost entry with the same instant. Throws on an empty list;
     * matching checks for that first.
     */
    private int findListIndex( int startingInstant, int scanner )
    {
        sortList();
        int pos;

        //
        // Just in case we have nothing ?
        //
        if( entries.isEmpty() )
        {
            throw new IndexOutOfBoundsException("lD is empty - cannot match anything");
        }

        final TimePoint tp = TimePoint.build( startingInstant );
        // Relies on sortList above. Entries compare by instant only.
        pos = Collections.binarySearch( entries, tp );
        if (pos < 0)
        {
            // not found
            pos = -pos - 1;

            // Sanitize the value (cannot be greater than the element count)
            if (pos >= entries.size())
            {
                // An instant later than every entry falls back to the last entry, so the scan
                // loops stay in bounds.
                pos = entries.size() - 1;
            }
        }
        else
        {
            //
            // Found. Move in the scanner direction past all the points
            // sharing the same instant
            //
            while (( pos+ scanner ) >= 0 && (pos+scanner) < entries.size() )
            {
                if( ((TimePoint)entries.get( pos+scanner )).compareTo( tp )==0 )
                {
                    pos += scanner;
                }
                else
                {
                    break;
                }
            }
        }

        return pos;
    }

    /**
     * Find a valid starting point in the collection
     * @param startingInstant
     * @return
     */
    protected int findLeftIndex( final int startingInstant )
    {
        // Takes the leftmost of the equal instants, so no entry at exactly that second is skipped.
        return findListIndex( startingInstant, -1 );
    }

    protected int findRightIndex( final int startingInstant )
    {
        // Takes the rightmost of the equal instants.
        return findListIndex( startingInstant, 1 );
    }


    /**
     * Debug
     * @return
     */

    public String toString()
    {
        // Sorts the live list as a side effect.
        sortList();

        final StringBuffer sb = new StringBuffer();
        for( int i=0; i<entries.size(); i++ )
        {
            final Object rec = entries.get( i );
            sb.append("#" + i + ": ");
            if( rec instanceof Period )
            {
                sb.append( (Period) rec );
            }
            else if( rec instanceof PeriodEnd )
            {
                sb.append( (PeriodEnd) rec );
            }
            else if( rec instanceof PeriodContinue )
            {
                sb.append( (PeriodContinue) rec );
            }
            else
            {
                sb.append( rec );
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    public List getSortedCollection()
    {
        sortList();
        // Returns a copy, so changes to it do not reach the stored entries.
        return new ArrayList(entries);
    }
}
