/*
 * Renders an agent cell that, when the row's flag column is nonzero and the cell itself is empty,
 * shows a ringing cell instead of a name. That ringing cell holds the agent from another column,
 * decoded with its icon against the agent table inherited from agentiDecor, then a ringing icon
 * and the attempt count. Every other row is rendered by the parent decorator.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class agentAttemptsDecor extends agentiDecor {
  /**
   * Column indexes read from the same row as the decorated cell; each stays 0 until the
   * constructor sets it.
   */
  private int attemptsFlagCol = 0;
  private int attemptsCountCol = 0;
  private int attemptsAgentCol = 0;
  private int attemptsAttAACol = 0;

  public agentAttemptsDecor(LTable ltag, int attemptsFlagCol, int attemptsCountCol, int attemptsAgentCol, int attemptsAttAACol) {
    super(ltag);

    /* Set fields */
    this.attemptsAgentCol = attemptsAgentCol;
    this.attemptsCountCol = attemptsCountCol;
    this.attemptsFlagCol = attemptsFlagCol;
    this.attemptsAttAACol = attemptsAttAACol;
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    boolean incoming = (lt.getI(x, attemptsFlagCol) != 0);
    String cname = lt.getS(x, y);
    String attText = "";

    // A row with the flag set but a non-empty cell falls through to the parent rendering.
    if (incoming && (cname.length() == 0)) {
      String from = lt.getS(x, attemptsAgentCol);
      String cnt = lt.getS(x, attemptsCountCol);
      String wi = FA.decodificaAgenteWithIcon(from, getAgentTable());
      // Zero in this column picks the maroon cell with a static icon; any other value picks red
      // with a flashing icon.
      boolean ok = (lt.getI(x, attemptsAttAACol) == 0);

      if (ok) {
        attText = "  <td class='stData' style='width: " + width + "; color: maroon;'> " + wi + "  " + IconLib.imgIcon("/img/icons_silk/phone_sound.png", "Ringing") + " #" + cnt + "</td>\n";
      } else {
        attText = "  <td class='stData' style='width: " + width + "; color: red;'> " + wi + "  " + IconLib.imgIcon("/img/icons_silk/phone_sound_flash.gif", "Ringing") + " #" + cnt + "</td>\n";
      }
      return attText;
    } else {
      /* All the rest */
      return super.decorate(lt, x, y, width);
    }
  }
}
