/*
 * Renders a toggle button for one exported-call row. The decorated column holds the call's
 * inclusion state, and column 0 holds the id sent back to the "qm_3p_export_calls_list" action.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonModificaDecor_ExportCalls implements TpfCellDecoratorInterface{
	
	HtmlGenerator obH=null;
	private String stVerbPrefix = "qm_3p_export_calls"; 
	
	public ButtonModificaDecor_ExportCalls(HtmlGenerator obH){ 
		this.obH=obH; 
	}
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException { 
		String stContent	= oL.getS(iRow,iCol); 
		String stId= oL.getS(iRow, 0);
		
		// The non-breaking space keeps the cell from being empty for any state other than L or C.
		String stButton="&nbsp;";
		
		// Each state requests the opposite one. An L row gets Remove with "S:C-" plus the id, and
		// a C row gets Include with "S:L-" plus the id; id 5 in state "l" yields "S:C-5".
		if(stContent.equalsIgnoreCase("L")){
			stButton=obH.imgButton("../img/icons_silk/arrow_refresh.png", "Remove", true, "", this.stVerbPrefix+"_list", "S:C-"+Tag.safeJSParmContent(stId));
		} else if (stContent.equalsIgnoreCase("C")){
			stButton=obH.imgButton("../img/icons_silk/arrow_refresh.png", "Include", true, "", this.stVerbPrefix+"_list", "S:L-"+Tag.safeJSParmContent(stId));		
		}

		return("  <td class='stData' style='width: "+stMaxWidth+";'>" +  
				stButton + 
				"</td>\n");
		}
}
