package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple provider that uses one plain HashMap per instance, with no thread-safeness or anything else
 *
 */
public class ThreadMapProvider implements StringInternProvider {
     /**
      * One map per instance with no locking; share an instance across threads only with outside
      * synchronization.
      */
     Map<String,String> map = new HashMap<String,String>(1000);
    public String mkUnique(String s) {
        if (s==null) return null;
        if (map.containsKey(s)) return map.get(s);
        map.put(s, s);
        return s;
    }

}
