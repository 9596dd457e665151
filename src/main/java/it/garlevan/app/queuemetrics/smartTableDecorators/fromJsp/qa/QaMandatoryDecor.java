/*
 * Renders a form item's mandatory cell. A row with an empty item code, or any row outside input
 * mode, gets a blank cell. In input mode, a checkbox with id and name QAE_item_mdty_ plus the item
 * code is drawn. It is ticked when the decorated column is non-zero, and clicking it calls the
 * page's recount script.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class QaMandatoryDecor implements TpfCellDecoratorInterface
{
	private HtmlGenerator oH            = null;
	private boolean isInputMode         = false;
	private int itemCodeCol             = 0;
	private int itemMandatoryCol        = 0;

	/**
	 * QaMandatoryDecor constructor.
	 * 
	 * @param _oH
	 * @param _isInputMode
	 * @param _itemCodeCol
	 * @param _itemMandatoryCol
	 */
	public QaMandatoryDecor(HtmlGenerator _oH, boolean _isInputMode, int _itemCodeCol, int _itemMandatoryCol)
	{
		oH                = _oH;
		isInputMode       = _isInputMode;
		itemCodeCol       = _itemCodeCol;
		itemMandatoryCol  = _itemMandatoryCol;
	}

	public String decorate(LTable l,int row,int column,String width) throws TechException
	{
		String ret              = "&nbsp;";
		String itemCode         = l.getS(row,itemCodeCol);
		int formItemsMandatory  = 0;
		
		if (itemCode.length() == 0)
		{
			ret   = "<td class='stData' style='width: " + width + ";'>" + ret + "</td>\n";
		}
		else if(isInputMode)
		{
			
			// Any non-zero value in itemMandatoryCol counts as mandatory. Such an item gets no
			// checkbox and keeps the blank cell, so only optional items can be toggled. For
			// example, a value of 3 in that column gives a blank cell whatever the decorated
			// column holds.
			formItemsMandatory  = l.getI(row, itemMandatoryCol) != 0 ? 1 : 0;
			String itemMdty = (l.getI(row, column) != 0) ? " checked " : "";
			
			if( formItemsMandatory == 0)
			{
				// draw the checkbox
				ret        = "<input id=\"QAE_item_mdty_" + Tag.safeHtmlParameterContent(itemCode) + "\" name=\"QAE_item_mdty_"+ Tag.safeHtmlParameterContent(itemCode) +"\"" + 
					         " type=\"checkbox\" "+itemMdty+" onclick=\"javascript:recount()\" />";	
			}
			
			ret = "<td class='stData' style='width: " + width + ";'>" + ret + "</td>\n";
		}
		else
		{
			ret = "<td class='stData' style='width: " + width + ";'>" + ret + "</td>\n";
		}

		return ret;
	}
}
