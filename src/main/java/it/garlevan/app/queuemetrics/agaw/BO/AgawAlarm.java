/*
 * Keeps one alarm level as a single-letter code. The setters overwrite it, and toString returns
 * the code itself.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

/** Alarm: basic class */

public class AgawAlarm {
  public static final String ALARM_NONE="n";
  public static final String ALARM_YELLOW="y";
  public static final String ALARM_RED="r";
  public static final String ALARM_HIDDEN="h";
  
  /**
   * Package-private, and starts with the same letter as ALARM_NONE, so a new alarm reads like a
   * reset one.
   */
  String status="n";  
  
        
  public String getVal() {
    return status;
  }
  
  public void setRed() { 
    status=ALARM_RED;
  }
  
  public void setYellow() {
    status=ALARM_YELLOW;
  }
  
  public void setHidden() {
    status=ALARM_HIDDEN;
  }
  
  public void reset() {
    status=ALARM_NONE;
  }
  
  public String toString() {
    return getVal();
  }
}
