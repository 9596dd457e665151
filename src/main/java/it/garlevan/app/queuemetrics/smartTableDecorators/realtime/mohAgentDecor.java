/*
 * Shows a music icon in an agent cell when the agent's realtime call has a non-zero value in the
 * moh-since column.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class mohAgentDecor extends InternationalizedDecor {

	private LTable rtCalls=new LTable();
	private int mohSinceTimeCol=0;
	
	public mohAgentDecor(LTable lt,int aMohSinceTimeCol) {
		this.rtCalls=lt;
		mohSinceTimeCol=aMohSinceTimeCol;
	}
	
	
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData"; 
		String icon="";
		String id=lt.getS(row,col);

		// Finds the rtCalls row whose column 5 equals this cell's value. A result of -1 means no
		// call matched, and the cell stays empty apart from a space.
		int j=FA.valueExistsInColumnAtRow(rtCalls, 5, id); 
		if (j!=-1) {
			if (U.clng(rtCalls.getS(j, mohSinceTimeCol))!=0) {
				icon="<span garlevan-icon='music' style='color: #B980F0;'></span>";
			}
		}
		
		return "<td class='"+PRE_DATA+"' style='width: "+colWidth+";' align=center>"+icon+" </td>\n";
	}
	

}
