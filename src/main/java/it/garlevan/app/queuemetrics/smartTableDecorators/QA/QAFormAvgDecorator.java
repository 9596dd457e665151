/*
 * Renders a numeric average cell with two decimals in the decoder's locale. It also adds a qmvalue
 * attribute holding the value times 100. A cell holding "-" renders as an empty cell, and
 * markInGray() turns the text gray.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class QAFormAvgDecorator extends InternationalizedDecor {
	
	private boolean markInGray=false;
	
	/**
	 * Set the mark-in-gray flag
	 * @return the cell with the flag set
	 */
	public QAFormAvgDecorator markInGray() {
	    this.markInGray = true;
	    return this;
	}

	/**
	 * decorate the cell
	 */
	public String decorate(LTable oTab, int pRow, int pCol, String width)
			throws TechException {

		String value = oTab.getS(pRow, pCol);
		String a = "";
		String qmval = "";
		if (value.compareTo("-")!=0)
		{
			float f = U.cfloat(oTab.getS(pRow, pCol));
			a = FA.formattaNumeroInternazionale(f, 2, oLDec.getLocale());
			// The cast truncates: 3.456 gives 345.6, written as 345; negative values truncate
			// toward zero.
			qmval="qmvalue='"+(int)(f*100)+"'";
		}
		
		return " <td class='stData' "+qmval+" style='width: " + width + ";" + (markInGray ? " color:gray;" : "")+ "'>" + a + "</td>\n";

	}

}
