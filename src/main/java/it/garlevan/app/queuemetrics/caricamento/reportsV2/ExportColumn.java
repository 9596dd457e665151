/*
 * Holds one report column for export: a title, the row values as display strings, and content
 * type, alignment and typography for both the body and the recap cell, plus a position and a
 * hidden flag. buildFromJsTableColumnInfo fills it from a table column, turning each raw value
 * into display text by content type. It uses the given LDecoder for localized labels and date
 * formats. isColumnValid then decides whether the exporter keeps the column.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import ch.garlevan.app.queuemetrics.svc.reports.GetDataBlocks;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.st.Cell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a column to be exported on the export report
 * 
 */
public class ExportColumn {

	private static final Logger logger = LoggerFactory.getLogger(GetDataBlocks.class);

	String title;
	/**
	 * setValues stores the given list itself and getValues returns it, so callers change the
	 * column through that list.
	 */
	ArrayList<String> values;

	Cell.Contents type = Cell.Contents.TEXT;
	ColumnAlignment alignment = ColumnAlignment.LEFT;
	ColumnTypography typography = ColumnTypography.NORMAL;

	/**
	 * The recap settings are kept apart from the body settings, and buildFromJsTableColumnInfo
	 * leaves them at these defaults.
	 */
	String recapValue = "";
	Cell.Contents recapType = Cell.Contents.TEXT;
	ColumnAlignment recapAlignment = ColumnAlignment.LEFT;
	ColumnTypography recapTypography = ColumnTypography.NORMAL;

	/**
	 * Used to re-build the column sequence. By default it starts in 0, and it is set from the column info when the column is built.
	 */
	int position = 0;

	boolean isHidden = false;

	public ExportColumn() {
		values = new ArrayList<>();
	}

