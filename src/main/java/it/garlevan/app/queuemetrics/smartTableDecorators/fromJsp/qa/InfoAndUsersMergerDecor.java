/*
 * Renders a cell that shows the row's info-column text when that text is non-empty. Otherwise it
 * falls back to grey, indented text looked up in the users table given at construction, using the
 * value in the users column. Only that fallback path touches ltUsers.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class InfoAndUsersMergerDecor implements TpfCellDecoratorInterface
{
 int infoColumn  = 0;
 int usersColumn = 0;
 LTable ltUsers  = new LTable();

 
 public InfoAndUsersMergerDecor(int infoColumn, int usersColumn, LTable ltUsers)
 {
  this.infoColumn  = infoColumn;
  this.usersColumn = usersColumn;
  this.ltUsers     = ltUsers;
 }
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  String errString = "";
  String errUsers  = "";
  String errMgs    = "";
  String val       = l.getS(row,infoColumn);
  String retVal        = "";

  // Get error information
  if(val.length()!=0)
  {
     retVal = "<td class='stData' style='width: "+width+";'> "+Tag.safeHtml(val)+"</td>\n";
  }
  else
  {
      // Get error messages
      errMgs = l.getS(row,usersColumn);

      // Get User Names
      errUsers = FA.decodificaDaLTable(errMgs, ltUsers, 0,1,true);

      // Generate string
      errString = FA.decodificaDaLTable(errMgs, ltUsers, 0,2,false);
      
      // Both lookups use FA.decodificaDaLTable with column 0 of ltUsers as the key. The text from
      // column 2 wins when it is non-empty; otherwise the column 1 result is shown, with the same
      // grey styling and three leading spaces.
      if(errString.length()!=0)
      {
          retVal =  "  <td class='stData' style='width: "+width+"; color: gray;'>&nbsp;&nbsp;&nbsp;"+Tag.safeHtml(errString)+" </td>\n";
      }
      else
      {
          // Set user as error string
          retVal =  "  <td class='stData' style='width: "+width+"; color: gray;'>&nbsp;&nbsp;&nbsp;"+Tag.safeHtml(errUsers)+"</td>\n";
      }
  }
  
  return retVal;
 }

}
