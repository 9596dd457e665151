/*
 * Renders an edit-icon button. Its verb is the configured prefix followed by _edit, and its
 * parameter is the cell text escaped as a JavaScript argument.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class BmItemDecor implements TpfCellDecoratorInterface{

    HtmlGeneratorEx obH = null;
    /**
     * Set once in the constructor; a prefix p gives the verb p_edit.
     */
    private String stVerbPrefix = "";

    public BmItemDecor(HtmlGeneratorEx obH, String stVerbPrefix) {
        this.obH = obH;
        this.stVerbPrefix = stVerbPrefix;
    }
    
    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String  td = "";
        String stX = oRT.getS(iRow, iCol);
        
        String    stBtnE;
        
        // The cell text is escaped here, before it reaches iconButton.
        stBtnE = obH.iconButton("<span garlevan-icon='pencil' title='Edit'></span>",
                true,
                "",
                stVerbPrefix + "_edit",
                Tag.safeJSParmContent(stX),
                "Q-button-icon");
        
     
        td = "  <td class='stData' style='width: " + stWidth + ";'>" + stBtnE  + "</td>\n";
        
        return td;
        
    }

}
