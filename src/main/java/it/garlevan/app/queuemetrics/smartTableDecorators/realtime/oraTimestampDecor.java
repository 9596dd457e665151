package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class oraTimestampDecor extends InternationalizedDecor {

	private long warningPeriod=0;
	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData"; 
		String iw="";
		
		long tempo=U.clng( lt.getS(row, col) );
		// Zero is not treated specially here and is formatted as the epoch date.
		Date appoggio=new Date(tempo*1000L);
		 
		// Alert icons appear only after enableAlerts has been called with a non-zero value.
		if (warningPeriod!=0) {
			String icon="icon_green.gif";
			Date now=new Date();
			if (now.getTime()>=appoggio.getTime()) {
				icon="icon_red.gif";
			} else if (appoggio.getTime()-now.getTime()<warningPeriod) {
				icon="icon_yellow.gif";
			}
			
			iw="<img src='../img/"+icon+"' width=8 height=15>&nbsp;";
		}
		
		return "  <td class='"+PRE_DATA+"' style='width: "+colWidth+";'> "+iw+dtl.getDateCompleteShort(appoggio)+" </td>\n";
	}

	
	/** Attiva le icone Verde/Rossa/Gialla a seconda della vicinanza col timestamp indicato
	 * 
	 * @param seconds Numero di secondi prima della scadenza entro i quali l'icona diventa gialla
	 * @return questo decoratore
	 */
	public oraTimestampDecor enableAlerts(long seconds) {
		// Seconds are converted to milliseconds to match Date.getTime().
		warningPeriod=(seconds*1000L);
		return this;
	}
	
}
