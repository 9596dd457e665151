/*
 * Converts a pause code into its descriptive name from the known pause codes table, with a choice
 * of how codes missing from the table appear.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

// -------------------------------------------------------------------------------------
// pauseCodeNameDecor
//      converte un codice di pausa nel nome descrittivo presente nella
//      tabella dei codici noti.
// -------------------------------------------------------------------------------------
public class pauseCodeNameDecor  implements TpfCellDecoratorInterface {

    LTable ltKnownPauseCodes = null;
    /**
     * When true, codes missing from the table are shown as "#" plus the code; the one-argument
     * constructor leaves it false.
     */
    boolean displayMissingCodes = false; 
    

    public pauseCodeNameDecor(LTable ltKnownPauseCodes, boolean displayMissingCodes) {
        this.ltKnownPauseCodes=ltKnownPauseCodes;
        this.displayMissingCodes=displayMissingCodes;
    }
    
    public pauseCodeNameDecor(LTable ltKnownPauseCodes) {
        this.ltKnownPauseCodes=ltKnownPauseCodes;
        this.displayMissingCodes=false;
    }

    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
    	String val = lt.getS(r, c);
    	String nome = "";
    	boolean boFound = false;

        // Linear scan matching column 0 case-insensitively; the name in column 1 of the first
        // match is HTML-escaped.
        for (int z=0;z<ltKnownPauseCodes.numRows();z++)  {
            if (val.equalsIgnoreCase(ltKnownPauseCodes.getS(z, 0))) {
                nome = Tag.safeHtml(ltKnownPauseCodes.getS(z, 1));
                boFound=true;
                break;
            }
        }
        
        // Missing codes show "-". With displayMissingCodes on, a code such as LUNCH that is not in
        // the table shows "#LUNCH", but an empty value or "-" itself still shows "-".
        if (!boFound) {
           nome="-";
           if (!displayMissingCodes || val.equalsIgnoreCase("-") || val.length()==0) {
             // Sto zitto e non lo segnalo
           } else {
             nome ="#"+Tag.safeHtml(val);
           }
        }

        // The name from the table is written HTML-escaped.
        return ("<td class='stData' style='width: "+larg+";'> "+nome+" </td>\n");
    }

}
