/*
 * Replaces a queue code in a cell with its display name from the map given at construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Map;

// ---------------------------------------------------------------------------
// nomeCodaDecor 
//      interpreta il nome della coda (es. solution123) e lo reinterpreta
//      usando un oggetto dato 
// ---------------------------------------------------------------------------
public class nomeCodaDecor implements TpfCellDecoratorInterface {

    /**
     * Keyed by the raw cell text and matched exactly, so case must agree.
     */
    Map<String,String> hmD=null;

    public nomeCodaDecor(Map<String,String> hmD) {
        this.hmD=hmD;
    }

    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
    	String val = lt.getS(r, c);
        
        // Codes not in the map are shown as they are; mapped and raw values alike are HTML-escaped
        // before being written.
        if (hmD.containsKey(val)) 
            val = hmD.get(val);

        return (Str.str("  <td class='stData' style='width: ",larg,";'> ",Tag.safeHtml(val)," </td>\n"));
    }

}
