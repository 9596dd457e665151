/*
 * In mode "T" (any case), shows the time elapsed since a seconds timestamp in the cell, as minutes
 * and seconds. The elapsed seconds are tested against the red then the yellow expression to pick
 * the cell class. Text is red on the default and yellow classes and white on red. Other modes give
 * a blank cell, and a non-positive timestamp gives "-".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

public class answerDecor implements TpfCellDecoratorInterface {
  public static final String stDefaultCssCellBackground = "stData";
  public static final String stRedCssCellBackground = "stDataRed";
  public static final String stYellowCssCellBackground = "stDataYellow";
  String st = "";
  EspressioneAlgebrica esprGiallo = new EspressioneAlgebrica();
  EspressioneAlgebrica esprRosso = new EspressioneAlgebrica();

  /**
   * Construttore
   *
   * @param aks String
   */
  public answerDecor(String aks, String esprG, String esprR) {
    st = aks;

    /* Initialize expressions */
    try {
      // Exceptions are swallowed as in construction elsewhere; a failure on the first call skips
      // the second.
      esprGiallo.impostaEspr(esprG, 0);
      esprRosso.impostaEspr(esprR, 0);
    } catch (TechException m) {
    }
  }

  /**
   * Decora
   */
  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    String cl = stDefaultCssCellBackground;
    String xc = "";
    String ups = "-";

    if (st.equalsIgnoreCase("T")) {
      // Seconds since the epoch, so the cell value is taken as epoch seconds. Example: now 1000,
      // cell 940, diff 60, passed to minSec and to both expressions.
      long ora = new Date().getTime() / 1000;
      int x2 = lt.getI(x, y);

      // Zero or negative leaves "-" with the default class and no colour.
      if (x2 > 0) {
        long diff = ora - x2;

        /* Time since call was put in queue */
        ups = FA.minSec(ora - x2);
        xc = "color: red";

        if (esprRosso.withVal(diff)) {
          cl = stRedCssCellBackground;
          xc = "color: white";
        } else if (esprGiallo.withVal(diff)) {
          cl = stYellowCssCellBackground;
        }
      }

    } else {
      /* Other situations. */
      ups = " ";
    }

    String att = " <td class='" + cl + "' style='width: " + width + "; " + xc + "; ' align=left>" + ups + "</td>\n";
    return att;
  }
}
