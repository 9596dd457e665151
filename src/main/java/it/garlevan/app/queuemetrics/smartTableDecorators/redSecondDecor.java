/*
 * Renders a duration in seconds, read from the cell's own column, as a right-aligned cell wrapped
 * in red font markup. Optional settings are chained on the instance. tillNow treats the value as a
 * Unix timestamp in seconds and shows the time elapsed since then. markZeroValuesWith swaps a zero
 * result for a black placeholder, and setInvalidValue swaps one given value for another
 * placeholder.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class redSecondDecor extends InternationalizedDecor {

	private String zeroPlaceholder = "";
	private String invalidPlaceholder = "";
	private boolean invalidValueSet = false;
	private boolean sinceNow = false;
	private int invalidValue = -1;

	/**
	 *
	 * Stampo il valore, formattato, oppure la stringa
	 */
	public redSecondDecor markZeroValuesWith(String zval) {
		// The placeholder is wrapped here, so its black font is nested inside the red one. An
		// empty zval still yields non-empty markup, so calling this always turns on the zero
		// replacement.
		this.zeroPlaceholder = "<font color='black'>" + zval + "</font>";
		return this;
	}

	/**
	 *
	 * Stampo la stringa anziche il valore di tempo quando riceve invalidValue
	 */
	public redSecondDecor setInvalidValue(int invalidValue,
			String invalidPlaceholder) {
		this.invalidValue = invalidValue;
		this.invalidValueSet = true;
		this.invalidPlaceholder = invalidPlaceholder;
		return this;
	}

	/**
	 * Consideriamo la data inserita come data iniziale, effettuiamo difference
	 * tra questa e l'orario corrente
	 */
	public redSecondDecor tillNow() {
		this.sinceNow = true;
		return this;
	}

	/** Decorates */
	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		int sec = dati.getI(row, col);
		// Zero is left as it is; any other value becomes now minus the stored timestamp, e.g. now
		// 1000 and stored 940 give 60. A timestamp in the future is clamped to 0.
		if (sinceNow && sec != 0) {
			sec = (int) (((new Date().getTime()) / 1000) - sec);
			if (sec < 0) {
				sec = 0;
			}
		}
		String sec_formatted = dtl.getHMSduration(sec);
		if ((zeroPlaceholder.length() != 0) && (sec == 0)) {
			sec_formatted = zeroPlaceholder;
		}
		// This check runs last, so when invalidValue is 0 the invalid placeholder wins over the
		// zero placeholder. It compares the value after the tillNow conversion.
		if (invalidValueSet && sec == invalidValue) {
			sec_formatted = invalidPlaceholder;
		}

		return ("  <td class='stData' style='width: " + width +
			";' align=right> <font color = 'red'> " + sec_formatted + " &nbsp; </red> </td>\n");
	}
}
