package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Display the title, using a bold font if the trigger column of the table is the empty string
 *
 */
public class QASessionTitleDecor extends InternationalizedDecor {

	private int triggerCol = 0;
	
	/**
	 * Public constructor
	 * 
	 * @param triggerCol the column to use to display the call information (when empty, go bold)
	 */
	public QASessionTitleDecor(int triggerCol) {
		this.triggerCol = triggerCol;
	}
	
    /** 
     * decorate the cell
     */
	public String decorate(LTable table,int row,int col,String width) throws TechException {
		String value = Tag.safeHtml(table.getS(row,col));
		// An empty trigger cell gives bold 10pt text; any other content gives the plain style.
		if (table.getS(row, triggerCol).length()==0)
			return " <td class='stData' style='width: "+width+"; font-weight: bold; font-size: 10pt;'>"+value+ "</td>\n";
		else
			return " <td class='stData' style='width: "+width+";'>"+value+ "</td>\n";
	}
}
