/*
 * Deduplicates strings through one shared ConcurrentHashMap: intern returns the first stored
 * instance equal to its argument, while getCachedEntries and reset read and clear that map.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Java version of a solution to String.intern() - we use a ConcurrentHashMap
 *
 */
public class Interner {

	public static final int INITIAL_ITEMS = 1000;
	public static final int EXPECTED_THREADS = 64;
	
    private final ConcurrentHashMap<String,String> chm = new ConcurrentHashMap<String,String>(INITIAL_ITEMS, 0.70f, EXPECTED_THREADS);
    private static final Interner instance = new Interner();

    private Interner() {}

    public String doIntern (String s)
    {
    	if(s == null) return s;
    	
        // Atomic check-and-insert, so concurrent callers with equal strings all get the same
        // instance.
        String previous = chm.putIfAbsent(s, s);
        if (previous == null) {
            return s;
        }
        return previous;
    }

    public static String intern(String s) {
        return instance.doIntern(s);
    }
    
    public static int getCachedEntries() {
    	return instance.chm.size(); 
    }
    
    /**
     * Afterwards, equal strings may map to a different instance than before.
     */
    public static void reset() {
    	instance.chm.clear();
    }
}
