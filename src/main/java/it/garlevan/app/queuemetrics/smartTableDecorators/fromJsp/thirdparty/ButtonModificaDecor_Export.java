/*
 * Builds the action-button cell for one row of the third-party export list. Every row gets an Edit
 * button and a List button carrying the id from the decorated column. Further buttons depend on
 * the state code in column 2. HtmlGenerator.imgButton produces each button from a verb naming the
 * target action and a parameter whose prefix encodes the requested operation.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonModificaDecor_Export implements TpfCellDecoratorInterface{
	
	HtmlGenerator obH=null;
	/**
	 * Prefix for the edit verb only, giving "qm_3p_export_edit"; the other buttons use literal
	 * verbs.
	 */
	private String stVerbPrefix = "qm_3p_export"; 
	
	public ButtonModificaDecor_Export(HtmlGenerator obH){ 
		this.obH=obH; 
	}
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException { 
		String stContent	= oL.getS(iRow,iCol); 
		// Column 2 holds a state code compared case-insensitively. A code matching none of the
		// branches leaves stOtherActions empty, as "B" does explicitly.
		String stStateCode= oL.getS(iRow, 2);
		
		String stEditButton	= obH.imgButton("../img/icons_silk/pencil.png", "Edit", true, "", this.stVerbPrefix+"_edit", Tag.safeJSParmContent(stContent));
		String stOtherActions="";
		// For an open row, the parameter "S:C-" plus the id asks the list action to switch the row
		// to C, and "DEL:" plus the id asks for deletion; id 17 gives "S:C-17" and "DEL:17".
		if(stStateCode.equalsIgnoreCase("O")){
			stOtherActions+=obH.imgButton("../img/icons_silk/control_stop_blue.png", "Close", true, "", "qm_3p_export_list", "S:C-"+Tag.safeJSParmContent(stContent));
			stOtherActions+=obH.imgButton("../img/icons_silk/cancel.png", "Delete", true, "", "qm_3p_export_list", "DEL:"+Tag.safeJSParmContent(stContent));
		} else if(stStateCode.equalsIgnoreCase("C")){
			stOtherActions+=obH.imgButton("../img/icons_silk/application_put.png", "Export", true, "", "qm_3p_export_runjob", Tag.safeJSParmContent(stContent));
			stOtherActions+=obH.imgButton("../img/icons_silk/cancel.png", "Delete", true, "", "qm_3p_export_list", "DEL:"+Tag.safeJSParmContent(stContent));
			stOtherActions+=obH.imgButton("../img/icons_silk/control_play_blue.png", "Reopen", true, "", "qm_3p_export_list", "S:O-"+Tag.safeJSParmContent(stContent));
		} else if(stStateCode.equalsIgnoreCase("B")){
			// do not add any button
		} else if(stStateCode.equalsIgnoreCase("S")){
			// Allow deletion and reopening
			stOtherActions+=obH.imgButton("../img/icons_silk/cancel.png", "Delete", true, "", "qm_3p_export_list", "DEL:"+Tag.safeJSParmContent(stContent));
			stOtherActions+=obH.imgButton("../img/icons_silk/control_play_blue.png", "Reopen", true, "", "qm_3p_export_list", "S:O-"+Tag.safeJSParmContent(stContent));
		}
		
		
		// Buttons always appear in the order Edit, List, then the state-specific actions, so every
		// state keeps the same first two icons.
		return("  <td class='stData' style='width: "+stMaxWidth+";'>" +  
				stEditButton +
				obH.imgButton("../img/icons_silk/application_view_list.png", "List", true, "", "qm_3p_export_calls_list", Tag.safeJSParmContent(stContent)) +
				stOtherActions + 
				"</td>\n");
		}
}
