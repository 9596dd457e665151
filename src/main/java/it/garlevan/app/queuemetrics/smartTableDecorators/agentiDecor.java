/*
 * Renders an agent cell as a table cell holding the text that FA.decodificaAgenteWithIcon builds
 * from the cell value and the agent table given at construction, optionally wrapped in a link that
 * calls agentTimeline for that agent.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

// ------------------------------------------------------------------------------
// agentiDecor converte un campo agente in un buffo col nome del agente e icona
// ------------------------------------------------------------------------------
public class agentiDecor implements TpfCellDecoratorInterface{
    final LTable ltAg;
    /**
     * Off by default; withLink() turns it on for the whole instance, so every later decorate call
     * on it produces links.
     */
    boolean boLink = false;
    public agentiDecor(LTable ltAg) {
        this.ltAg=ltAg;
    }

    public String decorate(LTable lt, int r, int c, String sizeStyle) throws TechException {
    	String agente = lt.getS(r,c);
    	String dec = FA.decodificaAgenteWithIcon(agente, ltAg);
    	// Values starting with "** " are left unlinked; the raw agent code is escaped separately
    	// for the JavaScript argument and for the data-ac attribute.
    	if (boLink && !agente.startsWith("** ")) 
    		dec = Str.str("<a class=\"qm-openpopup L-pointer\" href=\"javascript:agentTimeline('",Tag.safeJSParmContent(agente),"')\" data-ac=\"", Tag.safeHtmlParameterContent(agente), "\">",
    				dec, "</a>");
        return Str.str("  <td class='stData' style='width: ",sizeStyle,";'> ",dec," </td>");
    }
    public agentiDecor withLink() {
    	this.boLink = true;
    	return this;
    }
    
	

}
