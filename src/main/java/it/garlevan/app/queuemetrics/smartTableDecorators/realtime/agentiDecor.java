/*
 * Renders an agent name cell: the cell's code is decoded to a name through the agent table. A
 * second lookup in the same table, using columns 0 and 9, gives an optional group image shown
 * before the name. Subclasses reach the table through getAgentTable.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class agentiDecor implements TpfCellDecoratorInterface {
  private LTable ltAg = new LTable();

  public agentiDecor(LTable ltag) {
    ltAg = ltag;
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    String ag = lt.getS(x, y);
    String nome = FA.decodificaAgente(ag, ltAg);
    String grpImg = FA.decodificaDaLTable(ag, ltAg, 0, 9, false);

    /* Add the group image to the inner text */
    String preImg = "";
    if (grpImg.length() != 0) {
      // The image name goes under a fixed relative path through the parameter escaper; afterwards
      // only the name text is HTML-escaped, not this tag.
      preImg = "<IMG " + Tag.safeHtmlParameter("SRC", "../img/agent_groups/" + grpImg) + " ALT=\"\" TITLE=\"\" BORDER='0' > ";
    }

    nome = preImg + Tag.safeHtml(nome);

    String att = "  <td class='stData' style='width: " + width + ";'> " + nome + " </td>\n";
    return att;
  }

  protected LTable getAgentTable() {
    return ltAg;
  }
}
