/*
 * Holds, for one queue, eighteen optional alarm rulesets: ten for queue-wide figures and eight for
 * per-agent figures. It turns a measured value into an AgawAlarm by passing it to the matching
 * ruleset. Each getAl_ method picks one field and goes through valutaRegole. A field left null
 * yields a fresh alarm at level none. setBaseCphSph and setBaseDurate push baseline values into
 * agent rulesets only, so they must run after those rulesets are assigned.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

/**
  * Gestore degli allarmi, il Motore del sistema
  * <p>E' il punto di accesso al motore di attribuzione del colore di sfondo alle statistiche.</p>
  * 
  */


public class AgawAlarmManager {
  
  /**
   * Queue name, used only by the accessors and by toString.
   */
  private String stQueue="";
  
  // Q-
  private AlarmRuleset qAlarmRule_q_qconv_p=null;
  /**
   * Queue-level rulesets, each null until its setter runs; while null, the matching getAl_qu_
   * method returns a no-alarm result.
   */
  private AlarmRuleset qAlarmRule_q_conv_p=null;
  private AlarmRuleset qAlarmRule_q_acl=null;
  private AlarmRuleset qAlarmRule_q_wrap=null;
  private AlarmRuleset qAlarmRule_q_avgwait=null;
  private AlarmRuleset qAlarmRule_q_maxwait=null;
  private AlarmRuleset qAlarmRule_q_n_calls=null;
  private AlarmRuleset qAlarmRule_q_cph=null;
  private AlarmRuleset qAlarmRule_q_qcph=null;
  private AlarmRuleset qAlarmRule_q_sph=null;
  
  // AG-
  private AlarmRuleset qAlarmRule_qconv_p=null;
  /**
   * Agent-level rulesets, the only ones setBaseCphSph and setBaseDurate update.
   */
  private AlarmRuleset qAlarmRule_conv_p=null;
  private AlarmRuleset qAlarmRule_acl=null;
  private AlarmRuleset qAlarmRule_wrap=null;
  private AlarmRuleset qAlarmRule_n_calls=null;
  private AlarmRuleset qAlarmRule_cph=null;
  private AlarmRuleset qAlarmRule_qcph=null;
  private AlarmRuleset qAlarmRule_sph=null;  
  
  
  /**
   * Stores only the queue name; all rulesets start null.
   */
  public AgawAlarmManager(String s) {
    setStQueue(s);
  }
  
  public String getStQueue() {
    return stQueue;
  }

  public void setStQueue(String s) {
    this.stQueue = s;
  }
  
