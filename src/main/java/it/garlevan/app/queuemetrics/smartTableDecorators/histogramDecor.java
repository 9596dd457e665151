package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Histogram decorator
 * Will ignore any text contained in the table cell's.
 * <td width='value'><div style='width:X'></div></td>
 * 
 */
public class histogramDecor implements TpfCellDecoratorInterface {
	float max = 0f;
	float maxWidth = 200; // default maximum width for histograms;

	public histogramDecor(float max) {
		this.max = max;
	}
	
	public histogramDecor(float max, int maxWidth) {
		this.max = max;
		this.maxWidth = maxWidth;
	}
	
	/**
	 * Draws a bar whose width is the cell value as a percentage of max, e.g. 50 with max 200 gives
	 * a width of 25%. When max is 0 or less, or the value is 0 or less, the cell gets a blank.
	 */
	public String decorate(LTable lt, int r, int c, String sizeStyle) throws TechException {
		int thisValue = lt.getI(r,c);
		float perc = 0; // no width by default
				
		// width should be 0 if the max is 0
		if (max > 0)  perc = (thisValue / max) * 100;
		
		String htmlPrologue = "";
		String htmlPrologueRight = "";
		
		
		if (perc > 0)
			htmlPrologue = "<div class='histogram-wrapper'> <div class='histogram' style='width:"+perc+"%' /></div>";
		else 
			htmlPrologue = "&nbsp;";
			
		// sizeStyle gets "px" appended here, so callers must pass a bare number.
		return (" <td class='stData qm-histogram' style='width: "+sizeStyle+"px !important'>"+htmlPrologue+htmlPrologueRight+"</td>\n");

	}

}
