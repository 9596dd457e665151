package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decora una cella di LogByCallEntry che può contenere G:xxx o Q:yyy per indicare un goal o una queue.
 * Visualizza "xxx" o il nome decodificato della coda "yyy", preceduti dall'etichetta localizzata.
 */
public class GoalOrQueueNameDecor extends InternationalizedDecor {
	
	LTable ltQueueList = null; 
	
	public GoalOrQueueNameDecor (LTable ltQueueList) {
		this.ltQueueList=ltQueueList; 
	}
	
	/**
	 * Values starting with Q: show the decoded queue name and values starting with G: show the
	 * goal name, each after its localized label; anything else is only escaped.
	 */
	public String decorate (LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		String sQG = lt.getS(iRow,iCol);
		String sHuman = "";
		if (sQG.startsWith("Q:")) {
			// queue
			sHuman = oLDec.k("decoder_queue")+": "+Tag.safeHtml(decodeQueue(sQG.substring("Q:".length())));
		} else if (sQG.startsWith("G:")) {
			sHuman = oLDec.k("decoder_goal")+": "+Tag.safeHtml(sQG.substring("G:".length()));
		} else {
			sHuman = Tag.safeHtml(sQG);
		}

		return "  <td class='stData' style='width: "+sWidth+";'> "+
		sHuman+		
 		" </td>\n";
	}
	
	/**
	 * Matches the code in column 1 ignoring case and returns column 0; with no match the code
	 * itself is returned.
	 */
	private String decodeQueue(String sCode) {
  	    for (int i=0; i<ltQueueList.numRows(); i++)
  	    	if (sCode.equalsIgnoreCase(ltQueueList.getS(i,1)))
  	    		return ltQueueList.getS(i,0);
  	    return sCode;
	}

}
