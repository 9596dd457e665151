package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeatureDecor implements TpfCellDecoratorInterface {

	private LTable ltDecodFeatureCodes = new LTable();

	public FeatureDecor(LTable ltDecodFeatureCodes) {
		this.ltDecodFeatureCodes = ltDecodFeatureCodes;
	}

	/**
	 * The cell holds the call's event list; only FeatureEvent items are shown, joined with ", " in
	 * one cell.
	 */
	@Override
	public String decorate(LTable lt, int iRow, int iCol, String sWidth) throws TechException
	{
		// uso la lettura della lista: la lista dei feature events che ho
		// recuperato in callList
		// la uso per mostrare a cliccaggio la lista dei feature events
		// valorizzati.
		List listOfFeatureEvent = getListOfFeatureEvent((List) lt.getObject(iRow,iCol));

		// ordino per descrizione decodificata
		Collections.sort(listOfFeatureEvent, new Comparator<FeatureEvent>() {

			@Override
			public int compare(FeatureEvent arg0, FeatureEvent arg1) {
				// Each comparison decodes both codes again, so sorting costs two lookups per
				// comparison.
				return FA.decodificaDaLTable(arg0.getCode(), ltDecodFeatureCodes, 0,1,true).compareTo(
						FA.decodificaDaLTable(arg1.getCode(), ltDecodFeatureCodes, 0,1,true));
			}
		});

		String sConcat = "";
		int nFiglio = 0;
		
//		itero sulla lista, per rappresentare nella stessa cella tutte le
//		features usate nella chiamata.
		//prima colonna separata da virgola
		for (FeatureEvent oFE : (List<FeatureEvent>) listOfFeatureEvent) {
			if (nFiglio != 0)
				sConcat += ", ";
			
			sConcat = sConcat
					+ FA.decodificaDaLTable(oFE.getCode(), ltDecodFeatureCodes,0,1,true);
			
			// A non-empty event description is appended after a colon, e.g. "HOLD:note".
			if(oFE.getEvDescription().length()>0)
				sConcat =sConcat+":"+oFE.getEvDescription();
			
			nFiglio++;
		}
		
		// The whole text is upper-cased and then escaped for HTML.
		return "  <td class='stData' style='width: " + sWidth + ";'> "
				+ Tag.safeHtml(sConcat.toUpperCase()) + " </td>\n";
	}
	
	private List<FeatureEvent> getListOfFeatureEvent(List<CallEvent> events) {

		return getListOfEvents(FeatureEvent.class, events);
	}
	
	/**
	 * Matches the exact class only, so subclasses of the event type are skipped.
	 */
	private List getListOfEvents(Class eventType, List<CallEvent> events) {
		List listOfEvents = new ArrayList();

		for (CallEvent event : events) {
			if (eventType.equals(event.getClass())) {
				listOfEvents.add(event);
			}
			
		}

		return listOfEvents;
	}
}
