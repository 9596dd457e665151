package it.garlevan.tpf.presentation.html.st;

/**
 * A column of a SmartTable: its description, the processor of its cells and its optional recap.
 */
public class STableColumnFullInfo {
    public final ColumnInfo info;
    public final ColumnProcessor proc;
    /**
     * May be null when the column has no recap cell.
     */
    public final RecapProcessor recap;

    public STableColumnFullInfo(ColumnInfo info, ColumnProcessor proc, RecapProcessor recap) {
        this.info = info;
        this.proc = proc;
        this.recap = recap;
    }
}
