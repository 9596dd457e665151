/*
 * Renders a cell that shows the escaped column value and carries an element id made of
 * QAE_div_code_ followed by the value, so each cell can be found by its code.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class QaCodeDecor implements TpfCellDecoratorInterface
{
 
	public QaCodeDecor()
	{
		super();
	}
	
 
	public String decorate(LTable l,int row,int column,String width) throws TechException
	{
		String divStrId ="";
		String nomeCol = l.getS(row,column);
		
		if(true)
		{
			// The value is escaped for attribute content here, separately from the visible text,
			// because it sits inside a quoted id attribute.
			divStrId="id='QAE_div_code_"+Tag.safeHtmlParameterContent(nomeCol)+"'";
		}
		
		return "  <td class='stData' "+divStrId+" style='width: "+width+";'>"+Tag.safeHtml(nomeCol)+"</td>\n";
	}

}
