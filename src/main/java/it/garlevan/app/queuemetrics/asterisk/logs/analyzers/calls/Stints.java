/*
 * Keeps an ordered list of Stint records appended by addStint and exposes their fields by position
 * through index-based getters. The list is created lazily on the first add, so an instance with no
 * stints holds null and getNStints reports 0. Each getter goes through fetchStint, which returns
 * null for an index at or beyond the count. The getter then answers 0 or an empty string instead
 * of failing.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stints implements Serializable {

    public Stints() {
        super();
    }

    /**
     * Values meant for the rowT argument of addStint and read back through getRowType; a missing
     * stint reads as 0.
     */
    public static final int ROWTYPE_OK = 1;
    public static final int ROWTYPE_KO = 2;

    //---------------------------------------------------------------------------------------------------
    // class members
    //---------------------------------------------------------------------------------------------------
    private List<Stint> arStints = null;

    // Methods
    public void addStint(int tstEnter, String queue, int wait, int rowT, String disco) {
        Stint st = new Stint() ;
        st.setTstEnter(tstEnter);
        st.setQueue(queue);
        st.setWait(wait);
        st.setDiscReason(disco);
        st.setRowType(rowT);
        // Because creation is lazy, an instance that never received a stint keeps a null list, and
        // readers must check for null as getNStints does.
        if (arStints == null) {
            arStints = new ArrayList<Stint>() ;
        }
        arStints.add(st) ;
    }

    public int getNStints() {
        if (arStints == null)
            return 0;
        return arStints.size() ;
    }

    public int getTstEnter(int nIdx) {
        Stint s = fetchStint(nIdx);
        if (s == null)
            return 0;

        return s.getTstEnter();
    }

    public int getWait(int nIdx) {
        Stint s = fetchStint(nIdx);
        if (s == null)
            return 0;

        return s.getWait();
    }

    public String getQueue(int nIdx) {
        Stint s = fetchStint(nIdx);
        // Past the end the result is an empty string, but a stored stint whose queue was null
        // still returns null.
        if (s == null)
            return "";

        return s.getQueue();
    }

    public String getDisc(int nIdx) {
        Stint s = fetchStint(nIdx);
        if (s == null)
            return "";

        return s.getDiscReason();
    }

    public int getRowType(int nIdx) {
        Stint s = fetchStint(nIdx);
        if (s == null)
            return 0;

        return s.getRowType();
    }

    private Stint fetchStint(int nIdx) {
        Stint retv = null;
        // Comparing with getNStints also covers the empty case: with no list the count is 0, so
        // index 0 upward returns null before arStints is touched; with three stints, index 3
        // returns null.
        if (nIdx < getNStints()) {
            retv = arStints.get(nIdx) ;
        }
        return retv;
    }
}
