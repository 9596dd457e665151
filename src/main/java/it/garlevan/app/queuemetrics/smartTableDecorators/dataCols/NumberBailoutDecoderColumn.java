/*
 * Shows a cell's integer value when a subclass-defined check accepts it, and substitutes the
 * onBailout cell otherwise; the two factories supply the check and the content type.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

public abstract class NumberBailoutDecoderColumn extends DataColumn {

    public abstract boolean isValid(int value);

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo info) throws TechException {
        final int value = data.getI(row, info.columnNumber);
        if (isValid(value)) {
            return Cell.asIntValue(value);
        }
        return onBailout();
    }

    /**
     * The default replacement is an integer 0 cell; subclasses may override it to show something
     * else.
     */
    public Cell onBailout() {
        return Cell.asIntValue(0);
    }

    /**
     * Stint counts of 1 or less are replaced by 0, so 3 stays 3 but 1 becomes 0.
     */
    public static NumberBailoutDecoderColumn asNStintsDecor() {
        final NumberBailoutDecoderColumn column = new NumberBailoutDecoderColumn() {
            @Override
            public boolean isValid(int value) {
                return value > 1;
            }
        };
        column.contents(Cell.Contents.NUMBER);
        return column;
    }

    /**
     * Negative seconds are replaced by 0 before HMS-duration rendering, while 0 and above are kept
     * as they are.
     */
    public static NumberBailoutDecoderColumn asBlankableSecondDecor() {
        final NumberBailoutDecoderColumn column = new NumberBailoutDecoderColumn() {
            @Override
            public boolean isValid(int value) {
                return value >= 0;
            }
        };
        column.contents(Cell.Contents.HMS_DURATION);
        return column;
    }
}
