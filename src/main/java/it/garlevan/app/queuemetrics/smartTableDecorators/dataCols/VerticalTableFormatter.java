/*
 * Reads a comma-separated list of instructions from a fixed reference column of each row and takes
 * the entry for the column being drawn. The letters in that entry choose bold typeface and one of
 * four renderings: a decoder lookup, a localized integer, a localized duration or raw text. build
 * sets the reference column and decoder that decorate relies on; an instance created any other way
 * keeps -1 and null.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

/**
 * Decorator class to build the table, formatting each cell according to
 * the instructions held in a reference column of the same row.
 */

public class VerticalTableFormatter extends DataColumn {

    public static final String BOLD = "B";
    public static final String TO_DECODE = "D";
    public static final String TEXT = "t";
    public static final String INT = "n";
    public static final String HMS = "h";
    public static final String FLOAT = "f";

    LDecoder myDec = null;

    private int rferenceColumn = -1;

    public static VerticalTableFormatter build(LDecoder myDec, int rferenceColumn) {
        VerticalTableFormatter x = new VerticalTableFormatter();
        x.rferenceColumn = rferenceColumn;
        x.myDec = myDec;
        x.init(myDec);
        return x;
    }

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo info) throws TechException {
        Cell.Typography tyFace = Cell.Typography.NORMAL;
        final int columnNumber = info.columnNumber;
        // Letters combine freely, so an entry of "Bn" gives a bold, right-aligned localized
        // integer.
        String insttructions = getFormattersFor(data, row, columnNumber);
        if (insttructions.contains(BOLD)) {
            tyFace = Cell.Typography.BOLD;
        }
        final String text = data.getS(row, columnNumber);
        // The checks run in the order D, n, h, so "Dh" decodes rather than formatting a duration.
        // Any entry with none of these letters, including "t" or "f", yields left-aligned raw
        // text.
        if (insttructions.contains(TO_DECODE)) {
            return new Cell(myDec.k(text), Cell.Contents.TEXT, Cell.Alignment.LEFT, tyFace, Cell.Alarm.NONE, info.width);
        } else if (insttructions.contains(INT)) {
            final String intE = new DateTimeLocalizer(myDec).getNumber(U.cint(text));
            return new Cell(intE, Cell.Contents.TEXT, Cell.Alignment.RIGHT, tyFace, Cell.Alarm.NONE, info.width);
        } else if (insttructions.contains(HMS)) {
            final String hmSDurationE = new DateTimeLocalizer(myDec).getHMSduration(U.cint(text));
            return new Cell(hmSDurationE, Cell.Contents.TEXT, Cell.Alignment.RIGHT, tyFace, Cell.Alarm.NONE, info.width);
        } else {
            return new Cell(text, Cell.Contents.TEXT, Cell.Alignment.LEFT, tyFace, Cell.Alarm.NONE, info.width);
        }
    }

    /**
     * For example, a reference cell of "t,Bn,h" with col 1 gives "Bn".
     */
    public String getFormattersFor(LTable rData, int row, int col) {
        return Str.splitMin(rData.getS(row, rferenceColumn), ",", 3).get(col);
    }

}
