/*
 * Renders a cell holding a pencil-image link that calls the page's viewTaskDetail function with
 * the row's task id.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class TaskDetailsDecor implements TpfCellDecoratorInterface {

	private int taskIdColumn=0;
	private HtmlGenerator obH=null;
	
	public TaskDetailsDecor(int taskIdColumn,HtmlGenerator obH){
		this.taskIdColumn=taskIdColumn;
		this.obH=obH;
	}
	
	@Override
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException {
		
		String url;
		// The id is read with getI from taskIdColumn rather than from iCol, so it is written as a
		// plain integer inside quotes; id 42 yields viewTaskDetail('42').
		url="<A HREF=\"javascript:viewTaskDetail('"+oL.getI(iRow,taskIdColumn)+"');\"><IMG CLASS='imgButton' SRC=\"../img/icons_silk/pencil.png\" ALT=\"Detail\" TITLE=\"Detail\" BORDER='0' ></a>";

		return("  <td class='stData' style='width: "+stMaxWidth+";'>" + 
				url + 
				"</td>\n");
		
	}
}
