/*
 * Shows an integer cell right-aligned, with a style chosen by two threshold expressions set at
 * construction. The red expression is tested first, then the yellow one, else the plain style.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class alarmDecor implements TpfCellDecoratorInterface {
  EspressioneAlgebrica esprGiallo = new EspressioneAlgebrica();
  EspressioneAlgebrica esprRosso = new EspressioneAlgebrica();

  public alarmDecor(String esprG, String esprR) {
    /* Initialize expressions */
    try {
      // Exceptions are caught and ignored so construction never fails; if the first call throws,
      // the second is not reached.
      esprGiallo.impostaEspr(esprG, 0);
      esprRosso.impostaEspr(esprR, 0);
    } catch (TechException m) {
    }

  }

  /**
   * Return coloured string
   */
  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    int sec = lt.getI(x, y);

    String cl = "stData";

    // Red wins when both expressions match.
    if (esprRosso.withVal(sec)) {
      cl = "stDataRed";
    } else if (esprGiallo.withVal(sec)) {
      cl = "stDataYellow";
    }

    return "  <td class='" + cl + "' style='width: " + width + "; text-align: right; '> " + sec + " </td>\n";
  }
}
