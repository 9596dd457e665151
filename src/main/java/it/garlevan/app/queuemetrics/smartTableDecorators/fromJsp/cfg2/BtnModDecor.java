/*
 * Renders up to two right-aligned icon buttons for a row. An items button with the verb
 * qm_cfg2_qa_form_items is added only when column 15 of the row is 0. An edit button, whose verb
 * is the configured prefix plus _edit, always follows it. Both buttons receive the cell text
 * escaped as a JavaScript argument.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class BtnModDecor implements TpfCellDecoratorInterface{

    HtmlGeneratorEx oH = null;
    private String stVerbPrefix = "";

    public BtnModDecor(HtmlGeneratorEx oH, String stVerbPrefix) {
        this.oH = oH;
        this.stVerbPrefix = stVerbPrefix;
    }
    
    
    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {

        // the items button is shown only when column 15 is zero
        int iDefault = oRT.getI(iRow, 15);
        
        String  td = "";
        String stX = oRT.getS(iRow, iCol);
        
        String    stBtnU = "";
        String    stBtnE;
        
        stBtnU = "";
        // Any non-zero value in column 15, for example 1, leaves stBtnU empty, so only the edit
        // button appears.
        if(iDefault == 0)
        {
            stBtnU += oH.iconButton("<span garlevan-icon='user' title='Edit'></span>",
                true,
                "",
                "qm_cfg2_qa_form_items",
                Tag.safeJSParmContent(stX),
                "Q-button-icon");
        }
        
        
        stBtnE = oH.iconButton("<span garlevan-icon='pencil' title='Edit'></span>",
                true,
                "",
                stVerbPrefix + "_edit",
                Tag.safeJSParmContent(stX),
                "Q-button-icon");
        
        
        // When the items button is present, it is placed before the edit button.
        td = "  <td class='stData' style='width: " + stWidth + ";'><div class='L-row L-gap-16 L-justify-flexend'>" + stBtnU + stBtnE  + "</div></td>\n";
        return td;
        
    }

}
