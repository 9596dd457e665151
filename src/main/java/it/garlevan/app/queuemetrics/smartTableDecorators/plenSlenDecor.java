/*
 * Shows the length of a pause or of a session for a row, as an hours-minutes-seconds duration.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

// ---------------------------------------------------------------------------
// plenSlenDecor
//      questo decoder mostra la durata della pausa o della sessione
//  
//      Cols usate:
//         0 = tipo ("P" pausa, "S" sessione)
//         4 = inizio, 5 = ultimo aggiornamento
// ---------------------------------------------------------------------------
public class plenSlenDecor extends InternationalizedDecor {

    /**
     * true measures pauses (type "P"), false measures sessions (type "S").
     */
    boolean boPauseLen = true;

    public plenSlenDecor(boolean boPauseLen) {
        this.boPauseLen = boPauseLen;
    }


    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {
        // Reads columns 4 and 5 whatever column c is; rows of the other type get a duration of 0.
        int durata = lt.getI(r,5) - lt.getI(r,4);
        if (boPauseLen) {
              if (!lt.getS(r,0).equals("P")) durata=0;
        } else {
              if (!lt.getS(r,0).equals("S")) durata=0;
        }

        String out = "&nbsp;";
        // Zero or negative durations render a blank cell instead of a time.
        if (durata>0)
            out = dtl.getHMSduration(durata);

        return "  <td class='stData' style='width: "+sizeStyle+";' align=right> "+out+" &nbsp; </td>\n";
    }

}
