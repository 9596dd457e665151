/*
 * Renders a title cell driven by fixed columns 0 and 1 of the row. When column 0 is non-empty, its
 * text is shown in bold instead of the decorated column. Otherwise the decorated column's text is
 * shown, and if column 1 is non-empty the cell gets the id QAE_div_text_ followed by column 1's
 * value.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class QaTitleDecor implements TpfCellDecoratorInterface
{
 public QaTitleDecor()
 {}
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  String divStrId = "";
  String retVal   = "";
	 
  String nomeCol=l.getS(row,column);
  String isBold=l.getS(row,0);
  String isTxt =l.getS(row,1);
  
  if(isBold.length()>0)
  {
   retVal = "<b>"+Tag.safeHtml(isBold)+"</b>";
  }
  else
  {
   retVal = Tag.safeHtml(nomeCol);
   if(isTxt.length()>0)
   {
    divStrId = "id='QAE_div_text_"+Tag.safeHtmlParameterContent(isTxt)+"'";
   }
  }
	  
  return "  <td class='stData' "+divStrId+" style='width: "+width+";'>"+retVal+"</td>\n";
 }
}
