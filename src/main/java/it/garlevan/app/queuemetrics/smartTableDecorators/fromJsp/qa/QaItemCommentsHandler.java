package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * This col decor draws the "add comment" icon and 
 * activate tpopup for adding comments.
 * A hidden "information" icon is also drawn, to be shown
 * in place of the default one when a comment already exists.
 *
 */
public class QaItemCommentsHandler implements TpfCellDecoratorInterface
{
 private LDecoder oDec;

 public QaItemCommentsHandler(LDecoder _oDec)
 {
  oDec = _oDec;
 }
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  String retVal    = "";
  
  String itemCode  = l.getS(row,column);

  // if the item code is empty return an empty col.s
  if( itemCode.length()==0)
  {
	retVal= "<td class=\"stData\"></td>";
  }
  else
  {
	  // The ids are built from the item code so scripts can reach one row's icons. The information
	  // icon starts hidden and the pencil visible; the page swaps them once a comment exists.
	  retVal = "<td class=\"stData\"> <div "+
		  	   "class='qm-pointer' " +
			   "id=\"QAE_div_comments_"+Tag.safeHtmlParameterContent(itemCode)+"\"" +
			   " onClick=\"javascript:openCommentDialog("+Tag.safeJSParm(itemCode)+")\" " +
			   "title=\"" + oDec.k("qa_itemcomment_title") + "\">"+
			   "<img id=\"QAE_icon_comments_"+Tag.safeHtmlParameterContent(itemCode)+"\"" +
			   " src=\"../img/icons_silk/information.png\" style=\"display: none;\"/>"+
			   "<img id=\"QAE_icon_addcomments_"+Tag.safeHtmlParameterContent(itemCode)+"\"" +
			   " src=\"../img/icons_silk/pencil.png\" style=\"display: block;\"/>"+
			   "</div></td>";
  }
	  
  return retVal;
 }
}
