/*
 * Draws a bar whose pixel width comes from the ratio of this cell to another column of the same
 * row, scaled against a given maximum ratio.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Histogram decorator
 * Will ignore any text contained in the table cell's. <td
 * width='value'><div style='width:X'></div></td>
 * 
 */
public class histogramRatioDecor implements TpfCellDecoratorInterface {
	float max = 0f;
	/**
	 * Bar width in pixels reached when the ratio equals max; no constructor changes it.
	 */
	float maxWidth =200;
	/**
	 * Column index of the denominator, read from the same row.
	 */
	int quoziente = 0;;

	public histogramRatioDecor(float max, int quoziente) {
		this.max = max;
		this.quoziente = quoziente;
	}

	public String decorate(LTable lt, int r, int c, String sizeStyle) throws TechException {
		
		String htmlPrologue = "";
        int iNumerator   = lt.getI(r,c);
        int iDenominator = lt.getI(r,quoziente);
        float factor = 0;
        float percentualeVal = 0;
        
        // A zero or negative denominator skips the division and renders a blank cell. Example: 3
        // over 4 gives 0.75; with max 1.5 the bar is 0.75 / 1.5 * 200 = 100px.
        if (iDenominator>0) {
    	    factor = (float)iNumerator /  (float)iDenominator;
	        percentualeVal = 0;
	        if (max > 0)
	           percentualeVal = (factor / max) * maxWidth;
	        
	        if (percentualeVal>0) 
	    		htmlPrologue = "<div class='histogram-wrapper'> <div class='histogram' style='width:"+percentualeVal+"px;' /></div>";
			else 
				htmlPrologue = "&nbsp;";
        } else
        	htmlPrologue = "&nbsp;";
        
		return (" <td class='stData qm-histogram' style='width: " + sizeStyle + ";'>"+ htmlPrologue + "</td>\n");

	}

}
