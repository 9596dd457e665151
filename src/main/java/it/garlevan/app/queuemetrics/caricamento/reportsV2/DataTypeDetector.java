/*
 * Guesses a display content type for a text value. Null is TEXT and a numeric string is NUMBER. A
 * string with a colon that parses as a time is HMS_DURATION, and a string with a percent sign that
 * is numeric once the sign is removed is PERCENTAGE. The number test runs before the colon and
 * percent tests, and anything else is TEXT.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.presentation.html.st.Cell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Utility to parse a string and return its type
 */
public class DataTypeDetector {

	private static Pattern numericPattern = Pattern.compile("-?\\d+(\\.\\d+)?");

	public static Cell.Contents detectDataType(String str) {

		if (str == null) {
			return Cell.Contents.TEXT;
		}

		if (isNumber(str)) {
			return Cell.Contents.NUMBER;
		}

		// A colon that does not form a valid time gives TEXT at once, without trying the percent
		// rule.
		if (str.contains(":")) {
			if (isTimeString(str)) {
				return Cell.Contents.HMS_DURATION;

			}
			return Cell.Contents.TEXT;
		}
		if (str.contains("%")) {
			if (isNumber(str.replaceAll("%", ""))) {
				return Cell.Contents.PERCENTAGE;
			}
			return Cell.Contents.TEXT;
		}

		return Cell.Contents.TEXT;

	}

	private static boolean isNumber(String strNum) {
		if (strNum == null) {
			return false;
		}
		// replace the dots and commas as separator
		strNum = strNum.replaceAll(",", "");
		strNum = strNum.replaceAll("\\.", "");

		// After stripping, "1,234.5" becomes "12345" and matches, while a lone "-" or "1e5" does
		// not.
		return numericPattern.matcher(strNum).matches();
	}

	/**
	 * A string is a time if any of the formats parses it and its colon-split parts pass
	 * convertTimeToDouble. That method allows at most three parts and rejects minutes or seconds
	 * above 59, so a string a format accepts can still be rejected there.
	 */
	private static boolean isTimeString(String str) {
		String[] supportedFormats = { "HH:mm:ss", "H:mm:ss", "mm:ss", "m:ss" };
		for (String formatString : supportedFormats) {
			try {
				new SimpleDateFormat(formatString).parse(str);
				convertTimeToDouble(str);
				return true;
			}
			// IllegalArgument is thrown if we try to convert a string
			// to double
			catch (ParseException | IllegalArgumentException e) {
			}
		}

		return false;
	}

	private static double convertTimeToDouble(String hrdsTimeString) throws IllegalArgumentException {
		String[] timeString = hrdsTimeString.split("\\:");
		double h = 0, m = 0, s = 0;

		if (timeString.length == 1) {
			s = Double.valueOf(timeString[0]);
		} else if (timeString.length == 2) {
			m = Double.valueOf(timeString[0]);
			s = Double.valueOf(timeString[1]);
		} else if (timeString.length == 3) {
			h = Double.valueOf(timeString[0]);
			m = Double.valueOf(timeString[1]);
			s = Double.valueOf(timeString[2]);
		} else {
			throw new IllegalArgumentException();
		}

		if ((m > 59) || (s > 59)) {
			throw new IllegalArgumentException();
		}

		return h * 360 + m * 60 + s;
	}
}
