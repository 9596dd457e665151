/*
 * Renders an icon for an export format. XLS or PDF, compared ignoring case, selects a spreadsheet
 * or a document icon whose title is localized text from the decoder. Any other value leaves the
 * cell empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class ExportTypeIconDecor implements TpfCellDecoratorInterface {

    private HtmlGenerator obH = null;
    private LDecoder oDec = null;

    public ExportTypeIconDecor(HtmlGenerator obH, LDecoder oDec) {
        this.obH = obH;
        this.oDec  = oDec;
    }

    public String decorate(LTable oRT,
                int iRow,
                int iCol,
                String stWidth)throws TechException {

    	String type = oRT.getS(iRow, iCol);
		String icon="";	
		
		// A compareToIgnoreCase result of 0 means the strings match ignoring case, so xls and Xls
		// also select the spreadsheet icon.
		if(type.compareToIgnoreCase("XLS")==0)
			
			icon = "<span garlevan-icon='file-excel' width=16 height=16 title='"+oDec.k("reports_export_mode_excel")+"'/>";		
		else if(type.compareToIgnoreCase("PDF")==0)
			icon = "<span garlevan-icon='file-acrobat' width=16 height=16 title='"+oDec.k("reports_export_mode_pdf")+"'/>";		
		
        String  td  = "  <td class='stData' style='width: " + stWidth + ";'>" + icon + "</td>\n";
        return td;
    }
}
