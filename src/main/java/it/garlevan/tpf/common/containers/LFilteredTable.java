package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.STableSortRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Consente di applicare a una Tabella delle operazioni "a cascata", per es:
 *				-------[1] sort delle colonne, che fa LFilteredTable.sortI(index, boolean)
 *				-------[2] filter delle righe --> ...
 *				-------[3] pagination della tabella in base a SORT + FILTER
 *
 */

public class LFilteredTable implements Serializable
{
    LTable lt=null;
    /**
     * Holds indexes into lt, in display order. Sorting, filtering and paging rearrange this list
     * and never lt itself.
     */
    List<Integer> lRows= Collections.emptyList();           // array di righe visibili
    int nRigheTotali=0;
    int nRighePerPagina=0;
	int nPagina = 0;

	/**
	 * Costruisce la prima tabella Filtered, dalla tabella iniziale, copiando tutte 
	 * le righe possibili !!
	 * @param ltParam
	 * @return
	 */
	public static LFilteredTable build(LTable ltParam)
	{
		// Creo lista di rows
		List<Integer> lAllRows = new ArrayList(ltParam.numRows());
		for (int i=0;i<ltParam.numRows();i++)
			lAllRows.add(i);
		
		LFilteredTable LFT= new LFilteredTable();
		LFT.lt= ltParam;
		LFT.lRows= lAllRows;
		LFT.nRigheTotali= ltParam.numRows();
		
		return LFT;
	}
	
	

	public String getS(int nRow, int nColumn)	{
		// The virtual row is mapped through lRows to the row in the original table.
		nRow= this.getRealRow(nRow);
		
		return lt.getS(nRow, nColumn);
	}
	
	public int getI(int nRow, int nColumn)	{
		nRow= this.getRealRow(nRow);
		
		return lt.getI(nRow, nColumn);
	}
	
	public int   numRows() {
		return this.lRows.size();
	}

    /**
     * Sort String
     *
     * @param colonna
     * @param modeAsc
     */
    public LFilteredTable sortS(int colonna, boolean modeAsc)
    {
        STableSortRule str = new STableSortRule.OnStringValue();
        str.ci= new ColumnInfo(); str.ci.columnNumber= colonna; str.ascending= modeAsc;
        this.sortInPlace(str);

        return this;
    }

    public LFilteredTable sortI(int colonna, boolean modeAsc)
    {
        STableSortRule str = new STableSortRule.OnIntValue();
        str.ci= new ColumnInfo(); str.ci.columnNumber= colonna; str.ascending= modeAsc;
        this.sortInPlace(str);
        return this;
    }



    public LFilteredTable sortInPlace(STableSortRule str)
    {
        // The rule reads cell values from the original table and reorders the current index list.
        str.dataTable= this.lt; // LINK TABELLA ORIGINALE
        str.rows= this.lRows; // OTTENGO LE RIGHE ATTUALI, COSI' POSSO RIORDINARLE
        str.rows= str.sortInPlace();
        return this;
    }



    /**
     * Restrict the rows by search: any columns that CONTAINS that substring,
     * case INSENSITIVE.
     * Empty or null value return all the table
     * @param search
     * @return
     */
    public LFilteredTable filterBySubstring (String search)
    {
        if (Str.s(search).isEmpty()) {
            return this;
        }
        int ncols = this.lt.nCols();


        List<Integer> lRowsFiltered = new ArrayList<>();
        // Only rows that are still visible are scanned, so filtering after a sort keeps the sort
        // order.
        for (int row: this.lRows) {

            boolean matchedRow = false;
            for (int col=0; col < ncols; col++) {
                String value = lt.getS(row, col);
                if (Str.containsIgnoreCase(value, search)) {
                    matchedRow = true;
                    break;
                }
            }

            // -- [after having checked ALL COLUMNS of this row....]
            if (matchedRow) {
                lRowsFiltered.add(row);
            }
        }

        this.lRows = lRowsFiltered;
        // The total is reset to the filtered count and the pagination fields keep their old
        // values, so page() must be called after filtering.
        this.nRigheTotali = lRowsFiltered.size(); // these are the totally FILTERED rows
        // now I surely need to paginate again!
        return this;
    }

