/*
 * Renders a cell's text HTML-escaped inside a cell that is both left-aligned and top-aligned, so
 * multi-line content starts at the top of its row.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class TopAlignDecor implements TpfCellDecoratorInterface {

  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

  public TopAlignDecor() 
  {}

  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    // Width is inserted into the style attribute as given, so the caller must supply a CSS length
    // such as 120px.
    return "  <td class='stData' style='width: "+width+"; text-align: left; vertical-align: top;'>"+Str.safeHtml(lt.getS(rowN, colN))+"</td>\n";
  }

}
