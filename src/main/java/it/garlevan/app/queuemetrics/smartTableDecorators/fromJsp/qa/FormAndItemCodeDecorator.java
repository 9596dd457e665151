/*
 * Renders a cell that joins a form name with the item code held in the decorated column. The form
 * name is looked up through FA.decodificaNomeForm, using the row's form-id column and the forms
 * table given at construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * This class use the form id to get the form's name and show it wit the item code.
 */
public class FormAndItemCodeDecorator implements TpfCellDecoratorInterface
{
 private int formIdColumn;
 private LTable ltForms;
 
 public FormAndItemCodeDecorator(int _formIdColumn, LTable l)
 {
  formIdColumn = _formIdColumn;
  ltForms      = l;
 }
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  String finalRes       = "";
  String itemCode       = l.getS(row,column);
  String formIdColValue = l.getS(row, formIdColumn);
  String formName       = FA.decodificaNomeForm(formIdColValue,ltForms);
  
  // With an item code, the form name is shown above it on a second line. With no item code, only
  // the form name is shown, and if both are empty the cell is blank; both parts are HTML-escaped.
  if (!itemCode.isEmpty())
  {
      finalRes=Tag.safeHtml(formName)+"<br>"+Tag.safeHtml(itemCode);
  }
  else if(!formName.isEmpty())
  {
      finalRes=Tag.safeHtml(formName);
  }
  
  return " <td class='stData' style='width: "+width+";'>"+finalRes+"</td>\n";
 }
}
