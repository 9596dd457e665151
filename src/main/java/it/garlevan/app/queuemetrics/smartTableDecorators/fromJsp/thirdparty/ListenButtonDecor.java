/*
 * Renders a centered telephone icon. On click it calls the page's searchAudioFiles with five
 * values from the same row: the id from the decorated column, then the queue, timestamp, agent and
 * server from the columns given to the constructor. The tooltip comes from the localized
 * "expc_listenaudio" key.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ListenButtonDecor implements TpfCellDecoratorInterface{
	
	HtmlGenerator obH=null;
	LDecoder oDec=null;
	/**
	 * Column indexes into the same LTable row; each stays 0 until the constructor sets it.
	 */
	int queueCol=0;
	int timestampCol=0;
	int agentCol=0;
	int serverCol=0;
	
	public ListenButtonDecor(HtmlGenerator obH, LDecoder oDec, int queueCol, int timestampCol, int agentCol, int serverCol){ 
		this.obH=obH; 
		this.oDec=oDec;
		this.queueCol = queueCol; 
		this.timestampCol = timestampCol;
		this.agentCol = agentCol;
		this.serverCol = serverCol;
	}
	
	@Override
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException { 
		String stId			= oL.getS(iRow,iCol); 
		String stQueue		= oL.getS(iRow,queueCol);
		String stTimestamp	= oL.getS(iRow,timestampCol);
		String stAgent		= oL.getS(iRow,agentCol);
		String stServer		= oL.getS(iRow,serverCol);
		
		// Each value is wrapped by Tag.safeJSParm on its own and joined with commas in the order
		// id, queue, timestamp, agent, server. Changing this order changes which parameter of
		// searchAudioFiles receives each value.
		String stButton=IconLib.clickIcon("searchAudioFiles(" + Tag.safeJSParm(stId) + 
						","+Tag.safeJSParm(stQueue) + 
						","+Tag.safeJSParm(stTimestamp) + 
						","+Tag.safeJSParm(stAgent) + 
						","+Tag.safeJSParm(stServer) + ")",
						"/img/icons_silk/telephone.png", oDec.k("expc_listenaudio"));

		return("<td class='stData' style='width: "+stMaxWidth+"; text-align:center;'>" +  
				stButton + 
				"</td>\n");
		}
}
