/*
 * Renders a centred cell that shows a lightning icon when the cell's integer value is non-zero and
 * is empty otherwise, so any non-zero value, negatives included, marks the row.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class FlunkedDecor implements TpfCellDecoratorInterface
{
 
 public FlunkedDecor()
 {
 }
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  int val = l.getI(row,column);

  String toShow = "";
  
  if(val!=0)
  {
   toShow="<img src='../img/icons_silk/lightning.png' width=16 height=16>";
  }
  else
  {
   toShow="";
  }
  
  return "  <td class='stData' style='width: "+width+"; text-align: center;'>"+toShow+"</td>\n";
 }
}
