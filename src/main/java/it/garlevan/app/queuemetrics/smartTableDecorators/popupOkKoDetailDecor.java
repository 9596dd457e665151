/*
 * Renders a search-icon link that opens a call timeline, naming the call by a code that UniqueFind
 * builds from the row. Which kind of row it reads (OK, KO or IVR) is fixed by the build method
 * used to create the decorator.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.callListen.UniqueFind;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

// ---------------------------------------------------------------------------
// OK / KO detail decorator
// link alla timeline della chiamata (OK, KO o IVR)
// ---------------------------------------------------------------------------
public class popupOkKoDetailDecor implements TpfCellDecoratorInterface {
	
	/**
	 * 1 is OK, 2 is KO, 3 is IVR, set only by the build methods; an instance made with the plain
	 * constructor keeps 0.
	 */
	int mode =0;
	
    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
    	String link;
    	String uniqueCode="?";
    	
    	// Mode 0 or any other value leaves the code as "?".
    	if (mode == 1)
	    	uniqueCode = UniqueFind.buildUniqueFindCodeForOK(lt,r);
    	else if (mode == 2)
	    	uniqueCode = UniqueFind.buildUniqueFindCodeForKO(lt,r);
    	else if (mode == 3)
	    	uniqueCode = UniqueFind.buildUniqueFindCodeForIVR(lt,r);
    	
    	// The code is escaped for a JavaScript string argument before being placed inside the
    	// single quotes.
    	link = "<A HREF=\"javascript:timeline('"+Tag.safeJSParmContent(uniqueCode)+"');\"   garlevan-icon=\"search\" ></a> ";
    	    	
        return "  <td class='stData' style='width: "+larg+";'>"+link+"</td>\n";

    }

    static public popupOkKoDetailDecor buildOK() {
    	popupOkKoDetailDecor rd = new popupOkKoDetailDecor();
    	rd.mode = 1;
    	return rd;
    }

    static public popupOkKoDetailDecor buildKO() {
    	popupOkKoDetailDecor rd = new popupOkKoDetailDecor();
    	rd.mode = 2;
    	return rd;
    }

    static public popupOkKoDetailDecor buildIVR() {
    	popupOkKoDetailDecor rd = new popupOkKoDetailDecor();
    	rd.mode = 3; 
    	return rd;
    }    

}
