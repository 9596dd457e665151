/*
 * Renders a cell holding values separated by | as a comma-separated list and escapes it after the
 * replacement; for example 1|15|31 becomes 1, 15, 31.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class DomDecor implements TpfCellDecoratorInterface{

    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException  {
        String  td = "";
        
        String  stDom = oRT.getS(iRow, iCol);
        stDom = stDom.replace("|", ", ");
        td = "  <td class='stData' style='width: " + stWidth + ";'>" + Tag.safeHtml(stDom) + "</td>\n";
        return td;  
        
    }

}
