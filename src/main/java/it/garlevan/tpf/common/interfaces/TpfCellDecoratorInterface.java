package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Renders one cell of a table as HTML.
 */
public interface TpfCellDecoratorInterface {

    /**
     * Returns the whole cell markup; used as a row decorator it gets col -1 and an empty width.
     */
    String decorate(LTable table, int row, int col, String width) throws TechException;
}
