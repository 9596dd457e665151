package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Display an icon (with clickable link) to a QA form dataId
 * 
 *
 */
public class QAShowFormDataDecor extends InternationalizedDecor {

    /** 
     * decorate the cell
     */
	public String decorate(LTable oTab,int pRow,int pCol,String width) throws TechException {
		// Link al form QA
	    String jdbId = "QAENV_qaFormDataId="+Str.urlencode(oTab.getS(pRow,14));
	    // The form data id always comes from column 14, whatever column is being decorated. It is
	    // URL-encoded before being placed in the query string.
	    String bHTML = "<a href='javascript:openPopUpQaReact(\"./qm_qa_load.do?"+jdbId+"\");'>"
	        + "<span garlevan-icon='file-edit' title='QA'></span></a>";
	    return "  <td class='stData' style='width: "+width+";'>"+bHTML+ "</td>\n";
	}

	
}
