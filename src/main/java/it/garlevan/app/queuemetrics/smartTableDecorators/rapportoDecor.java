/*
 * Renders one right-aligned HTML table cell holding the ratio of two columns of the same row,
 * using the column indices and view mode fixed at construction. MODO_PERCENTUALE divides the
 * values as floats, while every other mode reads them as ints and divides in float.
 * enableQMValAttribute returns the same instance, so it can be chained after the constructor to
 * add a qmvalue attribute to the cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Prints a number which is the ratio between two columns (ColA/ColB), or
 * ColA/(ColA+ColB) for MODO_PERC_A_AB, formatted depending on viewMode.
 * 
 * In order to help sortable tables, a qmvalue= attribute can be added; it is
 * filled for MODO_PERCENTUALE only.
 * 
 * qmValEnabled - enable the qmvalue attribute
 * 
 */
public class rapportoDecor extends InternationalizedDecor {

    /**
     * View modes compared against viewMode in decorate. A viewMode that matches none of them
     * leaves the cell as "-".
     */
    public static final int MODO_SEC = 0;
    public static final int MODO_PERC_1 = 1;
    public static final int MODO_NUM = 2;
    public static final int MODO_PERC_A_AB = 3;
    public static final int MODO_PERCENTUALE = 4;
    public static final int MODO_HMS = 5;
    int colA = 0;
    int colB = 0;
    int viewMode = 0;
    boolean qmValEnabled = false;

    public rapportoDecor(int colA, int colB, int viewMode) {
	this.colA = colA;
	this.colB = colB;
	this.viewMode = viewMode;
    }

    /**
     * Enables the qmValue= attribute
     */
    public rapportoDecor enableQMValAttribute() {
	this.qmValEnabled = true;
	return this;
    }

    @Override
    public String decorate(LTable dati, int row, int col, String width)
	    throws TechException {
	int a = 0;
	int b = 0;
	float c = 0;
	String out = "-";
	int qmVal = 0;

	// Percentage mode: 1 over 4 gives 0.25, shown as 25 formatted by dtl.getNumber followed by
	// "%", with qmVal 2500, an integer that keeps two decimals for sorting. A zero or negative
	// divisor leaves "-" and a qmVal of 0.
	if (viewMode == MODO_PERCENTUALE) {
	    float fa = U.cfloat(dati.getS(row, colA));
	    float fb = U.cfloat(dati.getS(row, colB));
	    if (fb > 0) {
		float perc = fa / fb;
		out = dtl.getNumber(perc * 100) + "%";
		qmVal = (int) (perc * 10000);
	    }
	} else {
	    a = U.cint(dati.getS(row, colA));
	    b = U.cint(dati.getS(row, colB));
	    // MODO_PERC_A_AB turns colB into the total A+B, so a=3 and b=1 give 3/4, shown as 75%.
	    if (viewMode == MODO_PERC_A_AB) {
		b = b + a;
	    }

	    if (b > 0) {
		// The cast comes before the division so the int operands are not truncated: 7/2 gives 3.5,
		// not 3. The duration modes then cut the result to whole seconds.
		c = (float) a / b;
		if (viewMode == MODO_SEC) {
		    out = dtl.getHMSduration((int) c);
		} else if (viewMode == MODO_PERC_1) {
		    out = dtl.getNumber(c * 100) + "%";
		} else if (viewMode == MODO_NUM) {
		    out = dtl.getNumber(c);
		} else if (viewMode == MODO_PERC_A_AB) {
		    out = dtl.getNumber(c * 100) + "%";
		} else if (viewMode == MODO_HMS) {
		    out = dtl.getHMSduration((int) c);
		}

	    }
	}

	String out_qm;
	// qmVal stays 0 in every mode except MODO_PERCENTUALE, so an enabled attribute reads
	// qmvalue='0' there.
	if (qmValEnabled == false) {
	    out_qm = "";
	} else {
	    out_qm = "qmvalue='" + qmVal + "'";
	}

	return (Str.str(" <td class='stData' ", out_qm, " style='width: ",
		width, "; text-align: right;'>", out, "</td>\n"));
    }
}
