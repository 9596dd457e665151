/*
 * Supplies a column whose every cell shows the fixed text given to the constructor, left-aligned
 * and in normal type with no alarm, at the width read from the column description; the column
 * cannot be sorted.
 */
package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 * A column that shows the same label on every row.
 */
public class LabelProcessor implements ColumnProcessor {

    final String label;
    /**
     * Stored by init only so that getLDecoder can hand it back; decorate never reads it.
     */
    LDecoder oDec = null;

    public LabelProcessor(String label) {
        this.label = label;
    }

    @Override
    public void init(LDecoder oDec) {
        this.oDec = oDec;
    }

    @Override
    public LDecoder getLDecoder() {
        return oDec;
    }

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo desc) {
        return new Cell(label, Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.NORMAL, Cell.Alarm.NONE, desc.width);
    }

    @Override
    public String sortAs() {
        return "";
    }
}
