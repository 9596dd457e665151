package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Builds the recap (totals) cell of a column from the whole table.
 */
public interface RecapProcessor {

    void init(LDecoder decoder);

    /**
     * One cell for the column, worked out from every row of the table.
     */
    Cell decorate(LTable table, ColumnInfo ci) throws TechException;
}
