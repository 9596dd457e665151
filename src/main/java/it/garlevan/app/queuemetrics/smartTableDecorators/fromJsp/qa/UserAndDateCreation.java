package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

 /**
 * This class renders a creation date together with its user.
 */
public class UserAndDateCreation implements TpfCellDecoratorInterface
{
  /**
   * The date is read from this column, while the user comes from the decorated column itself.
   */
  private int dateColumn = 0;

  /**
   * UserAndDateCreation constructor.
   */
  public UserAndDateCreation(int _dateColumn)
  {
   dateColumn  = _dateColumn;
  }

  /**
   * UserAndDateCreation DECORATOR.
   * 
   * Shows the date and, on the next line, the user.
   */
  public String decorate(LTable l,int row,int column,String width) throws TechException
  {
    // Neither value is checked, so an empty date or user still leaves the line break in place.
    String finalRes  = "";

    String date      = l.getS(row,dateColumn);
    String user      = l.getS(row, column);
    finalRes         = Tag.safeHtml(date)+"<br>"+Tag.safeHtml(user);

    return " <td class='stData' style='width: "+width+";'>"+finalRes+"</td>\n";
  }

}
