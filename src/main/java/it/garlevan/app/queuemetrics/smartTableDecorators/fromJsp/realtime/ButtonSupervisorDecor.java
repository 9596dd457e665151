/*
 * Renders an icon cell from two integer columns of the same row. A bolt appears when column 9 is
 * positive, otherwise a users icon when the decorated column is positive, otherwise a non-breaking
 * space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class ButtonSupervisorDecor implements TpfCellDecoratorInterface{

	public ButtonSupervisorDecor(){
	}
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException {
		int iPause=oL.getI(iRow,iCol);
		// Column 9 is read whatever iCol is, so the table must have that column, and it wins over
		// iPause; for example, iConnected=0 and iPause=3 give the users icon.
		int iConnected=oL.getI(iRow,9);
		String stPictureUrl=null;
		if(iConnected>0){
			 stPictureUrl="<span garlevan-icon='bolt'></span>";
		} else {
			if(iPause>0){
				stPictureUrl="<span garlevan-icon='users'></span>";
			} else {
				stPictureUrl="&nbsp;";
			}
		}
		
		return("  <td class='stData' style='width: "+stMaxWidth+";'>" + 
				stPictureUrl + 
				"</td>\n");
	}
}
