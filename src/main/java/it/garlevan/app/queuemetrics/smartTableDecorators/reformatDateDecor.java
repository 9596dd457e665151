/*
 * Renders a text cell with a date parsed from the cell's string using the formatoIn pattern, then
 * re-rendered according to formatoOut. Only D_SHORT (1) yields a formatted date; any other output
 * code prints "?".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/**
 * Prints a formatted date. In input, uses the "formatoIn" format. In output,
 * switch depending on "formatoOut"
 */
public class reformatDateDecor extends InternationalizedDecor {

	public static final int D_SHORT = 1;
	/**
	 * One year in milliseconds. Parsed dates earlier than one year after the epoch are printed as
	 * "-" instead of a date.
	 */
	long pastHorizon = 365l * 24 * 60 * 60 * 1000;
	int formatoOut = 0;
	String formatoIn = "";

	public reformatDateDecor(int formatoOut, String formatoIn) {
		this.formatoOut = formatoOut;
		this.formatoIn = formatoIn;
	}

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		String s = dati.getS(row, col);
		return ("  <td class='stData' style='width: " + width + ";'>"
				+ getDate(s) + "</td>\n");
	}

	private String getDate(String stringDate) {
		String blank = "";
		Date d = U.stringToDate(stringDate, formatoIn);
		// When U.stringToDate returns null the cell is left blank, rather than showing "-" or "?".
		if (d == null) {
			return blank;
		}
		if (d.getTime() < pastHorizon) {
			return "-";
		}
		String out = "?";
		switch (formatoOut) {
		case 1:
			out = dtl.getDateCompleteShort(d);
			break;

		default:
			break;
		}
		return out;
	}
}
