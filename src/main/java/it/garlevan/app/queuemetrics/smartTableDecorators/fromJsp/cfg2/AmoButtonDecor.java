/*
 * Renders one edit-icon button in a right-aligned row. HtmlGeneratorEx.iconButton builds it with
 * the verb qm_cfg2_amo_lists_list and passes the cell text as the parameter.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class AmoButtonDecor implements TpfCellDecoratorInterface{

    private final HtmlGeneratorEx oH;

    public AmoButtonDecor(HtmlGeneratorEx oH) {
        this.oH = oH;
    }
    
    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String  td = "";
        String w = "  <td class='stData' ";
        
        StringBuilder sb = new StringBuilder();
        String    stBtnN;
        
        
        String stX = oRT.getS(iRow, iCol);
       
        // The remaining arguments are true, an empty string and the Q-button-icon class, the same
        // ones the other icon-button decorators in this package pass.
        stBtnN = oH.iconButton("<span garlevan-icon='pencil' title='Edit'></span>",
                true,
                "",
                "qm_cfg2_amo_lists_list",
                stX,
                "Q-button-icon");
        sb.append(stBtnN);
        
        
        
        // The wrapping row uses L-justify-flexend, so the button sits at the right end of the
        // cell.
        td += w + "style='width: " + stWidth + ";'><div class='L-row L-gap-8 L-justify-flexend'>" + sb + "</div></td>\n";
        return td;  
    }
        
    
    
}
