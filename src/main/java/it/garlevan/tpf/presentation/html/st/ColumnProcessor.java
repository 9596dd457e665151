package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Builds the {@link Cell} of one table column for each row.
 * The table calls {@link #init(LDecoder)} before rendering.
 */
public interface ColumnProcessor {

    /**
     * Receives the decoder before any decorate call.
     */
    void init(LDecoder oDec);

    /**
     * The decoder given to init.
     */
    LDecoder getLDecoder();

    /** The cell of the given row; desc tells which data column to read and its width. */
    Cell decorate(LTable data, int row, ColumnInfo desc) throws TechException;

    /** How the column sorts, as a {@link STableSortRule} code ("T", "N", "!i"...); "" is not sortable. */
    String sortAs();
}
