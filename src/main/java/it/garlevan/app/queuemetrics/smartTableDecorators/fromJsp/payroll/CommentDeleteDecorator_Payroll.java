/*
 * Renders one table cell holding a clickable delete icon that calls the page's deleteComment
 * script with the cell's value, escaped by Tag.safeJSParm, as its argument. The icon's tooltip
 * comes from the decoder under the key prl_delcomment.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class CommentDeleteDecorator_Payroll  implements TpfCellDecoratorInterface
{
 /**
  * Must be set to a non-null decoder, because decorate calls oDec.k for every cell it renders.
  */
 LDecoder oDec = null;
 public CommentDeleteDecorator_Payroll(LDecoder _oDec)
 { 
	oDec = _oDec;
 }
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
	return "  <td class='stData' " + "delCmtCell" + " style='width: "+width+";'>" +
	
			IconLib.clickIcon("deleteComment(" + Tag.safeJSParm(l.getS(row, column)) + ")","/img/icons_silk/delete.png",oDec.k("prl_delcomment"))
		+   
	"</td>\n";
 }
 
 
 
 
 
 
}
