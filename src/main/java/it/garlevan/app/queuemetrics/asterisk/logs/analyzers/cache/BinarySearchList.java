package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A sorted list which has an efficient search operation
 */
public abstract class BinarySearchList<T> {
    /** This is the list we are dealing with */
    List<T> elementList = new ArrayList<T>();

    /** This function takes as input a value and returns a data structure compatible with that. It is abstract. */
    public abstract T getObjectFor(int field_value);

    /**
     * The sort key. The list must stay ascending by this value, or the binary search results are
     * undefined.
     */
    public abstract int getValueFor(T object);

    /** Loads a new sorted list, replacing the old one */
    public void setList(List<T> new_list) {
        this.elementList = new_list;
    }

    /** Returns the full list */
    public List<T> getList() {
        return this.elementList;
    }

    /**
     * Returns a list containing all points between the time at start, end. Return is inclusive, keeping
     * end and start anchors of the list.
     */
    public List<T> getElementsBetween(int grezzo_start, int grezzo_end) {

        // A reversed range gives an empty result instead of reaching subList with start > end.
        if (grezzo_start > grezzo_end) return new ArrayList<T>();

        int startIndex = findLeftIndex(grezzo_start);
        int endIndex = findRightIndex(grezzo_end);

        // If we requested a timespan before the entire buffer, the startIndex found
        // will be negative, and create an exception in the subList call. We replace it with zero instead.
        if (startIndex == -1) startIndex = 0;

        // subList returns a view backed by elementList, not a separate list.
        return elementList.subList(startIndex, endIndex);
    }

    /** Returns the full list as stored */
    public List<T> getAllElements() {
        // MIN_VALUE and MAX_VALUE short-circuit to 0 and size(), so these sentinels are never
        // searched for.
        return this.getElementsBetween(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }


    /** Removes the element between start and end (included). Returns the removed elements. */
    public List<T> dropElementsBetween(int grezzo_start, int grezzo_end) {

        if (grezzo_start > grezzo_end) return new ArrayList<T>();

        int startIndex = findLeftIndex(grezzo_start);
        int endIndex = findRightIndex(grezzo_end);

        // s1 and s2 are views of the old list. They are copied into temp before elementList is
        // replaced, so the new list does not depend on the old one.
        List s1 = this.elementList.subList(0, startIndex);
        List s2 = this.elementList.subList(endIndex, this.elementList.size());
        // The returned list is a view of the replaced list, which this class no longer modifies
        // after the swap below.
        List removed = this.elementList.subList(startIndex, endIndex);
        List temp = new ArrayList();

        // Merging S1 and S2
        temp.addAll(s1);
        temp.addAll(s2);
        this.elementList = temp;

        return removed;
    }

    /** Concatenates a list to the main list. It is assumed that the list will
     be sorted, since it is restored from a sorted one. */
    public void concatAll(List<T> lastElements) {
        this.elementList.addAll(lastElements);
    }

    /** Finds the nearest index to the element we are looking for grezzo_index. If found, it will scan the array left or right
     * using the parameter direction until it finds a different value, or end of list. */
    private int findListIndex(int grezzo_index, int direction) {
        // On an empty list both bounds become 0, so every range is empty.
        if (this.elementList.isEmpty()) return 0;

        // Building an object to carry the timestamp we are looking for
        T cmp = this.getObjectFor(grezzo_index);

        // Binary search returns the index of the object. If the object is not exactly present
        // then it will return a negative integer indicating that it hasn't found it.
        int searchIndex = Collections.binarySearch(this.elementList, cmp, new Comparator<T>() {
            // Compares keys only, so the probe object matches any element with the same key.
            public int compare(T o1, T o2) {
                return getValueFor(o1) - getValueFor(o2);
            }
        });

        // With duplicate keys, binarySearch may land on any one of them. For keys [5,7,7,7,9],
        // searching 7 may hit index 2. The scan moves to index 1 for direction -1 and to index 3
        // for +1. When the key is missing, the insertion point is used: searching 8 returns -5,
        // which becomes index 4, the first larger element.
        int grezzo_index2 = searchIndex;
        if (searchIndex < 0) {
            // Element not found. If the search returns a -i value, then the element would
            // appear in between elements i-1, i, i+1, so the element right at position i.
            grezzo_index2 = -searchIndex - 1;
        } else {
            // Element matching partially found. Let's see if we have more elements
            while ((grezzo_index2 + direction) >= 0 &&
                    (grezzo_index2 + direction) < this.elementList.size() &&
                    this.getValueFor(this.elementList.get(grezzo_index2 + direction)) == grezzo_index) {
                grezzo_index2 = grezzo_index2 + direction;
            }
        }

        searchIndex = grezzo_index2;
        return searchIndex;
    }

    /** Scans the list until finds an unmatching record. Returns the following index */
    private int findLeftIndex(int grezzo_start) {

        // If you need the MIN_VALUE, just return the beginning of the list
        if (grezzo_start == Integer.MIN_VALUE) return 0;

        // The result is the first element with the key, or the first larger one. It is used as the
        // inclusive start.
        return findListIndex(grezzo_start, -1);
    }

    /** Returns the right index for the list. The list index will be included in the sublist */
    protected int findRightIndex(int grezzo_end) {

        int endIndex = this.elementList.size();

        if (grezzo_end != Integer.MAX_VALUE) {
            endIndex = findListIndex(grezzo_end, 1);
            // A found index is the last match, so it is incremented to become an exclusive end.
            // With [5,7,7,7,9] and end 7: 3 becomes 4, and subList(1,4) holds all the 7s. A
            // missing key's insertion point is already exclusive.
            if (isFound(endIndex, grezzo_end)) endIndex++;
        }

        return endIndex;
    }


    /** This method returns true if the element at position index exists and if it matches grezzo_timestamp */
    private boolean isFound(int grezzo_index, int grezzo_timestamp) {
        if (grezzo_index < 0 || grezzo_index >= this.elementList.size()) {
            return false;
        } else {
            return (this.getValueFor(this.elementList.get(grezzo_index)) == grezzo_timestamp);
        }
    }



    public int size() { return this.elementList.size(); }
}
