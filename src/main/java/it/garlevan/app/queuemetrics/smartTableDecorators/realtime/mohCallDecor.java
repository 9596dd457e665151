/*
 * Shows hold time for a call row: the live elapsed time while the moh-since column is set,
 * otherwise the stored total.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class mohCallDecor extends InternationalizedDecor {

	private int mohTotalTimeCol=0,mohSinceTimeCol=0;
	
	public mohCallDecor(int mohTotalTimeCol,int mohSinceTimeCol) {
		this.mohSinceTimeCol=mohSinceTimeCol;
		this.mohTotalTimeCol=mohTotalTimeCol;
	}
	
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData", PRE_COLOR="#B980F0"; 
		String s="";

		long mohSince=U.clng( lt.getS(row, mohSinceTimeCol));
		
		// Elapsed seconds are now minus the since value; for example, 1000 minus 940 gives 60,
		// formatted by dtl.getHMSduration next to a music icon.
		if (mohSince!=0) {
			long now=(new Date()).getTime()/1000L;
			long diff=now-mohSince;
			s="<div class='L-row L-gap-8'><span garlevan-icon='music' style='color: "+PRE_COLOR+";'></span> <span style='color: "+PRE_COLOR+";'>"+dtl.getHMSduration( (int) diff)+"</span></div>";
		} else {
			// A zero total shows a blank cell instead of a zero duration.
			int timeMs=U.cint( lt.getS(row, mohTotalTimeCol));
			s=" "+((timeMs==0)?"":dtl.getHMSduration( timeMs ));
		}
		
		return "<td class='"+PRE_DATA+"' style='width: "+colWidth+";'>"+s+" </td>\n";
	}
	
}
