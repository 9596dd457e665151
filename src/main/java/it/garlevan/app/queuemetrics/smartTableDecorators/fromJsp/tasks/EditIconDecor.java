/*
 * Renders a centered edit icon for a task row. On click it calls the page's getDetails with the
 * task id from the decorated column, plus the process family and process id read from the two
 * columns given to the constructor. The tooltip text comes from the inherited oLDec localizer.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class EditIconDecor extends InternationalizedDecor{

	private int processFamilyColumn=0;
	private int processIdColumn=0;
	
	public EditIconDecor(int processFamilyColumn,int processIdColumn) {
		super();
		this.processFamilyColumn=processFamilyColumn;
		this.processIdColumn=processIdColumn;
	}
	
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException {
		String stTaskId = oL.getS(iRow,iCol);
		// An empty task id yields an empty centered cell, so rows without a task show no icon.
		if(stTaskId.length()==0){
			return("<td class='stData' style='width: "+stMaxWidth+"; text-align: center;'>" + "</td>\n");
		} else {
			// Each of the three values goes through Tag.safeJSParm separately before being joined
			// into the getDetails(...) call; the tooltip is the localized "tsk_icon_detail" key.
			return("<td class='stData' style='width: "+stMaxWidth+"; text-align: center;'>" + 
					IconLib.clickIcon("getDetails("+Tag.safeJSParm(stTaskId)+","+Tag.safeJSParm(oL.getS(iRow,processFamilyColumn))+","+Tag.safeJSParm(oL.getS(iRow,processIdColumn))+")", "/img/icons_silk/pencil.png", oLDec.k("tsk_icon_detail")) + 
					"</td>\n");
		}
	}

}
