package it.garlevan.tpf.presentation.html.st;

import java.io.Serializable;
import java.util.List;

/**
 * What a caller wants from a table rendering: which columns, sorted on which column and which way,
 * and which page. The defaults give every row of every column, unsorted.
 */
public class STableFilteringRecipe implements Serializable {
    /** Page to show, 0 being the first. */
    public int pageSelected = 0;
    /** Rows per page; 0 or less shows every row. */
    public int pageSize = 0;
    /** Id of the column to sort on; "" does not sort. */
    public String sortBy = "";
    /**
     * True sorts ascending; it only matters when sortBy names a column. Any new field must be
     * serializable too.
     */
    public boolean sortAsc = true;
    /** Ids of the columns to show, in this order; null or empty shows them all. */
    public List<String> columnIds = null;
}
