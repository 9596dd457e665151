package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.AbstractList;

/** A row object for a LTable */
public class LRow<T extends LTable>
       implements Serializable
{
    /**
     * The base row supports only numeric column access. Name-based access needs ForLTT.
     */
    static final String ERROR = "Column names are not supported in an LTable - when accessing column: ";
    final T lt;
    final int nRow;

    /**
     * The row number is not checked against the table. Out-of-range rows read as the table's empty
     * defaults.
     */
    public LRow(T lt, int row)
    {
        this.lt = lt;
        this.nRow = row;
    }

    /**
     * A row of -1 on an empty table serves as the "not found" result. Check isValid before using
     * it.
     */
    public static LRow<LTable> invalidRow()
    {
        return new LRow<LTable>(new LTable(), -1);
    }

    public boolean hasNext()
    {
        // This is evaluated against the table's current size, so rows added or removed later
        // change the result.
        return nRow < lt.numRows() - 1;
    }

    public boolean hasPrevious()
    {
        return nRow > 0;
    }

    /** Returns the parent LTable
     *
     * @return an LTable object*/
    public T getLTable()
    {
        return lt;
    }

    /** Returns the row number (zero based)
     *
     * @return an int with the row number (0=first row)
     */
    public int getRowNumber()
    {
        return nRow;
    }

    /** Returns the next row
     *
     * @return a LRow object
     */
    public LRow<?> getNextRow()
    {
        // There is no bounds check. Past the last row, the result reads as empty, so check hasNext
        // first.
        return lt.row(nRow + 1);
    }

    // Returns the previous row
    public LRow<?> gePreviousRow()
    {
        // There is no bounds check. Before row 0, the result has row -1 and isInvalid is true.
        return lt.row(nRow - 1);
    }

    // Implementation of getters
    public String getS(int col)
    {
        return lt.getS(nRow, col);
    }

    public int getI(int col)
    {
        return lt.getI(nRow, col);
    }

    public double getD(int col)
    {
        return lt.getD(nRow, col);
    }

    public Object getObject(int col)
    {
        return lt.getObject(nRow, col);
    }

    /**
     * These always throw here. Only ForLTT overrides them.
     */
    public String getS(String column)
    {
        throw new UnsupportedOperationException(ERROR + column);
    }

    public int getI(String column)
    {
        throw new UnsupportedOperationException(ERROR + column);
    }

    public double getD(String column)
    {
        throw new UnsupportedOperationException(ERROR + column);
    }

    public Object getObject(String column)
    {
        throw new UnsupportedOperationException(ERROR + column);
    }

    /** A filter method that's used on rows to check if they satisfy a criteria.
     *
     */
    public static interface LRowFilter
    {
        public boolean isGood(LRow<?> r);
    }

    // The row list for LTable
    public static class LT_RowList extends AbstractList<LRow<?>>
    {
        final LTable ltX;

        LT_RowList(LTable ltX)
        {
            this.ltX = ltX;
        }

        @Override
        public LRow<?> get(int index)
        {
            return ltX.row(index);
        }

        @Override
        public int size()
        {
            return ltX.numRows();
        }
    }

    // The row list for LTitledTable
    public static class LTT_rowList extends AbstractList<LRow<?>>
    {
        final LTitledTable ltX;

        LTT_rowList(LTitledTable ltX)
        {
            this.ltX = ltX;
        }

        @Override
        public LRow<?> get(int index)
        {
            return ltX.row(index);
        }

        @Override
        public int size()
        {
            return ltX.numRows();
        }
    }

    /** Is only supported for LTitledTable */
    public static class ForLTT extends LRow<LTitledTable>
    {
        public ForLTT(LTitledTable lt, int row)
        {
            super(lt, row);
        }

        @Override
        public String getS(String column)
        {
            return lt.getS(nRow, column);
        }

        @Override
        public int getI(String column)
        {
            return lt.getI(nRow, column);
        }

        @Override
        public double getD(String column)
        {
            return lt.getD(nRow, column);
        }

        @Override
        public Object getObject(String column)
        {
            return lt.getObject(nRow, column);
        }
    }

    /**
     * This only checks the sign. A non-negative row past the end still counts as valid.
     */
    public boolean isValid()
    {
        return nRow >= 0;
    }

    public boolean isInvalid()
    {
        return nRow < 0;
    }
}
