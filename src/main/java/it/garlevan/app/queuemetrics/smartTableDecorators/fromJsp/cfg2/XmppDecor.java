/*
 * Renders a cell as a chat link built by prefixing the cell text with the xmpp: scheme, or as a
 * non-breaking space when the text is empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class XmppDecor implements TpfCellDecoratorInterface 
{
  
	public XmppDecor() 
	{}
	
	public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
	{
		String nn = lt.getS(rowN, colN);
		String btn = "&nbsp;";
    
		if (nn.length() > 0) 
		{
			// The link opens in the window named _mon, the same target the monitor link uses.
			btn =
			"<a "
			+ Tag.safeHtmlParameter("href", "xmpp:"+nn)
			+ " alt='Chat now' target='_mon'><span garlevan-icon='user' class='L-success' title='Chat now'></span></a>";
		}
		return "  <td class='stData' style='width: " + width + ";'>" + btn + "</td>\n";
	}

}
