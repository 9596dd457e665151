/*
 * Renders a cell holding key=value pairs joined by & as readable text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class AttributesDecor implements TpfCellDecoratorInterface{

    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException  {
        String  td = "";
        String w = "  <td class='stData' ";
        
        String  stX = oRT.getS(iRow, iCol);
        // Replacement runs before escaping, so the & separators become commas instead of entities;
        // for example a=1&b=2 becomes a: 1, b: 2.
        stX = Tag.safeHtml(stX.replace("=",": ").replace("&", ", "));
        td = w + " style='width: " + stWidth + ";'>" + stX + "</td>\n";
        return td;  
        
    }

}
