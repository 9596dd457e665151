/*
 * Renders a table cell as a delete-comment link. The cell text is taken as a comment id, escaped
 * for use inside an HTML attribute, and placed in the data-commentid attribute of an anchor that
 * shows a trash icon.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class CommentDeleteDecorator implements TpfCellDecoratorInterface {
	private LDecoder oDec = null;

    public CommentDeleteDecorator(LDecoder oDec) {
		this.oDec  = oDec;
	}

	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		 String w = "<td class='stData' ";
       
        StringBuilder sb = new StringBuilder();
        String cmtId= oRT.getS(iRow, iCol);
          String delCmtCell = "delCmtCell";
          // The anchor has no text content; only its icon attribute makes it visible.
          sb.append("<a class='qm-qa-deletecomment' data-commentid='").append(Tag.safeHtmlParameterContent(cmtId)).append("' garlevan-icon='trash'></a>");
          
        return w + delCmtCell + " >"+sb.toString()+"</td>\n";
	}

}
