/*
 * Renders a search-icon link that opens the KO detail popup for the row.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

// ---------------------------------------------------------------------------
// link che apre il popup di dettaglio KO per l'indice di riga nella tabella
// ---------------------------------------------------------------------------

public class popupKoRowDetailDecor  implements TpfCellDecoratorInterface {


    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
    	// The cell value is ignored; only the row index r is passed to openPopUpKo, so it refers
    	// to the row's position in the table being rendered.
    	String link = "<A HREF=\"javascript:openPopUpKo("+r+");\" garlevan-icon=\"search\"> </a> ";
    	
        return "  <td class='stData' style='width: "+larg+";'>"+link+"</td>\n";

    }

}
