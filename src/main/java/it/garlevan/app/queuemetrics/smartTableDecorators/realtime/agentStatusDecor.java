/*
 * Renders a status dot for the agent code in the cell, choosing a CSS class by priority. The
 * success class is the default. The tertiary class applies when a logon column is configured and
 * holds zero. The error class applies when the pause column is positive. Otherwise the warning
 * class applies when the code appears in column 5 of the table passed to the constructor. An empty
 * cell yields an empty centred cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentStatusDecor implements TpfCellDecoratorInterface {
  private LTable ltCalls = new LTable();
  private final int curPauseTstCol;
  private final int curLoggedOnTstCol;

  public agentStatusDecor(LTable ltag) {
    ltCalls = ltag;
    curPauseTstCol = 6;
    // -1 marks the logon column as absent, so this constructor never shows the logged-off state;
    // the pause column is 6.
    curLoggedOnTstCol = -1;
  }

  public agentStatusDecor(LTable ltag, int curLoggedOnTstCol, int curPauseTstCol) {
    ltCalls = ltag;
    this.curPauseTstCol = curPauseTstCol;
    this.curLoggedOnTstCol = curLoggedOnTstCol;
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    String bt = "<span garlevan-icon='dot' class='L-success'>";
    String ucd = lt.getS(x, y);
    if (ucd.isEmpty()) {
      return "  <td class='stData' style='width: " + width + "; text-align: center;'></td>\n";
    }

    /* Agent not logged on, if the logon column is available */
    if (curLoggedOnTstCol != -1) {
      long loggedOnTst = U.clng(lt.getS(x, curLoggedOnTstCol));
      if (loggedOnTst == 0) {
        bt = "<span garlevan-icon='dot' class='L-tertiary-text'>";
      }
    }

    int onPause = lt.getI(x, curPauseTstCol);
    // Pause wins over both other checks, so a paused agent with a zero logon timestamp still gets
    // the error class.
    if (onPause > 0) {
      bt = "<span garlevan-icon='dot' class='L-error'>";
    } else {
      // Checked only when not paused, and overrides the logged-off class.
      if (FA.valueExistsInColumn(ltCalls, 5, ucd)) bt = "<span garlevan-icon='dot' class='L-warning'>";
    }

    /* Done */
    String out = "  <td class='stData' style='width: " + width + "; text-align: center;'>" + bt + "</span></td>\n";
    return out;
  }

}
