/*
 * Accumulates an integer count and sum so that a running average can be read at any time.
 */
package it.garlevan.app.queuemetrics.caricamento;

/**
 * Tiny counter object to create averages.
 */
public class MicroAvgCounter {

    int nItems = 0;
    int sum = 0;
    
    public MicroAvgCounter() {
        nItems = 0;
        sum = 0;
    }
    
    public void addVal(int n) {
        nItems++;
        sum += n;
    }
    
    public int getNItems() {
        return nItems;
    }
    
    /**
     * Integer division truncates: values 5 and 6 give 11/2 = 5, and no values give 0.
     */
    public int getAverage() {
        if (nItems==0) { return 0; }
        return (sum/nItems);
    }
    
    public int getSum() {
        return sum;
    }
    
}
