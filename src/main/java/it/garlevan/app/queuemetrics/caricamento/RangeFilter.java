package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is an iterator used to speed up rows finding.
 * Provide a column on an LTable to the ctor, then ask to iterate between
 * two values.
 * 
 * It is possible to create multiple iteration criteria on the same object,
 * depending on client usage.
 */
public class RangeFilter implements Iterator {

    ArrayList arSearch = null;
    int posMin = -1;
    int posMax = -1;
    int currPos = 0;

    /**
     * Builds a list of (value, row) pairs from the column and sorts it by value. Rows added to the
     * table afterwards are not seen.
     */
    public RangeFilter(LTable lt, int column) {
        // Indexing
        arSearch = new ArrayList();
        arSearch.ensureCapacity(lt.numRows());

        for (int t = 0; t < lt.numRows(); t++) {
            LTableRowPtr lp = LTableRowPtr.build(lt.getI(t, column), t);
            arSearch.add(lp);
        }

        // Sorting
        Collections.sort(arSearch, new LTableRowPtrSorter());
    }

    /**
     * Finds a range of valid rows between minVal and maxVal.
     * @param minVal
     * @param maxVal
     * @return The number of effective rows
     */
    public int findRows(int minVal, int maxVal) {
        // The start is the leftmost position of minVal and the end is the leftmost position of
        // maxVal, or the insertion points when they are absent. The iterator returns the positions
        // from posMin up to posMax, not including posMax, so rows holding maxVal are left out.
        int pMin = findPos(minVal, true);
        int pMax = findPos(maxVal, true);
        // An inverted range, where maxVal is less than minVal, resets the iterator so hasNext is
        // false and the method returns 0.
        if (pMin > pMax) {
            posMin = -1;
            posMax = -1;
            currPos = 0;
        } else {
            posMin = pMin;
            posMax = pMax;
            currPos = posMin;
        }
        return (posMax - posMin);
    }

    /**
     * binarySearch may land on any one of several equal values, so the loop walks left or right to
     * reach the end of the run. When the value is missing, the insertion point from -(pos)-1 is
     * returned instead.
     */
    private int findPos(int val, boolean bFindLeftMost) {
        int crPos = Collections.binarySearch(arSearch, LTableRowPtr.build(val, -1), new LTableRowPtrSorter());
        if (crPos >= 0) {
            if (bFindLeftMost) {
                while (crPos-1>=0) {
                    LTableRowPtr lp = (LTableRowPtr) arSearch.get(crPos-1);
                    if (lp.val != val) {
                        break;
                    }
                    crPos--;
                }
            } else {
                int size = arSearch.size();
                while (crPos+1<size) {
                    LTableRowPtr lp = (LTableRowPtr) arSearch.get(crPos+1);
                    if (lp.val != val) {
                        break;
                    }
                    crPos++;
                }
            }
            return crPos;
        }
        crPos = -crPos-1;
        return crPos;
    }
    
    /**
     * Internal container
     */
    public static class LTableRowPtr {
        int val = 0;
        int nRow = 0;
        
        public static LTableRowPtr build(int val, int nRow) {
            LTableRowPtr lp = new LTableRowPtr();
            lp.val = val;
            lp.nRow = nRow;
            return lp;
        }
        
    }


    /////////////////////////////////////
    // Iterator methods
    /////////////////////////////////////

    public boolean hasNext() {
        // The iterator is exhausted when currPos reaches posMax. After a reset, posMax is -1, so
        // hasNext is false straight away.
        if (currPos < posMax) {
            return true;
        }
        return false;
    }

    public Object next() {
        if (hasNext()==false) {
            throw new NoSuchElementException();
        }
        LTableRowPtr p = (LTableRowPtr) arSearch.get(currPos);
        currPos++;
        return p;
    }

    /**
     * Shortcut returning the row number of the next element.
     * @return an integer
     */
    public int nextRowValue() {
        LTableRowPtr p = (LTableRowPtr) next();
        return p.nRow;
    }


    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    static private class LTableRowPtrSorter implements Comparator, Serializable {

        public int compare(Object o1, Object o2) {
            LTableRowPtr s1 = (LTableRowPtr) o1;
            LTableRowPtr s2 = (LTableRowPtr) o2;
            // This comparison uses subtraction, which can overflow for values far apart in sign.
            return (s1.val-s2.val);
        }
    }
    
}