	/**
	 * Calls equals on title, so a title must have been set first through setTitle or
	 * buildFromJsTableColumnInfo.
	 */
	public String getTitle() {
		
		// Spacer titles "&nbsp;" are exported as empty.
		if (title.equals("&nbsp;")) {
			return "";
		}
		else {
			return title;
		}
		
	
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public void addValue(String val) {
		this.values.add(val);
	}

	public Cell.Contents getType() {
		return type;
	}

	public void setType(Cell.Contents type) {
		this.type = type;
	}

	public ColumnAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(ColumnAlignment alignment) {
		this.alignment = alignment;
	}

	public ColumnTypography getTypography() {
		return typography;
	}

	public void setTypography(ColumnTypography typography) {
		this.typography = typography;
	}

	public String getRecapValue() {
		return recapValue;
	}

	public void setRecapValue(String recapValue) {
		this.recapValue = recapValue;
	}

	public Cell.Contents getRecapType() {
		return recapType;
	}

	public void setRecapType(Cell.Contents recapType) {
		this.recapType = recapType;
	}

	public ColumnAlignment getRecapAlignment() {
		return recapAlignment;
	}

	public void setRecapAlignment(ColumnAlignment recapAlignment) {
		this.recapAlignment = recapAlignment;
	}

	public ColumnTypography getRecapTypography() {
		return recapTypography;
	}

	public void setRecapTypography(ColumnTypography recapTypography) {
		this.recapTypography = recapTypography;
	}

	// Used to position columns
	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
	

	

	// If this returns FALSE, we just ignore the column
	protected boolean isColumnValid() {
		// Hidden columns are always dropped. A blank or "&nbsp;" title keeps the column only if
		// some value has real content. A "..." title drops the column.
		if (isHidden) {
			return false;
		} else {

			// Special case, we have an hidden/blank/spacer column
			String sT = title.trim();
			// The title and each value are trimmed and compared without regard to case, so "
			// &NBSP; " counts as blank. A blank-titled column with no values at all is dropped.
			if (sT.length() == 0 || sT.equalsIgnoreCase("&nbsp;")) {
				boolean isEmpty = true;

				for (String val : values) {
					String sV = val.trim();
					if (sV.length() != 0 && !sV.equalsIgnoreCase("&nbsp;")) {
						isEmpty = false;
						break;
					}
				}

				if (isEmpty) {
					return false;
				} else {
					return true;
				}
			}

			// Special column with the "..." content: skip it too !
			if (sT.compareTo("...") == 0) {
				return false;
			}

			return true;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(title + " (hidden:" + isHidden + "):\n");
		for (String val : values) {
			sb.append(Str.str(val));
			sb.append(Str.str("|"));
		}
		return sb.toString();
	}

	// --------------------------------------------------------------------
	// Advanced static helpers
	// --------------------------------------------------------------------
	/**
	 * Builds a column from a JsTableColumnInfo, converting each value according to the column content type.
	 */
	public static ExportColumn buildFromJsTableColumnInfo(final JsTable.JsTableColumnInfo inputsCI, final List<String> columnValues, final LDecoder ldec) {
		final ExportColumn res = new ExportColumn();
		res.title = inputsCI.ttl;
		res.type = inputsCI.cont;
		// The alignment is matched by name, so the column info's alignment must print exactly as
		// LEFT, CENTER or RIGHT, or valueOf throws IllegalArgumentException.
		res.alignment = ColumnAlignment.valueOf(inputsCI.alig.toString());
		
		// Each raw value is converted by the column's content type. Numbers and floats are
		// formatted by DateTimeLocalizer, and percentages arrive as fractions that are multiplied
		// by 100 before "%" is appended, so 0.25 is formatted as 25. Day and month numbers become
		// localized names, dates are reformatted with localized format keys, duration seconds
		// become h:mm:ss, and other types pass unchanged.
		res.values = (ArrayList<String>) columnValues.stream().map(v -> {
			DateTimeLocalizer dtl = new DateTimeLocalizer(ldec);
			switch (inputsCI.cont) {
			case HTML_TD:
				String strippedHTML = Esc.stripHTMLTags(v);
				return strippedHTML;
			case TEXT:
				return v;
			case LOCALIZED_TEXT:
				String localizedText = ldec.k(v);
				return localizedText;
			case NUMBER:
				return dtl.getNumber(U.cint(v));
			case FLOAT:
				return dtl.getNumber(U.cfloat(v));
			case PERCENTAGE:
				return dtl.getNumber(U.cfloat(v) * 100f) + "%";
			case DAY_OF_WEEK:
				String dayNumber = "??(DAY_OF_WEEK)unknown";
				return ExportColumn.getDayOfTheWeek(U.cint(v), ldec);
			case MONTH_IN_YEAR:
				String monthNumber = "??(MONTH_IN_YEAR)unknown";
				monthNumber = ExportColumn.getMonth(U.cint(v), ldec);
				return monthNumber;
			// Complete and normal dates share the same localized format key.
			case DATE_COMPLETE:
			case DATE_NORMAL:
				return date2String(v, ldec.k("dateformat_complete"));
			case DATE_SHORT:
				return date2String(v, ldec.k("dateformat_completeshort"));
			case DATE_TIME:
				return date2String(v, ldec.k("dateformat_time"));
			case DATE_TIME_SHORT:
				return date2String(v, ldec.k("dateformat_timeshort"));
			case HMS_DURATION:
				v = ExportColumn.sec2Hms(U.cint(v));
				return v;
			default:
				return v;
			}
		}).collect(Collectors.toList());
		
		res.position = inputsCI.pos;
		return res;
	}
	
	
	/**
	 * Input must match yyyy-MM-dd'T'HH:mm:ss. A value that fails to parse is logged and exported
	 * as an empty string, and the export carries on.
	 */
	private static String date2String(String v, String format) {
		SimpleDateFormat sdi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdo = new SimpleDateFormat(format);
		String date = "";
		try {
			date = sdo.format(sdi.parse(v));
		} catch (ParseException e) {
			logger.warn("Error parsing dateString: '{}' while exporting report. Not a valid Date.", v);
		}
		return date;
	}	

	/**
	 * For example, 3725 seconds gives 1:02:05.
	 */
	public static String sec2Hms(int seconds) {

		Duration d = Duration.ofSeconds(seconds);
		String str = formatDuration(d);
		return str;
	}

	/**
	 * Hours do not wrap at 24, and the sign applies to the whole value: 90061 seconds gives
	 * 25:01:01, and -75 gives -0:01:15.
	 */
	public static String formatDuration(Duration duration) {

		long seconds = duration.getSeconds();
		long absSeconds = Math.abs(seconds);
		String positive = String.format("%d:%02d:%02d", absSeconds / 3600, (absSeconds % 3600) / 60, absSeconds % 60);
		return seconds < 0 ? "-" + positive : positive;
	}

	/**
	 * day counts from 1 for Monday to 7 for Sunday, and any other value throws
	 * ArrayIndexOutOfBoundsException. Every call looks up all seven labels.
	 */
	public static String getDayOfTheWeek(int day, LDecoder ldec) {

		String[] daysOfTheWeek = {
				ldec.k("td_dm_monday"),
				ldec.k("td_dm_tuesday"),
				ldec.k("td_dm_wednesday"),
				ldec.k("td_dm_thursday"),
				ldec.k("td_dm_friday"),
				ldec.k("td_dm_saturday"),
				ldec.k("td_dm_sunday")
		};

		return daysOfTheWeek[day - 1];
	}

	/**
	 * month counts from 1 for January to 12 for December, and values outside that range throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMonth(int month, LDecoder ldec) {

		String[] months = {
				ldec.k("td_dm_january"),
				ldec.k("td_dm_february"),
				ldec.k("td_dm_march"),
				ldec.k("td_dm_april"),
				ldec.k("td_dm_may"),
				ldec.k("td_dm_june"),
				ldec.k("td_dm_july"),
				ldec.k("td_dm_august"),
				ldec.k("td_dm_september"),
				ldec.k("td_dm_october"),
				ldec.k("td_dm_november"),
				ldec.k("td_dm_december")
		};

		return months[month - 1];
	}
}
