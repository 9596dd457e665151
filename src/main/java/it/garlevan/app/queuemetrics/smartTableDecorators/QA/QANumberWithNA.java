package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * This decorator shows QA form values, handling the empty string as mandatory
 *
 */
public class QANumberWithNA extends InternationalizedDecor {

	private boolean markInRed=false;
	private boolean markInGray=false;
	/**
	 * -1 means gray is not bound to any column.
	 */
	private int triggerGrayCol = -1;
	
	/**
	 * Set or reset the mark-in-red color
	 * @param markInRed
	 * @return
	 */
	public QANumberWithNA markInRed(boolean markInRed) {
		this.markInRed = markInRed;
		return this;
	}
	
	/**
	 * Set or reset the mark-in-gray flag
	 * @param markInGray
	 * @return
	 */
	public QANumberWithNA markInGray(boolean markInGray) {
	    this.markInGray = markInGray;
	    return this;
	}
	
	/**
	 * Set the mark -in-gray flag, controlled by a colum that when TRUE or 1
	 * triggers the mark-in-gray. Also implies mark-in-gray is ON
	 * 
	 * @param triggerGrayCol the trigger column
	 * @return
	 */
	public QANumberWithNA markInGray(int triggerGrayCol) {
	    this.markInGray = true;
	    this.triggerGrayCol = triggerGrayCol;
	    return this;
	}
	
    /** 
     * decorate the cell
     */
	public String decorate(LTable oTab,int pRow,int pCol,String width) throws TechException {
		String value = oTab.getS(pRow, pCol);
		String style=(markInRed ? " color:red;":"");
		
		if (markInGray) {
		    boolean trigger=false;
		    if (triggerGrayCol==-1) {
		        // Not controlled by an actual column, just go plainly
		        trigger=true;
		    } else {
		        // Controlled by a column: TRUE or 1 makes it gray
		        trigger = (triggerGrayCol!=-1 && (oTab.getS(pRow, triggerGrayCol).compareToIgnoreCase("true")==0
		                || oTab.getS(pRow, triggerGrayCol).compareTo("1")==0 ));
		    }

		    // Gray replaces the red style instead of adding to it, so gray wins when both flags
		    // are set.
		    if (trigger)
		        style = " color:gray;";
		}
		
	
		// An empty value shows the localized mandatory placeholder.
		if (value.length()==0)
			value = oLDec.k("qa_frm_mandatory");
		else
			value = Tag.safeHtml(value);
		
		return " <td class='stData' style='width: "+width + ";"+style+"'>"+value+ "</td>\n";
	}

	
}
