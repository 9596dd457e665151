/*
 * Memoizes string transformations: getOrBuild returns the stored result for an input it has
 * already seen, or runs the operator once and stores the result. Every 1024 requests, all weights
 * are halved and entries that reach zero are dropped, so only inputs hit often enough between
 * cleanups survive. Counters for requests, hits, inserts and removals feed toString and are
 * cleared by reset.
 */
package ch.garlevan.app.queuemetrics.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache for strings
 */
public class StringCache {
  
  static final long CLEANUP_EVERY = 1024;
  
  Map<String, SEntry> data = null;
  
  long requests = 0;
  long cachedHits = 0;
  long inserts = 0;
  long removed = 0;
  
  public interface StringCacheOperator {
    public String op(String pInput);
  }
      
  public StringCache () {
    reset();
  }

  public void reset () {
    data = new HashMap<String, SEntry>();
    cachedHits = 0;
    requests = 0;
    inserts = 0;
    removed = 0;
  }
  
  public String getOrBuild (String pInput, StringCacheOperator pOp) {
    SEntry oEntry = data.get(pInput);
    String stValue = null;
    
    if (oEntry == null) {
      // The operator's result is stored even when it is null, and a later hit then returns that
      // null without calling the operator again.
      stValue = pOp.op(pInput);
      SEntry oNewEntry = new SEntry(stValue);
      data.put(pInput, oNewEntry);
      inserts++;
    } else {
      cachedHits ++;
      oEntry.currentWeight ++;
      stValue = oEntry.cachedValue;
    }
    
    requests ++;
    // This runs after requests is incremented, so the 1024th request triggers a cleanup that drops
    // the entry it has just inserted, since a weight of 1 halves to 0.
    cleanIfNeeded();
    
    return stValue;
  }
  
  public void cleanIfNeeded ()
  {
    if (requests % CLEANUP_EVERY == 0) {
      // halve all weights and drop items that reach 0 weight
      doCleanup ();
    }
  }
  
  public void doCleanup()
  {
    // Keys are collected first and removed after the loop, because removing them from the map
    // while iterating its entrySet would throw ConcurrentModificationException.
    List<String> oRemove = new ArrayList<String>();
    for (Map.Entry<String, SEntry> oEn : data.entrySet()) {
      SEntry oEntry = oEn.getValue();
      // Integer halving takes weight 5 to 2, then 1, then 0, so an entry with no new hits is
      // removed after three cleanups.
      oEntry.currentWeight = oEntry.currentWeight / 2;
      if (oEntry.currentWeight == 0) {
        oRemove.add(oEn.getKey());
      }
    }
    
    for (String r : oRemove) {
      data.remove(r);
      removed ++;
    }
  }
  
  public int size ()
  {
    return data.size();
  }
  
  public String dumpContents() {
    StringBuilder sb = new StringBuilder ();
    for (Map.Entry<String, SEntry> en : data.entrySet()) {
      sb.append(en.getKey()).append("=").append(en.getValue()).append(",\n");
    }
    
    return sb.toString();
  }

  
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("StringCache{");
    sb.append("data(size)=").append(size());
    sb.append(", cachedHits=").append(cachedHits);
    sb.append(", requests=").append(requests);
    sb.append(", inserts=").append(inserts);
    sb.append(", removed=").append(removed);
    sb.append('}');
    return sb.toString();
  }
    

  static class SEntry {
    final String cachedValue;
    int currentWeight;
    
    public SEntry (String pValue) {
      cachedValue = pValue;
      currentWeight = 1;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("SEntry{");
      sb.append("cachedValue='").append(cachedValue).append('\'');
      sb.append(", currentWeight=").append(currentWeight);
      sb.append('}');
      return sb.toString();
    }
  }
}
