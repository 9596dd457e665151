/*
 * Builds a SmartTable whose rows come from PagedTransactor's data list for the form, and lets each
 * column carry a sort string made of the verb list, the column's sort base and a header arrow. The
 * arrow is picked by comparing the column's base with the current sort mode that PagedTransactor
 * resolves from SortTable and the SQL sort. stVerboList and SortTable are assigned only after the
 * super constructor has run, so sort strings are built correctly only for columns added after
 * construction.
 */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class SmartTableTransactor extends SmartTable {
    String stVerboList = "";
    String[][] SortTable = null;

    public SmartTableTransactor(LContext lt, String stFormName, String stVerboList, String[][] SortTable) {
        super(stFormName, PagedTransactor.getDataList(lt, stFormName));
        this.stVerboList = stVerboList;
        this.SortTable = SortTable;
    }

    /**
     * Passes an empty sort base, so the column is added without a sort method.
     */
    @Override
    @Deprecated
    public void addColumn(final String stColumn, final int iColType, final String stColTitle) {
        addColumn(stColumn, iColType, stColTitle, "", new SmartTable.BasicDecorator());
    }

    @Deprecated
    public void addColumn(final String stColumn, final int iColType, final String stColTitle, String stSortBase) {
        addColumn(stColumn, iColType, stColTitle, stSortBase, new SmartTable.BasicDecorator());
    }

    /**
     * Unlike withCol, this overload sends the base straight to fullSortMethod, so the base must
     * not be null.
     */
    public void addColumn(final String stColumn, final int iColType, final String stColTitle, String stSortBase, TpfCellDecoratorInterface tcdi) {
        super.addSortableColumn(stColumn, iColType, stColTitle, tcdi, fullSortMethod(stSortBase));
    }

    // Aggiunge una nuova colonna, ordinabile se stSortBase non e' vuoto
    public void withCol(final String stColumn, final int iColType, final String stColTitle, String stSortBase, ColumnProcessor o) {
        withCol(stColumn, iColType, stColTitle, stSortBase, o, null);
    }

    public void withCol(final String stColumn, final int iColType, final String stColTitle, String stSortBase,
                        ColumnProcessor o, RecapProcessor rp) {
        super.withCol(stColumn, iColType, stColTitle, o, rp);
        // A null or empty base leaves the column unsortable. The column just added by
        // super.withCol is the last one, which is why its index is columns.size() - 1.
        if (!(stSortBase == null || stSortBase.isEmpty())) {
            makeSortableColumn(columns.size() - 1, fullSortMethod(stSortBase));
        }
    }

    /**
     * Builds "-:<verbs>|<base>|<arrow>", e.g. verbs "list", base "name" and ascending sort give
     * "-:list|name|&uarr;". An empty base gives "", which marks the column as not sortable. A null
     * base throws here.
     */
    private String fullSortMethod(String stSortBase) {
        return stSortBase.isEmpty() ? "" : "-:" + stVerboList + "|" + stSortBase + "|" + getSelectValue(stSortBase);
    }

    // Torna la direzione dell'ordinamento per l'intestazione in fn di quella correntemente utilizzata
    private String getSelectValue(String stSortBase) {
        // lt is inherited from SmartTable, since the constructor's lt parameter is not stored
        // here.
        String s = PagedTransactor.getCurrentSortMode(SortTable, lt.getSqlSort());
        // A prefix match picks the column. With base "name", a current mode "name+" gives the up
        // arrow, "name-" gives the down arrow, and any other mode gives a blank space.
        if (s.startsWith(stSortBase)) {
            return s.endsWith("+") ? "&uarr;" : "&darr;";
        } else
            return "&nbsp;";
    }
}
