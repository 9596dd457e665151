package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Pairs a yellow and a red rule expression with an enabled flag. It starts disabled, and valuta()
 * maps a value to an alarm colour.
 */
public class AlarmRuleset
{
  private boolean enabled = false;
  private String rule_red = "";
  private String rule_yellow = "";
  private double valConfronto = 0.0;
  
  /**
   * Build a new Ruleset from the values of the paran
   * @param yellow
   * @param red
   * @return 
   */
  public static AlarmRuleset factory( String yellow, String red )
  {
    // A ruleset built here stays disabled, so valuta() returns a hidden alarm until
    // setEnabled(true) is called.
    AlarmRuleset ret = new AlarmRuleset();
    ret.setRule_red( red );
    ret.setRule_yellow( yellow );
    return ret;
  }

  
  
  /**
   * Builds a new set of rules based on the colums found from the table
   * 
   * @param table     A Table with a single record
   * @param prefisso  Column name prefix
   */
  public static AlarmRuleset factory( LTitledTable table, String prefisso )
  {
    AlarmRuleset ret = new AlarmRuleset();
    // Reads row 0 only. For prefix "wait" the columns are wait_visible, wait_red and wait_yellow.
    // It is enabled only when _visible parses to a number above 0.
    String visi = table.getS(0,  prefisso+"_visible");
    String red = table.getS(0,  prefisso+"_red");
    String yellow = table.getS(0,  prefisso+"_yellow");
    
      
    // Setta gli stati di allarme
    ret.setEnabled( U.cint(visi) > 0 );
    ret.setRule_red( red );
    ret.setRule_yellow( yellow );
    
    return ret;
  }
  

  public String getRule_red() {
    return rule_red;
  }

  public void setRule_red(String rule_red) {
    this.rule_red = rule_red;
  }

  public String getRule_yellow() {
    return rule_yellow;
  }

  public void setRule_yellow(String rule_yellow) {
    this.rule_yellow = rule_yellow;
  }
  
  /**
   * Base value handed to both expressions for percentage rules. It stays 0.0 until set.
   */
  public void setValoreBasePercentuali( double val )
  {
    valConfronto = val;
  }
  
    /**
   * Valorizza il valore di confronto per le percentuali ( versione int )
   * 
   * @param val 
   */
  public void setValoreBasePercentuali( int val )
  {
    double dVal = (double) val;
    setValoreBasePercentuali( dVal );
  }
  
  public void setEnabled( boolean yn )
  {
    this.enabled = yn;
  }
  
  @Override
  public String toString()
  {
    return "[Enabled?"+enabled+" - Y: '"+ this.getRule_yellow() + "' - R: '"+ this.getRule_red() + "' V: '" +valConfronto+"']";
  }
  
  /**
   * Valuta se il valore in esame sia da attribuirlo alla fascia rossa o gialla.
   * 
   * @param val
   * @return L'allarme risultante: nascosto se disabilitato, altrimenti rosso, giallo o azzerato
   */
  public AgawAlarm valuta( double val )
  {
    AgawAlarm ret = new AgawAlarm();
    
    // A disabled ruleset never parses its expressions.
    if (!enabled) {
      ret.setHidden();
    } else {
      EspressioneAlgebrica eRed = new EspressioneAlgebrica();
      EspressioneAlgebrica eYel = new EspressioneAlgebrica();

    
      // If either rule fails to parse, the TechException is dropped and the alarm is returned as
      // constructed, with no colour set.
      try {
        eRed.impostaEspr( this.getRule_red(), valConfronto );
        eYel.impostaEspr( this.getRule_yellow(), valConfronto );
      
        // valuto gli alarm per il mio array
        if ( eRed.withVal(val) ) {
          // Red is tested first, so a value matching both rules is red.
          ret.setRed();
        } else if ( eYel.withVal(val) ) {
          ret.setYellow();
        } else {
          ret.reset();
        }
      
      } catch ( TechException te ) {} // Exception ignored =)
    }
    return ret;
  }
}