  /**
   * Setters store the given reference; passing null switches that metric's alarm back to level
   * none.
   */
  public AlarmRuleset getQAlarmRule_q_qconv_p() {
    return qAlarmRule_q_qconv_p;
  }
  public void setQAlarmRule_q_qconv_p(AlarmRuleset r) {
    this.qAlarmRule_q_qconv_p=r;
  }
  public AlarmRuleset getQAlarmRule_q_conv_p() {
    return qAlarmRule_q_conv_p;
  }
  public void setQAlarmRule_q_conv_p(AlarmRuleset r) {
    this.qAlarmRule_q_conv_p=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_acl() {
    return qAlarmRule_q_acl;
  }
  public void setQAlarmRule_q_acl(AlarmRuleset r) {
    this.qAlarmRule_q_acl=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_wrap() {
    return qAlarmRule_q_wrap;
  }
  public void setQAlarmRule_q_wrap(AlarmRuleset r) {
    this.qAlarmRule_q_wrap=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_avgwait() {
    return qAlarmRule_q_avgwait;
  }
  public void setQAlarmRule_q_avgwait(AlarmRuleset r) {
    this.qAlarmRule_q_avgwait=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_maxwait() {
    return qAlarmRule_q_maxwait;
  }
  public void setQAlarmRule_q_maxwait(AlarmRuleset r) {
    this.qAlarmRule_q_maxwait=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_n_calls() {
    return qAlarmRule_q_n_calls;
  }
  public void setQAlarmRule_q_n_calls(AlarmRuleset r) {
    this.qAlarmRule_q_n_calls=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_cph() {
    return qAlarmRule_q_cph;
  }
  public void setQAlarmRule_q_cph(AlarmRuleset r) {
    this.qAlarmRule_q_cph=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_qcph() {
    return qAlarmRule_q_qcph;
  }
  public void setQAlarmRule_q_qcph(AlarmRuleset r) {
    this.qAlarmRule_q_qcph=r;
  }
  
  public AlarmRuleset getQAlarmRule_q_sph() {
    return qAlarmRule_q_sph;
  }
  public void setQAlarmRule_q_sph(AlarmRuleset r) {
    this.qAlarmRule_q_sph=r;
  }    
  
  
  /**
   * These accessors reach agent-level fields, which share the QAlarmRule prefix with the queue
   * group; only the missing _q_ infix tells them apart.
   */
  public AlarmRuleset getQAlarmRule_qconv_p() {
    return qAlarmRule_qconv_p;
  }
  public void setQAlarmRule_qconv_p(AlarmRuleset r) {
    this.qAlarmRule_qconv_p=r;
  }
  public AlarmRuleset getQAlarmRule_conv_p() {
    return qAlarmRule_conv_p;
  }
  public void setQAlarmRule_conv_p(AlarmRuleset r) {
    this.qAlarmRule_conv_p=r;
  }
  
  public AlarmRuleset getQAlarmRule_acl() {
    return qAlarmRule_acl;
  }
  public void setQAlarmRule_acl(AlarmRuleset r) {
    this.qAlarmRule_acl=r;
  }
  
  public AlarmRuleset getQAlarmRule_wrap() {
    return qAlarmRule_wrap;
  }
  public void setQAlarmRule_wrap(AlarmRuleset r) {
    this.qAlarmRule_wrap=r;
  }
  
  public AlarmRuleset getQAlarmRule_n_calls() {
    return qAlarmRule_n_calls;
  }
  public void setQAlarmRule_n_calls(AlarmRuleset r) {
    this.qAlarmRule_n_calls=r;
  }
  
  public AlarmRuleset getQAlarmRule_cph() {
    return qAlarmRule_cph;
  }
  public void setQAlarmRule_cph(AlarmRuleset r) {
    this.qAlarmRule_cph=r;
  }
  
  public AlarmRuleset getQAlarmRule_qcph() {
    return qAlarmRule_qcph;
  }
  public void setQAlarmRule_qcph(AlarmRuleset r) {
    this.qAlarmRule_qcph=r;
  }
  
  public AlarmRuleset getQAlarmRule_sph() {
    return qAlarmRule_sph;
  }
  public void setQAlarmRule_sph(AlarmRuleset r) {
    this.qAlarmRule_sph=r;
  }  
  
  // Allinea le soglie singole in base
  public void setBaseCphSph(double launchCph,double launchSph, double launchQcph, double launchConvP, double launchQconvP) {
    // Passes each value to setValoreBasePercentuali on its agent ruleset; a ruleset not yet set is
    // skipped without error.
    setBase(qAlarmRule_cph,launchCph);
    setBase(qAlarmRule_sph,launchSph);
    setBase(qAlarmRule_qcph,launchQcph);
    setBase(qAlarmRule_conv_p,launchConvP);
    setBase(qAlarmRule_qconv_p,launchQconvP);
  }
  
  /**
   * The int arguments widen to double through setBase, so an acl of 180 reaches the acl ruleset as
   * 180.0.
   */
  public void setBaseDurate(int acl, int wrap, int nCalls) {
    setBase(qAlarmRule_acl, acl);
    setBase(qAlarmRule_wrap, wrap);
    setBase(qAlarmRule_n_calls, nCalls);
  }
  
  /**
   * The null check lets callers pass any field untested; a null ruleset just drops d.
   */
  public void setBase(AlarmRuleset qRule,double d) {
    if (qRule!=null) {
      qRule.setValoreBasePercentuali(d);
    }
  }

  
  ////////////////////////// 
  // QUEUE - Fase
  //////////////////////////
  
  public AgawAlarm getAl_qu_MaxCalls(int maxP5) {
    // The max-calls figure is judged by the q_n_calls ruleset.
    return valutaRegole(qAlarmRule_q_n_calls,maxP5);
  }
  
  public AgawAlarm getAl_qu_WaitTime(int adhtP5) {
    // Judged against q_maxwait; average wait uses q_avgwait through getAl_qu_AvgWait.
    return valutaRegole(qAlarmRule_q_maxwait,adhtP5);
  }
   
  public AgawAlarm getAl_qu_ACL(int p5) {
    return valutaRegole(qAlarmRule_q_acl,p5);
  }
  
  
  /**
   * Double figures resolve to the double valutaRegole directly, while the int ones above go
   * through the widening overload first.
   */
  public AgawAlarm getAl_qu_SPH(double p5) {
    return valutaRegole(qAlarmRule_q_sph,p5);
  }
  
  public AgawAlarm getAl_qu_CPH(double p5) {
    return valutaRegole(qAlarmRule_q_cph,p5);
  }
  
  public AgawAlarm getAl_qu_QCPH(double p5) {
    return valutaRegole(qAlarmRule_q_qcph,p5);
  }
  
  public AgawAlarm getAl_qu_ConvP(double p5) {
    return valutaRegole(qAlarmRule_q_conv_p,p5);
  }  
  
  public AgawAlarm getAl_qu_QConvP(double p5) {
    return valutaRegole(qAlarmRule_q_qconv_p,p5);
  }
  
   public AgawAlarm getAl_qu_Wrap(int wrap) {
    return valutaRegole(qAlarmRule_q_wrap,wrap);
  }
   
   public AgawAlarm getAl_qu_AvgWait(int avgwait) {
     return valutaRegole(qAlarmRule_q_avgwait,avgwait);
   }
  
  //////////////////////////
  // AGENTS - Metriche periodo
  //////////////////////////
  
  public AgawAlarm getAl_ag_ConvP(double p5) {
    // Agent methods read the rulesets without the _q_ infix, which setBaseCphSph may have given a
    // baseline.
    return valutaRegole(qAlarmRule_conv_p,p5);
  }  
  
  public AgawAlarm getAl_ag_QConvP(double p5) {
    return valutaRegole(qAlarmRule_qconv_p,p5);
  }
  
  /**
   * Uses the agent wrap ruleset, whose baseline setBaseDurate sets from its wrap argument.
   */
  public AgawAlarm getAl_ag_AvgWrap(int wrap) {
    return valutaRegole(qAlarmRule_wrap,wrap);
  }
  
  public AgawAlarm getAl_ag_ACL(int p5) {
    return valutaRegole(qAlarmRule_acl,p5);
  }
  
  public AgawAlarm getAl_ag_SPH(double p5) {
    return valutaRegole(qAlarmRule_sph,p5);
  }
  
  public AgawAlarm getAl_ag_CPH(double p5) {
    return valutaRegole(qAlarmRule_cph,p5);
  }
  
  public AgawAlarm getAl_ag_QCPH(double p5) {
    return valutaRegole(qAlarmRule_qcph,p5);
  }
  
  /**
   * Takes a double, unlike its queue counterpart, so it goes straight to the double valutaRegole.
   */
  public AgawAlarm getAl_ag_n_calls(double p5) {
    return valutaRegole(qAlarmRule_n_calls,p5);
  }
  
  /**
   * Builds an alarm at level none, the same result valutaRegole gives for a null ruleset.
   */
  private AgawAlarm dummy() {
    return new AgawAlarm();
  }
  
  /**
   * Central evaluation: with no ruleset it returns a new alarm at level none; otherwise the
   * ruleset's valuta decides the alarm for p5.
   */
  private AgawAlarm valutaRegole(AlarmRuleset r,double p5) {
    if (r==null) {    
      return new AgawAlarm();
    } else {
      AgawAlarm a=r.valuta(p5);
      return a;  
    }   
  } 
  
  
  /**
   * Widens to double so both number types share one path; 45 becomes 45.0.
   */
  private AgawAlarm valutaRegole(AlarmRuleset r,int p5) {    
    return valutaRegole(r,(double)p5);
  }
  
  /**
   * Lists all eighteen rulesets, queue ones first, one per line, closed by a bracket line.
   */
  public String toString() {
    String retval="[AgawManager: queue '"+getStQueue()+"'\n";
    
    retval+=stringify("q_qconv_p",qAlarmRule_q_qconv_p);
    retval+=stringify("q_conv_p",qAlarmRule_q_conv_p);
    retval+=stringify("q_acl",qAlarmRule_q_acl);
    retval+=stringify("q_wrap",qAlarmRule_q_wrap);
    retval+=stringify("q_avgwait",qAlarmRule_q_avgwait);
    retval+=stringify("q_maxwait",qAlarmRule_q_maxwait);
    retval+=stringify("q_n_calls",qAlarmRule_q_n_calls);
    retval+=stringify("q_cph",qAlarmRule_q_cph);
    retval+=stringify("q_qcph",qAlarmRule_q_qcph);
    retval+=stringify("q_sph",qAlarmRule_q_sph);
    
    retval+=stringify("qconv_p",qAlarmRule_qconv_p);
    retval+=stringify("conv_p",qAlarmRule_conv_p);
    retval+=stringify("acl",qAlarmRule_acl);
    retval+=stringify("wrap",qAlarmRule_wrap);
    retval+=stringify("n_calls",qAlarmRule_n_calls);
    retval+=stringify("cph",qAlarmRule_cph);
    retval+=stringify("qcph",qAlarmRule_qcph);
    retval+=stringify("sph",qAlarmRule_sph);
        
    retval+="\n]\n";
    return retval;
  }
  
  /**
   * Indents by two spaces; string concatenation prints the ruleset's toString, or null when it is
   * unset.
   */
  private String stringify(String pre,AlarmRuleset ring) {
    return "  "+pre+": "+ring+"\n";
  }
   
}
