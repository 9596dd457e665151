/*
 * Replaces a queue code in a cell with its name from a queue list table.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

// ---------------------------------------------------------------------------
// queueNameDecor 
//      interpreta il nome della coda (es. solution123) e lo reinterpreta
//      usando un lista di code
// ---------------------------------------------------------------------------


public class queueNameDecor implements TpfCellDecoratorInterface {

    LTable ltQueueList = null;
    

    public queueNameDecor(LTable ltQueueList) {
        this.ltQueueList=ltQueueList;
    }

    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
        String val = lt.getS(r, c);

        // Matches column 1 of the list case-insensitively and takes column 0 of the first match;
        // codes not found are shown unchanged.
        for (int x=0; x<ltQueueList.numRows(); x++) {
            if (val.equalsIgnoreCase(ltQueueList.getS(x, 1))) {
                val = ltQueueList.getS(x,0);
                break;
            }
        }

        // Escaped with Str.safeHtml whether the value was replaced or not.
        return Str.str("  <td class='stData' style='width: ",larg,";'> ", Str.safeHtml(val)," </td>\n");
    }

}
