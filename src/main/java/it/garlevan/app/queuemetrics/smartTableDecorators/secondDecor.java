/*
 * Renders a duration in seconds, read from the cell's own column, as a right-aligned plain cell.
 * Settings are chained on the instance. tillNow treats the value as a Unix timestamp in seconds
 * and shows the time elapsed since then. markZeroValuesWith replaces a zero result with a text,
 * and setInvalidValue replaces one chosen value with another text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class secondDecor extends InternationalizedDecor {

  private String         zeroPlaceholder   = "";
  private String         invalidPlaceholder= "";
  private boolean        invalidValueSet   = false;
  private boolean        sinceNow          = false;
  private int            invalidValue      = -1;

  public secondDecor () {

  }

  /**
   *
   * Stampo il valore, formattato, oppure la stringa
   */
  public secondDecor markZeroValuesWith (String zval) {
    // Stored as given with no markup, so an empty zval leaves the zero replacement off, because
    // decorate checks the length.
    zeroPlaceholder = zval;
    return this;
  }


  /**
   *
   * Stampo la stringa anziche il valore di tempo quando riceve invalidValue
   */
  public secondDecor setInvalidValue ( int invalidValue ,
       String invalidPlaceholder ) {
    this.invalidValue = invalidValue;
    invalidValueSet = true;
    this.invalidPlaceholder = invalidPlaceholder;
    return this ;
  }

  /**
   * Consideriamo la data inserita come data iniziale, effettuiamo difference
   * tra questa e l'orario corrente
   */
  public secondDecor tillNow() {
    this.sinceNow = true ;
    return this ;
  }

  /**
   * Decodes a second value
   */
  @Override
  public String decorate(LTable dati, int row, int col, String width)
      throws TechException {
    int sec=(dati.getI(row, col)) ;
    // Zero is left as it is; any other value becomes now minus the stored timestamp, e.g. now 1000
    // and stored 940 give 60. A future timestamp is clamped to 0.
    if (sinceNow && sec != 0){
      sec = (int) (((new Date().getTime()) / 1000) - sec) ;
      if (sec < 0)
        sec = 0 ;
    }
    String sec_formatted = dtl.getHMSduration(sec) ;
    if ((zeroPlaceholder.length()!=0) && (sec == 0))
      sec_formatted = zeroPlaceholder ;
    // This runs after the zero check, so when invalidValue is 0 the invalid placeholder wins. It
    // compares the value after the tillNow conversion.
    if(invalidValueSet && (sec == invalidValue)){
      sec_formatted = invalidPlaceholder;
    }

    return("  <td class='stData' style='width: " + width +
     ";' align=right> " + sec_formatted + " </td>\n") ;
  }
}
