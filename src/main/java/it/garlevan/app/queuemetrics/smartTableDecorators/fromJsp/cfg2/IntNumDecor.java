/*
 * Renders a cell's value as a right-aligned number in a table cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class IntNumDecor implements TpfCellDecoratorInterface{

    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String  td = "";
        
        // The value is read with getI and passed to U.formattaNumero with 0 as its second
        // argument.
        String  stRnk = U.formattaNumero(oRT.getI(iRow, iCol),0);
   
        td = "  <td class='stData' style='width: " + stWidth + ";' align='right'>" + stRnk+"</td>\n"; 
        
        
        return td;
    }

   
}
