/*
 * Renders a cell as a link that starts the queue edit transaction, keyed by column 0 of the same
 * row whatever column is shown.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class QueueDecor implements TpfCellDecoratorInterface 
{
	
	public QueueDecor() 
	{
	}
	
	public String decorate(LTable lt, int rowN, int colN, String width) 
		throws TechException
	{
		// Returns a bare anchor with no td wrapper, and the width argument is not used.
		return
		"<a href='javascript:startTransaction(\"qm_cfg2_queues_edit\", \""+Tag.safeJSParmContent(lt.getS(rowN, 0))+"\");'>" +
		Str.safeHtml(lt.getS(rowN, colN)) +
		"</a>\n";
	}
	
}
