/*
 * Adapts an older TpfCellDecoratorInterface so it can act as a ColumnProcessor. The decorator
 * still produces a td HTML string, and Cell.asHtml parses it back into a Cell that carries the
 * alignment, alarm class and width. init forwards the decoder only to decorators that implement
 * TpfIntldDecoratorInterface. wrap assembles the adapter and falls back to an error label if that
 * fails.
 */
package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.common.interfaces.TpfIntldDecoratorInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backward-compatibility for Cell decorators created as TPF primitives.
 * Note that <strong>use of this adapter is discouraged</strong>: whenever possible, write a {@link ColumnProcessor} directly.
 */
public class DecoratorAdapter implements ColumnProcessor {

    final static Logger logger = LoggerFactory.getLogger(DecoratorAdapter.class);
    LDecoder oDec = null;
    TpfCellDecoratorInterface decor = null;
    String sortAs = "";

    public void init(LDecoder oDec) {
        this.oDec = oDec;
        try {
            // If no decorator has been set, the instanceof check is false and nothing is
            // forwarded. A failure to set the decoder is only logged, so the adapter remains
            // usable.
            if (decor instanceof TpfIntldDecoratorInterface i) i.setDecoder(oDec);
        } catch (TechException e) {
            logger.error("Cannot initialize " + decor.getClass().getCanonicalName(), e);
        }
    }

    @Override
    public LDecoder getLDecoder() {
        return oDec;
    }

    public DecoratorAdapter setDecorator(TpfCellDecoratorInterface decorator) throws TechException {
        this.decor = decorator;
        return this;
    }

    public DecoratorAdapter setSortAs(String sortBy) {
        sortAs = sortBy;
        return this;
    }

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo desc) throws TechException {
        // setDecorator must have been called before this point, because the decorator is used
        // without a null check.
        String html = decor.decorate(data, row, desc.columnNumber, desc.width);
        // Output that does not match the td pattern is kept whole as the cell value, with default
        // formatting.
        return Cell.asHtml( html );
    }

    public String sortAs() { return sortAs; }

    public static ColumnProcessor wrap(TpfCellDecoratorInterface decor, String sortAs) {
        try {
            DecoratorAdapter dd = new DecoratorAdapter();
            dd.setDecorator(decor);
            dd.setSortAs(sortAs);
            return dd;
        } catch (Throwable t) {
            logger.error("Cannot instantiate decorator", t);
            return new LabelProcessor("--ERROR--");
        }
    }
}
