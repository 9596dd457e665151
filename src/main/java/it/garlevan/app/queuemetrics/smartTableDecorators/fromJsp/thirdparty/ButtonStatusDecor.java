/*
 * Maps a one-letter status in the decorated cell, compared case-insensitively, to a centered icon.
 * L gives accept, C gives delete, X or D gives a black bullet, and anything else gives a
 * non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class ButtonStatusDecor implements TpfCellDecoratorInterface{
	
	@Override
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException { 
		String stContent	= oL.getS(iRow,iCol);
		String stButton="&nbsp;";
		
		if(stContent.equalsIgnoreCase("L")){
			stButton="<img class='silk' src='../img/icons_silk/accept.png'>";
		} else if (stContent.equalsIgnoreCase("C")){
			stButton="<img class='silk' src='../img/icons_silk/delete.png'>";
		} else if(stContent.equalsIgnoreCase("X") || stContent.equalsIgnoreCase("D")){
			stButton="<img class='silk' src='../img/icons_silk/bullet_black.png'>";
		}

		return("  <td class='stData' style='width: "+stMaxWidth+"; text-align:center;'>" +  
				stButton + 
				"</td>\n");
		}
}
