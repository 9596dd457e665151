/*
 * Shows an integer cell as a percentage of the total given at construction, formatted by dtl, with
 * optional blanking of empty cells and gray text driven by another column.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

// ---------------------------------------------------------------------------
// percentDecor 
//     converte in percentuale in decorator tenendo conto del 100% passato
//     nel costruttore.
// ---------------------------------------------------------------------------
public class percentDecor extends InternationalizedDecor {

    private float tot = 0;
    private boolean bBlankEmptyLines = false;
    /**
     * -1 means no gray marking; any other value is the index of the column that decides it.
     */
    private int triggerGrayCol = -1;

    public final static float TWODIGITS_FACTOR=10000f;


    public percentDecor(float valoreTotale) {
        tot = valoreTotale;
    }
    
    /**
     * Setters return this so they can be chained after the constructor.
     */
    public percentDecor blankEmptyLines(boolean bBlankEmptyLines) {
    	this.bBlankEmptyLines = bBlankEmptyLines;
    	return this;
    }
    
    public percentDecor markInGray(int triggerGrayCol) {
    	this.triggerGrayCol = triggerGrayCol;
    	return this;
    }

    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {
    	String val = lt.getS(r,c);
    	if (bBlankEmptyLines && val.length() == 0)
    		return ("<td class='stData' style='width: "+sizeStyle+";' align='right'></td>\n");
        // Example: "25" with a total of 200 gives 0.125, shown as 12.5%. The division is in float,
        // so a total of 0 yields Infinity or NaN instead of throwing.
        float o = U.cint(val)/tot;
        String decor="";
        
        if (triggerGrayCol!=-1) {
        	String grey = lt.getS(r, triggerGrayCol);
        	// Gray applies when that column reads "true" in any case or exactly "1".
        	if ( (grey.compareToIgnoreCase("true")==0) ||
        		 (grey.compareTo("1")==0)              ) {
        		decor = " color:gray;";
        	}
        }

        return ("  <td class='stData' style='width: "+sizeStyle+";"+decor+"' align='right'> "+dtl.getNumber(o*100f)+"% </td>\n");
    }

}
