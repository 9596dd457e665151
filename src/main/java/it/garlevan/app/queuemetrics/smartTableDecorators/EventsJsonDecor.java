/*
 * Turns a cell that holds a List of events into JSON with FA.toJson and returns that JSON as it
 * is, with no td wrapper. A cell object that is not a List fails the cast.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.List;

public class EventsJsonDecor implements TpfCellDecoratorInterface
{

	@Override
	public String decorate(LTable lt, int row, int col, String width) throws TechException
	{
		Object events = lt.getObject(row, col);
		
		String jsonEvents = FA.toJson((List) events);
		
		return jsonEvents;
	}

}
