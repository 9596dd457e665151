/*
 * Renders a cell's text next to a direction icon, with a colour class chosen from the direction
 * held in column 10 of the same row. The direction also names the icon.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Shows the queue name with an icon for its direction.
 */
public class AliasDecor implements TpfCellDecoratorInterface {

    
    private String stSampleImage="";
    
    
    public AliasDecor(String stSampleImage) {
        this.stSampleImage=stSampleImage;
    }
    
    /** {@inheritDoc} */
    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {


        String td = "";
        String w = "  <td class='stData' ";

        String  stQ   = oRT.getS(iRow, iCol);
        String  stDir = oRT.getS(iRow, 10);
        
        
        // Two steps: an empty value becomes undefined, and undefined, whether stored or produced
        // here, becomes any-direction, so both cases end with the same icon and colour.
        if (stDir.length()==0){
            stDir="undefined";
        }
        
        if (stDir.equals("undefined")){
            stDir = "any-direction";
        }
        
        //colori
        String  stClassColor = "";
        // inbound gives L-success and outbound gives L-warning; every other value, including
        // any-direction, gives L-information.
        if(stDir.equals("inbound")) {
            stClassColor = "L-success";
        } else if(stDir.equals("outbound")) {
            stClassColor = "L-warning";
        } else {
            stClassColor = "L-information";
        }
        String  stIcon = "";
        // The direction is escaped for the attribute, while the queue text below is escaped with
        // Str.safeHtml.
        stIcon = "<span garlevan-icon='" + Tag.safeHtmlParameterContent(stDir) + "' ></span>";

        String t = "<div class='L-row L-gap-8 " + stClassColor + "' >";
        t += stIcon + "<div>" + Str.safeHtml(stQ) + "</div> </div>";
        td += w + ("style='width: " + stWidth + ";'") + "> " + t + "</td>\n";

        return td;
    }//decorate

}//class