    /**
     * Paginate the rows from 0:Inf
     * @param nPage
     * @param nRighePerPagina
     * @return
     */
    public LFilteredTable page(int nPage, int nRighePerPagina) {
        if (nRighePerPagina < 1) {
            return this; // no change
        }

        // Example: page 2 with 10 per page keeps visible rows 20 to 29. Past the end it yields an
        // empty list; page is 0-based.
        int first = nPage * nRighePerPagina;
        int last = first+nRighePerPagina;
        if (first> this.lRows.size()) first= this.lRows.size();
        if (last> this.lRows.size()) last= this.lRows.size();

        List<Integer> newLRows = new ArrayList<>(nRighePerPagina);
        for (int i=first; i<last; i++) {
            newLRows.add(this.lRows.get(i));
        }
        // Paging narrows lRows for good, so a later page() works on the already paged subset. Use
        // dup() beforehand to keep the full list.
        this.lRows = newLRows;
		this.nPagina = nPage;
		this.nRighePerPagina = nRighePerPagina;

        return this;
    }


    /** Costruisce una nuova LTable con le sole righe visibili, nell'ordine attuale
     *
     * @return LTable ltNew
     */
    public LTable toLTable()
    {
        // dup supplies the table shape, and setList then replaces the rows with the visible ones
        // in their current order.
        LTable ltNew = this.lt.dup();
        List<List<Object>> lElements = new ArrayList<>(this.lRows.size()); // array di LISTE
        // itero da RIGHE a RIGHE
        for (int row: this.lRows)
        {
            List<Object> lElement = (List<Object>) this.lt.fetchRow(row);
            lElements.add(lElement);
        }
        ltNew.setList(lElements, this.lt.nCols());
		//  riporto anche i dati di paginazione
		ltNew.setNRighePerPagina(this.nRighePerPagina);
		ltNew.setNRigheTotaliQuery(this.nRigheTotali);
		ltNew.setPaginaCorrente(this.nPagina);
        return ltNew;
    }

    public int getRealRow(int virtualRow) {
        if (virtualRow >= this.lRows.size()) {
            // An out-of-range index is mapped to MAX_VALUE so that the access into lt fails
            // instead of reading a wrong row.
            return Integer.MAX_VALUE; // forza un errore
        }
        return this.lRows.get(virtualRow);
    }

	/**
	 * Crea una copia di questa tabella Filtered, che condivide la tabella originale
	 * ma ha una propria lista di righe
	 * @return
	 */
	public LFilteredTable dup()
	{
		LFilteredTable lFT = new LFilteredTable();
		lFT.lt = this.lt; // cross reference
		lFT.lRows = new ArrayList<>(this.lRows); // prende una copia delle righe
		lFT.nRigheTotali = this.nRigheTotali;
		lFT.nRighePerPagina = this.nRighePerPagina;
		lFT.nPagina = this.nPagina;

		return lFT;
	}

    @SuppressWarnings("serial")
    public class StringSorter implements Comparator<Integer>, Serializable
    {
        final int colonna;
        final boolean modeAsc;

        public StringSorter(int cl, boolean asc)
        {
            colonna= cl; modeAsc= asc;
        }

        @Override
        public int compare(Integer o1, Integer o2)
        {
            int r1= o1.intValue(); int r2= o2.intValue();
            String st1= LFilteredTable.this.lt.getS(r1, colonna), st2= LFilteredTable.this.lt.getS(r2, colonna);

            if (modeAsc) return st1.compareTo(st2);
            return st2.compareTo(st1);
        }
    }

    @SuppressWarnings("serial")
    public class IntSorter implements Comparator<Integer>, Serializable
    {
        final int colonna;
        final boolean modeAsc;

        public IntSorter(int cl, boolean asc)
        {
            colonna= cl; modeAsc= asc;
        }

        @Override
        public int compare(Integer o1, Integer o2)
        {
            int r1= o1.intValue(); int r2= o2.intValue();
            int st1= LFilteredTable.this.lt.getI(r1, colonna), st2= LFilteredTable.this.lt.getI(r2, colonna);

            // Subtraction can overflow for values far apart, such as MIN and MAX, and then gives
            // the wrong sign.
            if (modeAsc) return st1-st2;
            return st2-st1;
        }
    }

	

}
