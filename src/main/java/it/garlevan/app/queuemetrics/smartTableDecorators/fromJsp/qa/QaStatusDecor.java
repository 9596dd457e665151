/*
 * Renders a status cell. A non-empty value becomes an empty placeholder div whose id is QAE_div_
 * followed by the attribute-escaped value; an empty value gives just a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class QaStatusDecor implements TpfCellDecoratorInterface
{

	/**
	 * QaStatusDecor constructor.
	 */
	public QaStatusDecor()
	{
		super();
	}

	public String decorate(LTable l,int row,int column,String width) throws TechException
	{
		String divStrId = "";
		String retVal   = "";
		String nomeCol  = l.getS(row,column);

		if( nomeCol.length() > 0 )
		{
			divStrId = "id='QAE_div_"+Tag.safeHtmlParameterContent(nomeCol)+"'";
			retVal  = "<div " + divStrId + "> &nbsp; </div>";
		}
		else
		{
			 retVal = "&nbsp;";
		}
		
		retVal = "  <td class='stData' style='width: "+width+";'>" + retVal + "</td>\n";

		return retVal;
	}
	
	
}
