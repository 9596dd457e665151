package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

import java.util.Date;
import java.util.List;

/** A cache dedicated to hold qlogs data. */

public class QlogCache  {

    /**
     * Entries are kept ascending by getOra(), as BinarySearchList requires.
     */
    BinarySearchListRigaLog bslDati = new BinarySearchListRigaLog();

    public int lastSecond = 0;

    /**
     * The method takes a new set of events and merges them in the current list
     */
    public void addLot(List<RigaLog> newList) {
        // newList must be sorted by getOra(). Everything from its first second onward is dropped
        // before appending, so re-read seconds are replaced rather than duplicated. Example: the
        // cache ends at 1005 and the batch starts at 1003, so 1003 to 1005 are replaced.
        // lastSecond moves only on non-empty batches.
        if (newList.size() > 0) {
            // We first remove everything that we already have correcting for
            // duplicated events and replacing it with the newer version
            removeNewerOrEqualThan(newList.get(0).getOra());

            // Now we can add them back
            bslDati.concatAll( newList );
            // Resyncing the last timestamp from the data
            lastSecond = newList.get( newList.size() -1 ).getOra();
        }
    }

    public List<RigaLog> getView(int grezzo_start, int grezzo_end) {
        return bslDati.getElementsBetween(grezzo_start, grezzo_end);
    }

    public List<RigaLog> getView(int grezzo_start) {
        return getView(grezzo_start, Integer.MAX_VALUE);
    }


    /** Removes the newer events, from the given second on */
    private List<RigaLog> removeNewerOrEqualThan(int grezzo_start) {
        return bslDati.dropElementsBetween(grezzo_start, Integer.MAX_VALUE);
    }

    /** Removes the oldest events, up to the given second included */
    public List<RigaLog> removeOlderOrEqualThan(int grezzo_end) {
        return bslDati.dropElementsBetween(Integer.MIN_VALUE, grezzo_end);
    }

    public int size() { return bslDati.size(); }

    public String getStats() {
        Date d = new Date(((long)lastSecond) * 1000);
        return "Rows: "+size()+" Last second: "+lastSecond+" ("+d+")";
    }

    /** Returns the coverage in grezzo time of the current buffer */
    public TimePeriod getCoverage() {
        // The end is exclusive: rows from 100 to 250 give 100 to 251. An empty cache gives null.
        if (size()>0) {
            RigaLog first = bslDati.getList().get(0);
            RigaLog last = bslDati.getList().get(bslDati.size()-1);
            return TimePeriod.build(first.getOra(), last.getOra()+1);
        } else {
            return null;
        }
    }

    /** Internal implementation of BinarySearchList */
    public static class BinarySearchListRigaLog extends BinarySearchList<RigaLog> {

        public RigaLog getObjectFor(int field_value) {
            // A probe that carries only the second; all other fields are blank.
            return RigaLog.build(field_value, "", "", "", "", "", "", "", "", "");
        }

        public int getValueFor(RigaLog object) {
            return object.getOra();
        }
    }

}
