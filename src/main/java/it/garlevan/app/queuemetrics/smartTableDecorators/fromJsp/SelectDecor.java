/*
 * Renders a table cell as a checkbox whose value is the cell's text, escaped for use inside an
 * HTML attribute.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Renders a cell as a checkbox carrying the cell value.
 */
public class SelectDecor implements TpfCellDecoratorInterface {

    /**
     * Constructor for the Select cell set
     *
     */
    public SelectDecor() {
    }


    public String decorate(LTable oRT,
                int iRow,
                int iCol,
                String stWidth)throws TechException {

        String td = "";
        String w = "  <td class='stData' ";

        StringBuilder sb = new StringBuilder();
        // Every checkbox built here has the name cb, so a form with several checked rows submits
        // several cb values, one per checked cell.
        sb.append("  <input type='checkbox'  name ='cb' value='").append(Tag.safeHtmlParameterContent(oRT.getS(iRow,iCol))).append("'></input>"); 
        // stWidth goes into the inline style as it is; for example 80px yields style='width:
        // 80px;'.
        td += w + (" style='width: " + stWidth + ";'")+">"+sb+"</td>\n";
        
        return td;
    }//decorate

}//class
