package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.containers.tuples.TupSI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can be used to pick items in a weighted/unweighted random fashion.
 * The contract is simple:
 * - you call addEntry() or addEntries() a bunch of times, to generate the dataset
 * - you call extractItem() as many times as needed to pick an item.
 *   Extracted items are not removed from the dataset.
 * The implementation is true to weights, so if you add an element with a
 * weight of 5 and an element with a weight of 10, if you extract a huge number of elements
 * you should find the first is extracted about half as often as the second.
 *
 * Example:  A,B,C with weights 5,3,2
 *  00  01  02  03  04  05  06  07  08  09
 * [A] [A] [A] [A] [A] [B] [B] [B] [C] [C]
 *
 * The call to nextInt(10) will generate a value between 0 and 9, that will
 * select an item. If the PRNG works properly, A will be elected 5/10 times, B
 * 3/10 and C 2/10.
 * The RNG can be set, so it can be used in tests with a predictable RNG.
 *
 * The dataset can be evolved between extractions: for an extraction to happen you
 * need to add at least one item.
 */
public class Shuffler {

    static final Logger logger = LoggerFactory.getLogger(Shuffler.class);

    /** Pseudo Random Number Generator to use */
    protected Random rng = null;

    /** Data to process */
    protected List<WeightedTuple> data = new ArrayList<>();

    /** Sum of the weights of all entries */
    protected int maxValue = 0;

    /**
     * Uses an unseeded Random; use buildFromRng for reproducible results.
     */
    public static Shuffler build() {
        Shuffler r = new Shuffler();
        r.rng = new Random();
        return r;
    }

    public static Shuffler buildFromRng(Random r) {
        return build().setRng(r);
    }

    public Shuffler setRng(Random r) {
        rng = r;
        return this;
    }

    /**
     * Returns an empty shuffler that shares the same RNG.
     */
    public Shuffler asNew() {
        return build().setRng(rng);
    }

    /**
     * Non-positive weights are skipped. Each entry covers the range [from, to); with weights 5 and
     * 3 these are [0,5) and [5,8), and maxValue becomes 8.
     */
    public Shuffler addEntry(String item, int weight) {
        if ( weight <= 0)  {
            logger.warn("Cannot add element {} for shuffling: weight is {}, skipping.", item, weight);
            return this;
        }

        WeightedTuple wt = new WeightedTuple();
        wt.item = item;
        wt.weight = weight;
        wt.from = maxValue;
        wt.to = maxValue + weight;
        data.add(wt);
        maxValue = wt.to;

        return this;
    }

    public Shuffler addEntries(Collection<String> items) {
        for ( String item : items)
            addEntry(item, 1);
        return this;
    }

    public Shuffler addWeightedEntries(Collection<TupSI> items ) {
        for ( TupSI item : items )
            addEntry(item.first, item.last);
        return this;
    }

    public String extractItem() {
        if ( data.isEmpty() )
            throw new IllegalArgumentException("Cannot extract item from an empty collection");

        // maxValue is positive here, because only positive weights are added, so nextInt cannot
        // reject it.
        int num = rng.nextInt(maxValue);
        WeightedTuple wt = getTupleAtWeight(num);
        return wt.item;
    }


    /**
     * Linear scan; the ranges are contiguous from 0, so any value in [0, maxValue) is found.
     */
    protected WeightedTuple getTupleAtWeight(int num) {
        for ( WeightedTuple t : data ) {
            if ( num >= t.from && num < t.to )
                return t;
        }
        logger.error("Cannot find index {} in dataset {}", num, data);
        throw new IllegalArgumentException("Cannot find index: " + num);
    }

    public int nextInt( int limit ) {
        return rng.nextInt(limit);
    }

    protected static class WeightedTuple {
        protected String item = "";
        protected int weight = 0;
        protected int from = 0;
        protected int to = 0;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WeightedTuple{");
            sb.append("item='").append(item).append('\'');
            sb.append(", weight=").append(weight);
            sb.append(", from=").append(from);
            sb.append(", to=").append(to);
            sb.append('}');
            return sb.toString();
        }
    }
}
