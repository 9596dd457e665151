/*
 * Renders one right-aligned HTML cell with the per-hour rate of colA over colB seconds of the same
 * row, formatted by a rapportoDecor view mode. Only MODO_SEC, MODO_PERC_1 and MODO_NUM produce a
 * value; any other mode, or a colB that is not positive, leaves "-".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Prints a per-hour rate. Starting from two columns (colB in seconds),
 * formats it using options like MODO_PERC_1 or MODO_NUM
 */
public class rapportoPerHourDecor extends InternationalizedDecor {

	int colA = 0;
	int colB = 0;
	int viewMode = 0;

	public rapportoPerHourDecor(int colA, int colB, int viewMode) {
		this.colA = colA;
		this.colB = colB;
		this.viewMode = viewMode;
	}

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {

		int a = U.cint(dati.getS(row, colA));
		int b = U.cint(dati.getS(row, colB));
		String out = "-";

		if (b > 0) {
			// colB seconds become hours before dividing: 10 events over 1800 seconds is 10 / 0.5 =
			// 20 per hour.
			float c = a / (b / (60 * 60.0F));
			if (viewMode == rapportoDecor.MODO_SEC) {
				out = dtl.getHMSduration((int) c);
			} else if (viewMode == rapportoDecor.MODO_PERC_1) {
				out = dtl.getNumber(c * 100) + "%";
			} else if (viewMode == rapportoDecor.MODO_NUM) {
				out = dtl.getNumber(c);
			}
		}

		return (" <td class='stData' style='width: " + width
				+ "; text-align: right;'>" + out + "</td>\n");
	}
}
