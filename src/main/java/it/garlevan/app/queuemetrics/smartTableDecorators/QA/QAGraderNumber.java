/*
 * Renders a right-aligned cell that shows either the achieved value or the target, each read from
 * a configured column. The cell turns red when the achieved value is below the target. isVal(),
 * isTarget() and isPerc() are chained before decorate(); the col argument passed to decorate() is
 * ignored. Values appear as integers unless float handling is on, then with one decimal in the
 * locale. Zero or negative values show as a blank.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Locale;

/**
 * This decorator takes 2 columns, one containing the actual data and
 * the other containing the target value, and decides to mark it red
 * or not based on that target value
 *
 */
public class QAGraderNumber extends InternationalizedDecor {

	boolean handleFloatNumbers = false;
	boolean boShowPercentage = false;
	boolean boConsuntivo = true;
	int colConsuntivo = 0;
	int colTarget = 0;
	Locale locale = null;
	
	/**
	 * With this constructor, locale stays null, but float formatting is off, so mkNum(float) is
	 * never used and the locale is not needed.
	 */
	public QAGraderNumber() {
		handleFloatNumbers = false;
		boShowPercentage = false;
	}
	
	public QAGraderNumber(boolean handleFloatNumbers, Locale locale) {
		boShowPercentage = false;
		this.handleFloatNumbers = handleFloatNumbers;
		this.locale = locale;
	}
	
	
	
	
	/**
	 * isVal() and isTarget() store the same two columns; they differ only in which column is
	 * displayed.
	 */
	public QAGraderNumber isVal(int colVal, int colTarget) {
		setColumns(colVal, colTarget);
		this.boConsuntivo = true;
		return this;
	}
	
	public QAGraderNumber isTarget(int colVal, int colTarget) {
		setColumns(colVal, colTarget);
		this.boConsuntivo = false;
		return this;
	}
	
	public QAGraderNumber isPerc() {
		this.boShowPercentage = true;
		return this;
	}
	
	
	private void setColumns(int colVal, int colTarget) {
		this.colConsuntivo = colVal;
		this.colTarget = colTarget;
	}
	
	public String decorate(LTable table, int row, int col, String width)
			throws TechException {

		float fTarget = U.cfloat(table.getS(row, colTarget));
		float fConsuntivo = U.cfloat(table.getS(row, colConsuntivo));
		int mark = 0;
		String bHTML = "";
		String value="";

		// Scegliamo cosa mostrare
		if (boConsuntivo) {
			if (handleFloatNumbers) {
				value=mkNum(fConsuntivo);	
			} else {
				// The cast truncates, so 7.9 is shown as 7.
				value=mkNum((int)fConsuntivo);
			}
		} else {
			if (handleFloatNumbers) {
				value=mkNum(fTarget);
			} else {
				value=mkNum((int)fTarget);
			}
		}
	
		
		// Calcoliamo se e' tutto OK
		if (fConsuntivo < fTarget)
			mark = 1;

		
		// The red mark compares the raw floats, not the shown integers. With an achieved value of
		// 7.5 and a target of 7.6, both cells show 7 yet are still red.
		return "  <td class='stData'  style='text-align:right;" 
				+ ((mark != 0) ? " color:red; " : "") 
				+ " width: " 
				+ width + ";'>" 
				+ value
				+ "</td>\n";
	
	
	}
	
	
	private String mkNum(int n) {
		String s = "&nbsp;";
		
		// Only positive values print; 0 and negatives give &nbsp;, with no percent sign.
		if (n > .0) {
			s = "" + n;
			if (boShowPercentage)
				s += " %";
		}
		return s;
	}
	
	private String mkNum(float f) {
		
		String s = "&nbsp;";
		
		if (f > 0) {
			// Formats with one decimal using the locale field, which may be null if the no-arg
			// constructor was used.
			s = FA.formattaNumeroInternazionale(f, 1, locale);
			
			if (boShowPercentage)
				s += " %";
		}
		return s;
	}
	
	
}
