/*
 * Renders a cell's integer value inside an HTML td, aligned with right(), which gives right for
 * left-to-right layouts and left otherwise.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 ** Render with Tabular numbers and right alignment.<br>
 **
 **/
public class IntegerDecor extends BaseDecor {

    public IntegerDecor()
    {
        
    }
    
    public IntegerDecor(boolean leftToRight)
    {
        super(leftToRight);
    }
    
    @Override
    public String decorate(LTable qr, int rnum, int cnum, String width) throws TechException {
        // qr.getI reads the cell as an int before it is turned into text.
        return Str.str(" <td class='stData' style='width: ", width, "; text-align: ", right(), ";'>",
                "" + qr.getI(rnum, cnum), 
                "</td>\n");
    } 
}
