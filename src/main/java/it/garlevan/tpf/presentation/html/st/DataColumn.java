/*
 * A ColumnProcessor that copies one LTable value per row into a Cell, using the column's
 * configured contents, alignment, typography and alarm, plus the width from ColumnInfo. as() sets
 * a right alignment for numeric, float, date and duration contents. The chained setters then
 * override single fields and return the same instance. sortAs derives a sort code from contents
 * unless sortedAs has set an override.
 */
package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Simple {@link ColumnProcessor} that builds single-value {@link Cell} objects
 */
public class DataColumn implements ColumnProcessor {

    /**
     * Stored by init and returned by getLDecoder; decorate does not use it.
     */
    LDecoder oDec = null;

    Cell.Contents    contents   = Cell.Contents.TEXT;
    Cell.Alignment   alignment  = Cell.Alignment.LEFT;
    Cell.Typography  typography = Cell.Typography.NORMAL;
    Cell.Alarm       alarm      = Cell.Alarm.NONE;
    String           sortOverride = null;

    public void init(LDecoder oDec) {
        this.oDec = oDec;
    }

    public LDecoder getLDecoder() {
        return oDec;
    }

    @Override
    public String sortAs() {
        // Any non-null override wins, including an empty string.
        if (sortOverride != null) return sortOverride;
        switch (contents) {
            case NUMBER:
            case PERCENTAGE:
            case DATE_COMPLETE:
            case DATE_NORMAL:
            case DATE_SHORT:
            case DATE_TIME:
            case DATE_TIME_SHORT:
            case HMS_DURATION:
                return "!i";
            case TEXT:
                return "!si"; // Ignore case when sorting cartesian values (strings)
            case LOCALIZED_TEXT:
            case HTML_TD:
                return "T"; // We don't have a way to sort translated texts when they are localized.
            // FLOAT, DAY_OF_WEEK and MONTH_IN_YEAR reach this branch, so they get an empty code
            // even though as() right-aligns FLOAT.
            default:
                return "";
        }
    }

    //
    //  Factory methods
    //  The natural alignment of a value will be suggested (chained invocations can still override this strategy)
    //

    public static DataColumn as(Cell.Contents type) {
        DataColumn dc = new DataColumn();
        dc.contents(type);
        switch (type) {
            case NUMBER:
            case PERCENTAGE:
            case DATE_COMPLETE:
            case DATE_NORMAL:
            case DATE_SHORT:
            case DATE_TIME:
            case DATE_TIME_SHORT:
            case HMS_DURATION:
            case FLOAT:
                // For example, as(Contents.FLOAT) gives a right-aligned FLOAT column, while
                // as(Contents.TEXT) stays LEFT.
                dc.align(Cell.Alignment.RIGHT);
                break;
            default:
                // Keeps natural alignment (LEFT)
        }
        return dc;
    }

    public DataColumn contents(Cell.Contents contents) {
        this.contents = contents;
        return this;
    }

    public DataColumn align(Cell.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public DataColumn typography(Cell.Typography typography) {
        this.typography = typography;
        return this;
    }

    public DataColumn alarm(Cell.Alarm alarm) {
        this.alarm = alarm;
        return this;
    }

    public DataColumn sortedAs(String sortAs) {
        this.sortOverride = sortAs;
        return this;
    }

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo desc) throws TechException {
        final String value = data.getS(row, desc.columnNumber);
        // The raw value is stored unchanged. Localization and escaping happen later, when
        // Cell.toHtmlTD applies the contents type.
        return new Cell(value, contents, alignment, typography, alarm, desc.width);
    }
}
