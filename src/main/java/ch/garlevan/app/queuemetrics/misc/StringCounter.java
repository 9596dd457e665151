package ch.garlevan.app.queuemetrics.misc;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from key to count; a missing key counts as 0.
 */
public class StringCounter extends HashMap<String,Integer>{
  
  /** Add 1 to the count of the specific key */
  public int inc (String pKey) 
  {
    return add(pKey, 1);
  }

  /** Zero the count of the specific key */
  public int zero (String pKey) 
  {
    put (pKey, 0);
    return 0;
  }
  
  /** Add a specific value to the count of the specific key */
  public int add (String pKey, int i) 
  {
    int iCount = 0;
    if (containsKey(pKey)) {
      iCount = get(pKey);
    }
    // A negative i lowers the count; the sum can overflow int with no check.
    iCount = iCount + i;
    put (pKey, iCount);
    return iCount;
  }
  
  /** Merge another StringCounter with this one */
  public StringCounter merge (StringCounter pOther)
  {
    for (Map.Entry<String, Integer> en : pOther.entrySet()) {
      // Adds the other counts to this one; pOther is left unchanged.
      add (en.getKey(), en.getValue());
    }
    return this;
  }
  
  /** Return the integer value of a specific field */
  public int getI (String pF) 
  {
    if (containsKey(pF)) {
      return get(pF);
    } else {
      return 0;
    }
  }
  
}
