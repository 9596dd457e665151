package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

/** Decoratore giallo-rosso su una differenza in secondi
 * 
 *
 */
public class diffSecDecor implements TpfCellDecoratorInterface {

	
	String st="";
	EspressioneAlgebrica esprGiallo=new EspressioneAlgebrica();
	EspressioneAlgebrica esprRosso=new EspressioneAlgebrica();
	boolean boUseAlarmsOnLiveCall=true;
	int baseColumn=0;
	
	/**
	 * Decoratore.
	 * @param tipo "T" per mostrare HH:MM:SS, altrimenti la cella resta vuota
	 * @param aEsprGiallo Esprssione per il colore giallo
	 * @param aEsprRosso Esprssione per il colore rosso
	 */
	public diffSecDecor(String tipo,String aEsprGiallo, String aEsprRosso,boolean aBoUseAlarmsOnLiveCall,int aBaseColumn) {
		st=tipo;
		boUseAlarmsOnLiveCall=aBoUseAlarmsOnLiveCall;
		baseColumn=aBaseColumn;
		try {
			esprGiallo.impostaEspr(aEsprGiallo,0);
			esprRosso.impostaEspr(aEsprRosso,0);
		} catch ( TechException e ) { }
	}

	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String  decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData";
		String s="",preStyle="";
		
		// A positive value in col marks a live call and is used as the end time; otherwise the
		// current time is used. Example: base 1000 with intVal 1090 shows 90 seconds.
		int intVal=lt.getI(row, col), base=lt.getI(row, baseColumn);
		
		long refInt=0;
		boolean isLive=intVal>0;
		
		if (st.equalsIgnoreCase("T")) {
			long now=new Date().getTime()/1000L;
			
			if (isLive) {
				// Se e' live, mostro quanto sono stati chiamati finora
				s=FA.minSec(intVal-base);
				refInt=(intVal-base);
			} else {
				s=FA.minSec(now-base);
				refInt=now-base;
				preStyle="color:green";
			}
			
			// Live calls are checked for alarms only when boUseAlarmsOnLiveCall is set; non-live
			// rows are always checked. Red takes precedence over yellow.
			if ((isLive && boUseAlarmsOnLiveCall) || !isLive) {
				if (esprRosso.withVal( refInt) ) {
					PRE_DATA="stDataRed";
					// Green text on a red cell is swapped to white so it stays readable.
					if (preStyle.equalsIgnoreCase("color:green")) preStyle="color: white";
				}
				else if (esprGiallo.withVal( refInt)) {
					PRE_DATA="stDataYellow";
				}
			}
		} else s=" ";

		
		return " <td class='"+PRE_DATA+"' style='width: "+colWidth+"; "+preStyle+"; ' align=left>"+s+"</td>\n";
	}

}
