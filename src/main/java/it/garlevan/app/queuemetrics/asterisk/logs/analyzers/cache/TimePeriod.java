package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import java.util.Objects;

/**
 * A half-open span [from, to) of non-negative ints. The constructor swaps reversed bounds, so from
 * <= to always holds.
 */
public class TimePeriod implements Comparable<TimePeriod> {
    
     
  public static final int NO_OVERLAP = -1;  
    
  public final int from;
  public final int to;
  
  /**
   * (0,0) marks "no coverage". isZero and extend give it special treatment.
   */
  private static final TimePeriod ZERO = TimePeriod.build(0, 0);
  
  private TimePeriod(int x, int y) {
    // Negative values are rejected. This matters for extend with negative points as well.
    if ((x < 0) || (y < 0)) throw new IllegalArgumentException("Expecting parameters to be positive: From:" + x + " To:" + y);
    if (x > y) {
      from = y;
      to = x;
    } else {
      from = x;
      to = y;
    }
  }
  
  public static TimePeriod build(int x, int y) {
      return new TimePeriod(x, y);
  }
  
  public static TimePeriod zero() {
      return ZERO;
  }
  
  public int duration() {
    return to - from;
  }
  
  public boolean isZero() {
      return (from == 0) && (to == 0);
  }
  
  public boolean includes(int n) {
    if ((n >= from) && (n < to)) return true;
    return false;
  }
  
  public TimePeriod extend(int nPoint) {
      
      // The zero period is treated as empty rather than as the point 0. Example: zero extended by
      // 50 gives [50,51).
      if (isZero()) return TimePeriod.build(nPoint, nPoint+1);
      
      // Adding 1 is needed because to is exclusive. Example: [10,20) extended by 25 gives [10,26).
      if (nPoint >= to) return TimePeriod.build(from, nPoint+1);
      if (nPoint< from) return TimePeriod.build(nPoint, to);
      return this;
  }
  
  /**
   * This moves the "to" so that the what's before
   * this time point is locked.
   * @param nPoint
   * @return 
   */
  public TimePeriod limitBefore(int nPoint) {
      
      // Example: [10,20) limited at 15 gives [10,15). Limited at 5 it gives zero. Limited at 25 it
      // stays unchanged.
      if (from >= nPoint) return TimePeriod.zero();
      if (to > nPoint) return TimePeriod.build(from, nPoint);
      return this;
  }
  
  /**
   * @return the length of the overlap with AL, or NO_OVERLAP
   */
  public int overlaps(TimePeriod al) {
    if (within(al)) return duration(); // this is in al
    if (without(al)) return NO_OVERLAP;  // al and this do not overlap
    
    if (from < al.from) return Math.min(to, al.to) - al.from;
    return Math.min(to, al.to) - from;
  }
  
  /**
   * @return true if this interval is contained in AL
   */
  public boolean within(TimePeriod al) {
    return ((from >= al.from) && (from < al.to) && (to <= al.to));
  }
    
  /**
   * @return true if the intervals DO NOT overlap each other at all
   */
  public boolean without(TimePeriod al) {
    // Because to is exclusive, from == al.to or to == al.from means the two periods only touch,
    // which counts as no overlap.
    return ((from > al.to) || (to < al.from) || (from == al.to) || (to == al.from));
  }
  
  public TimePeriod merge(TimePeriod anotherAl) {
      return TimePeriod.build(Math.min(from, anotherAl.from), Math.max(to, anotherAl.to));
  }
    
  @Override
  public int compareTo(TimePeriod other) {
    int x = from - other.from;
    if (x == 0) {
      // With equal starts the longer period sorts first. The subtraction would overflow only near
      // int limits.
      return other.to - to;
    } else {
      return x;
    }
  }
  
  @Override
  public boolean equals(Object  o2) {
    if ( this == o2 ) return true;
    if ( o2 == null || getClass() != o2.getClass() ) return false;
    TimePeriod aim = (TimePeriod)o2;
    return ((from == aim.from) && (to == aim.to));
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(from, to); 
  }
  
  @Override
  public String toString() {
    return "TimePeriod{" +
            "from=" + from +
            ", to=" + to +
            '}';
  }
}
