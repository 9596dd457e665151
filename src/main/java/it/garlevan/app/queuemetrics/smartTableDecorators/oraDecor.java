/*
 * Renders an hour cell as its text followed by ":00", right-aligned in italics.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

// ---------------------------------------------------------------------------
// OraDecor 
//     Decorator: mostra l'ora seguita da ":00"
//    
//     Input
//      ora es. 9
//     Output                     
//      ora (String) es. "9:00"
// ---------------------------------------------------------------------------
public class oraDecor extends InternationalizedDecor {



    public oraDecor() {
        // Niente
     }

    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {


        // The cell text is not parsed: it is HTML-escaped and ":00" is appended as is, so 9 gives
        // "9:00" and an empty cell gives ":00".
        return "  <td class='stData' style='width: "+sizeStyle+";' align=right> <i>"+Tag.safeHtml(lt.getS(r,c))+":00</i> &nbsp;&nbsp; </td>\n";
    }

}
