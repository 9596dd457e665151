package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a Tabular Data Stream container.
 *
 */
public class LTable
    implements Serializable, TpfDataDumperInterface
{
    /**
     * Every zero cell written by putI shares this one boxed instance.
     */
    private static final Integer CACHED_INTEGER_0 = 0;

    public static final String EMPTY_STRING = "";// TODO cercare i punti in cui sono usate stringhe vuote e vedere se si può usare questa costante

    /**
     * questo arraylist ha come elementi le righe e ciascuna è sempre un arraylist
     */
    private List<List<Object>> arD = null;
    /**
     * This is the highest column index ever written, and -1 means none. It only grows, and is not
     * lowered by deleteRow or filter.
     */
    private int inMaxC = -1;
    private String stSqlCampi = "";
    private String stSqlQuery = "";
    private String stSqlSort = "";
    private String stDesQuery = "";
    private int inNPaginaCorrente = 0;
    private int inDimensionePagina = 0;
    private int inNRigheTotali = 0;

    public LTable()
    {
        super();
        this.arD = new ArrayList<List<Object>>();
    }

    /** returns the value at row and col as String.
     *
     * @param i the row number (zero based)
     * @param j the col number (zero based)
     * @return the value as a String or the empty string if the row/col is inexistent
     */
    public String getS(int i, int j)
    {
        Object o = getObject(i, j);
        return mkString(o);
    }

    /// Takes an object and returns a string.
    public static String mkString(Object o)
    {
        String out = "";
        if (o instanceof String)
            out = (String) o;
        else if (o == null)
            out = "";
        else if (o instanceof Integer)
            out = ((Integer) o).toString();
        else if (o instanceof Double)
            out = ((Double) o).toString();
        else
            out = o.toString();
        return out;
    }

    /**
     * Use getObject
     *
     * @param i the row
     * @param j the col
     * @return the value found, or null
     */
    @Deprecated
    public Object get(int i, int j)
    {
        return getObject(i, j);
    }

    /** Returns the value as integer or zero if the value doesn't exist.
     *
     * @param i row
     * @param j col
     * @return the converted integer
     */
    public int getI(int i, int j)
    {
        Object o = getObject(i, j);
        return mkInt(o);
    }

    /// Transforms a generic object into an integer
    public static int mkInt(Object o)
    {
        // Dovrebbe essere intero, altrimenti è erroneo.
        int i = 0;
        if (o instanceof Integer)
        {
            i = (Integer) o;
        }
        else if (o instanceof Double)
        {
            i = ((Double) o).intValue();
        }
        else if (o instanceof String)
        {
            i = U.cint((String) o);
        }
        return i;
    }

    /** Returns the value as double or zero if the value doesn't exist.
     *
     * @param i row
     * @param j col
     * @return the converted double
     */
    public double getD(int i, int j)
    {
        Object o = getObject(i, j);
        return mkDouble(o);
    }

    /// Transforms a generic object into a double
    public double mkDouble(Object o)
    {
        // Null and types other than Double, Integer and String give 0.
        if (o instanceof Double)
        {
            return (Double) o;
        }
        else if (o instanceof Integer)
        {
            Integer i = (Integer) o;
            return i.doubleValue();
        }
        else if (o instanceof String)
        {
            return U.cdbl((String) o);
        }
        return 0;
    }

    /**
     * Trova un valore alla riga specificata e alla colonna.
     * E' sempre ricordata la posizione corrente, quindi non si puo' disordinare.
     *
     * @param i riga i-esima (0-based) la prima riga si chiama 0
     * @param j colonna j-esima (0-based) la prima colonna si chiama 0
     * @return il valore trovato, se non lo trova restituisce null
     */
    public Object getObject(int i, int j)
    {

        // Any out-of-range row or column returns null instead of throwing, and the getters rely on
        // this.
        if (i <= arD.size() - 1 && i >= 0)
        {
            List<Object> arp = arD.get(i);
            if (arp == null)
                return null; // Errore

            if (j <= arp.size() - 1 && j >= 0)
            {
                Object obj = arp.get(j);
                return obj;
            }
            else
            {
                return null; // Nessuna colonna
            }

        }
        else
        {
            return null; // Nessuna riga
        }
    }

    /**
     * Returns true if there is a value at the specified coordinate
     *
     * @param i the row
     * @param j the col
     * @return true if there is something different than null
     */
    public boolean exists(int i, int j)
    {
        return (getObject(i, j) != null);
    }

    /**
     * Put a generic String into the LTable grid. A value that's an empty string will become the static constant String EMPTY_STRING;
     * @param i the row (zero based)
     * @param j the col (zero based)
     * @param s the String value to set into the cell
     */
    public void putS(int i, int j, String s)
    {
        // Every empty string is stored as the same shared constant.
        if (s != null && s.isEmpty())
        {
            s = EMPTY_STRING;
        }
        putObject(i, j, s);
    }

    /**
     * Put a String into the LTable grid. The String is "interned" (internalized) in the JVM VirtualMachine
     * @param i the row (zero based)
     * @param j the col (zero based)
     * @param s the String value to set into the cell
     */
    public void putIS(int i, int j, String s)
    {
        // ATTENZIONE! L'intern fa si che se entrambe le stringhe {XYZ} siano uguali (contenuto), tale contenuto è memorizzato una sola volta
        // questo comporta lo stesso indirizzo e quindi l'operatore == torna vero.
        // Vietato usare eccessivamente "intern"!! In questa routine non dovrebbe esserci alcun problema in quanto i codici sono sempre contenuti .
        s = s.intern(); // Cosi' non ho memoria duplicata!
        putObject(i, j, s);
    }

    /**
     * Put a generic integer into the LTable grid.
     * @param i the row (zero based)
     * @param j the col (zero based)
     * @param s the integer value to set into the cell
     */
    public void putI(int i, int j, int s)
    {
        // A zero stores the shared cached Integer, and other values are boxed normally.
        if (s == 0)
        {
            Integer pippo = CACHED_INTEGER_0;
            putObject(i, j, pippo);
        }
        else
        {
            Integer pippo = s;
            putObject(i, j, pippo);
        }

    }

    /**
     * Put a generic double value into the LTable grid.
     * @param i the row (zero based)
     * @param j the col (zero based)
     * @param s the double value to set into the cell
     */
    public void putD(int i, int j, double s)
    {
        Double pippo = s;
        putObject(i, j, pippo);
    }

    /**
     * Allows to put a generic object inside the LTable cell. It's a lower level than the other putS and putI functions.
     * @param i the row (zero based)
     * @param j the col (zero based)
     * @param o the Generic Object value to set into the cell
     */
    public void putObject(int i, int j, Object o)
    {
        // This must be updated before rows are created, so that new rows get the current width as
        // initial capacity.
        if (j > inMaxC)
            inMaxC = j;

        // Writing row 5 into an empty table creates rows 0 to 4 as empty lists.
        while (i > arD.size() - 1)
        {
            // Aggiungo righe
            arD.add(new ArrayList<Object>(inMaxC));
        }

        // Prendo l'ArrayList corrispondente e ci aggiungo tutte quelle colonne che mancherebbero (j)
        List<Object> arr = arD.get(i);
        // Missing cells before column j are filled with null, so the row can be addressed by
        // index.
        while (j > arr.size() - 1)
        {
            arr.add(null);
        }
        arr.set(j, o);
    }

    /*** Returns the number of rows contained in this table.
     *
     * @return the number of rows
     */
    public int numRows()
    {
        return this.arD.size();
    }

    /*** Returns the last column number in all rows. USE nCols INSTEAD.
     * The last column is numCols-1.
     * @return the bigger column number in all rows. Subtract 1 for getting the proper column number.
     */
    @Deprecated
    public int numCols()
    {
        // E' sbagliato! Usare nCols.
        return inMaxC;
    }

    /*** Returns the CORRECT number of columns are contained in each row. + 1 due to 0-based column.
     * The last column number is this value minus one.
     * @return the number of columns
     */
    public int nCols()
    {
        // Corretto nCols, e' il valore del numero degli elementi! Od il più alto+1, ovvero di piu' di quello che seve..
        // lo 0 di basa!
        return inMaxC + 1;
    }

    /*** Dump all content into a single string. Valid only for small tables!
     * @return a string with all the content of this LTable.
     */
    @Override
    public String dump(String tabLevel)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(tabLevel).append("--- Inizio Dump LTable: \n");
        int i, j;
        for (i = 0; i < numRows(); i++)
        {
            for (j = 0; j < nCols(); j++)
            {
                sb.append(tabLevel).append("(").append(i).append(",").append(j).append("): ");
                Object o = getObject(i, j);

                if (o == null)
                    sb.append("--null--");
                else if (o instanceof Integer)
                    sb.append(o.toString()).append('i');
                else if (o instanceof Double)
                    sb.append(o.toString()).append('d');
                else if (o instanceof String)
                    sb.append('\'').append(o).append('\'');
                else
                    sb.append("Object: ").append(o.toString());
                sb.append('\n');

            }
        }

        // The SQL and paging lines are printed only when SqlCampi is non-empty.
        if (this.stSqlCampi.length() > 0)
        {
            sb.append(" : DESCRIZ : " + stDesQuery + "\n");
            sb.append(" : SqlCampi: " + this.stSqlCampi + "\n");
            sb.append(" : SqlQuery: " + this.stSqlQuery + "\n");
            sb.append(" : SqlSort : " + this.stSqlSort + "\n");

            sb.append(" : Pag corr: " + this.inNPaginaCorrente + "\n");
            sb.append(" : Dim Pag : " + this.inDimensionePagina + "\n");
            sb.append(" : RigheTot: " + this.inNRigheTotali + "\n");
        }

        sb.append(tabLevel).append("--- Fine Dump LTable\n\n");

        return sb.toString();
    }

    /** The name of the columns of the table when dumping it.
     * @param col the col number
     * @return the string of the column, a # sign followed by the column number.
     */
    protected String getColumnName(int col)
    {
        // For example, column 3 is named "#3".
        return Str.str("#", Str.s(col));
    }

    /**
     * Dump the table in a readable format that looks nice for front-ends.
     * @param maxColWidth the max possible length for the columns.
     * @return a string with the table formatted in columns.
     */
    public String dumpAsTable(int maxColWidth)
    {
        String ellipsis = "…";
        String space = " ";

        String colSeparator = "|";
        String horizontalBar = "-";
        String rowSep = "+";
        int i, j;

        // 1- Crea il duplicato dei titoli
        LTable dup = new LTable();
        for (j = 0; j < nCols(); j++)
        {
            dup.putS(0, j, this.getColumnName(j));
        }

        dup.concat(this);

        // 2 - Crea la lunghezza delle colonne.
        LTable collens = new LTable();
        // The width is the longest text in the column, titles included, capped at maxColWidth.
        for (j = 0; j < nCols(); j++)
        {
            int max = 0;
            for (i = 0; i < dup.numRows(); i++)
            {
                if (dup.getS(i, j).length() > max)
                    max = dup.getS(i, j).length();
            }

            if (max > maxColWidth)
                max = maxColWidth; // Limito la larghezza della colonna

            collens.putI(0, j, max);
        }

        //-- Aggiungo lunghezza colonna 0
        int rowlen = Str.s(dup.numRows()).length();

        // 3- Ora la stampo tutta
        StringBuilder sb = new StringBuilder();
        for (i = 0; i < dup.numRows(); i++)
        {
            List<String> lst = new ArrayList<String>();
            if (i == 0)
            {
                lst.add(Str.sl("", rowlen, ellipsis, space));
            }
            else
            {
                // The number shown is i - 1, because row 0 is the title row.
                lst.add(Str.sl(Str.s(i - 1), rowlen, ellipsis, space));
            }

            for (j = 0; j < dup.nCols(); j++)
            {
                lst.add(Str.sl(dup.getS(i, j), collens.getI(0, j), ellipsis, space));
            }
            String s = Str.join(lst, colSeparator, "", colSeparator + "\n");
            sb.append(s);

            // A separator line is printed only after the title row.
            if (i == 0)
            {
                // Aggiungo altre righe
                lst = new ArrayList<String>();
                lst.add(Str.times(horizontalBar, rowlen));
                for (j = 0; j < dup.nCols(); j++)
                {
                    lst.add(Str.times(horizontalBar, collens.getI(0, j)));
                }
                s = Str.join(lst, rowSep, "", colSeparator + "\n");
                sb.append(s);
            }
        }

        return sb.toString();
    }

    /**
     * Usa un default di 15 caratteri per colonna.
     *
     * @return a string with the table formatted in columns
     */
    public String dumpAsTable()
    {
        return this.dumpAsTable(15);
    }

    /**
     * Ordina le righe di una table secondo il contenuto contenuto nella colonna specificata.
     * Ordina su stringa usando il compareTo.
     *
     * @param numCol     colonna di riferimento per l'ordinamento
     * @param modeAscending vero = Ascendente , falso = Discendente
     */
    public void sort(int numCol, boolean modeAscending)
    {

        // Values are compared as strings, so "10" sorts before "9". Missing cells count as "".
        Collections.sort(this.arD, new StringSorter(numCol, modeAscending));
    }

    /**** Sort for Integers.
     * Sorts the rows in a table according to the content of this column.
     * @param numCol       the resort colum column
     * @param modeAscending set true for ascending order
     */
    public void sortI(int numCol, boolean modeAscending)
    {

        // Missing or non-numeric cells count as 0.
        Collections.sort(this.arD, new IntSorter(numCol, modeAscending));
    }

    // una classe per il sort di stringhe
    public static class StringSorter
        implements Comparator<List<Object>>, Serializable
    {
        int colonna = 0;
        boolean modeAsc = true;

        public StringSorter(int colonna, boolean modeAsc)
        {
            this.colonna = colonna;
            this.modeAsc = modeAsc;
        }

        /**
         * A row shorter than the sort column reads as null instead of throwing.
         */
        public Object getEntry(List<Object> o, int i)
        {
            if (i > o.size() - 1)
                return null;
            else
                return o.get(i);
        }

        @Override
        public int compare(List<Object> a, List<Object> b)
        {
            String A = mkString(getEntry(a, colonna));
            String B = mkString(getEntry(b, colonna));
            if (modeAsc) // Ascendente
                return (A.compareTo(B));
            else
                return (B.compareTo(A));
        }
    }

    // una classe per il sort di interi
    public static class IntSorter
        implements Comparator<List<Object>>, Serializable
    {
        int colonna = 0;
        boolean modeAsc = true;

        public IntSorter(int colonna, boolean modeAsc)
        {
            this.colonna = colonna;
            this.modeAsc = modeAsc;
        }

        public Object getEntry(List<Object> o, int i)
        {
            if (i > o.size() - 1)
                return null;
            else
                return o.get(i);
        }

        @Override
        public int compare(List<Object> a, List<Object> b)
        {
            int A = mkInt(getEntry(a, colonna));
            int B = mkInt(getEntry(b, colonna));
            if (modeAsc) // Ascendente
                return (A - B);
            else
                return (B - A);
        }
    }

    /**
     * Sort di una LTable secondo il contenuto contenuto nella colonna specificata.
     * Si usa il compareTo di Strings!
     *
     * @param numCol     colonna di riferimento per l'ordinamento
     * @param modeAsc vero = Ascendente , falso = Discendente
     */
    protected void sort_old(int numCol, boolean modeAsc)
    {

        // Temporaneamente uso una stringa, va modificato secondo il tipo delle colonne
        String v1 = "";
        String v2 = "";

        for (int i = 0; i < this.arD.size() - 1; i++)
        {
            for (int j = this.arD.size() - 1; j > i; j--)
            {

                v1 = this.getS(j - 1, numCol);
                v2 = this.getS(j, numCol);

                // Seleziono l'ordinamento
                boolean scambio = false;// Vedo se effettuare lo scambio
                if (v1.compareTo(v2) > 0)
                    scambio = true;

                // Realizzo l'inversione della riga se necessario
                scambio ^= modeAsc;
                if (!scambio)
                {
                    // Scambio righe
                    List<Object> xRig = arD.get(j - 1);
                    arD.set(j - 1, arD.get(j));
                    arD.set(j, xRig);
                }
            }
        }
    }

    /*** Metodo che filtra le righe di una table secondo dei valori di una colonna alfabetica.
     *
     * @param incl : set di string che filtra sulla
     * @param numCol numero di colonna si cui filtrare
     * @return Table filtrata
     */
    public LTable checkFilter(LChecks incl, int numCol)
    {
        // Cells are copied as strings, so numbers come back as text. Matching rows are packed from
        // row 0.
        LTable dup = new LTable();

        int putI = 0;
        for (int i = 0; i < this.numRows(); i++)
        {
            String stVal = this.getS(i, numCol);

            if (incl.isChecked(stVal))
            {
                for (int k = 0; k < this.nCols(); k++)
                    dup.putS(putI, k, this.getS(i, k));
                putI++;
            }
        }

        return dup;
    }

    /**
     * An index outside the table is ignored.
     */
    public void deleteRow(int numReq)
    {
        try
        {
            this.arD.remove(numReq);
        }
        catch (Exception e)
        {
        }
    }

    public void concat(LTable ltSorgente)
    {
        // Rows are appended below the existing ones, using the source's column count. Missing
        // source cells are written as null.
        int maxC = ltSorgente.nCols();

        int nRowDest = this.numRows();
        for (int i = 0; i < ltSorgente.numRows(); i++)
        {
            for (int j = 0; j < maxC; j++)
            {
                Object dataX = ltSorgente.getObject(i, j);
                this.putObject(i + nRowDest, j, dataX);
            }
        }
    }

    /**
     * One row is appended. If rowReq is outside the source, a row of nulls is added.
     */
    public void addLtRow(LTable ltSorgente, int rowReq)
    {
        int maxC = ltSorgente.nCols();

        int nRowDest = this.numRows();
        for (int j = 0; j < maxC; j++)
        {
            Object dataX = ltSorgente.getObject(rowReq, j);
            this.putObject(nRowDest, j, dataX);
        }
    }

    /**
     * @param inDimensionePagina the inDimensionePagina to set
     */
    public void setNRighePerPagina(int inDimensionePagina)
    {
        this.inDimensionePagina = inDimensionePagina;
    }

    /**
     * @param inNRigheTotali the inNRigheTotali to set
     */
    public void setNRigheTotaliQuery(int inNRigheTotali)
    {
        this.inNRigheTotali = inNRigheTotali;
    }

    /**
     * @param inNPaginaCorrente the inNPaginaCorrente to set
     */
    public void setPaginaCorrente(int inNPaginaCorrente)
    {
        this.inNPaginaCorrente = inNPaginaCorrente;
    }

    /**
     * @return the inDimensionePagina
     */
    public int getNRighePerPaginaQuery()
    {
        return inDimensionePagina;
    }

    /**
     * @return the inNRigheTotali
     */
    public int getNRigheTotaliQuery()
    {
        return inNRigheTotali;
    }

    /**
     * @return the inNPaginaCorrente
     */
    public int getPaginaCorrenteQuery()
    {
        return inNPaginaCorrente;
    }

    /**
     * @param stSqlCampi the stSqlCampi to set
     */
    public void setSqlCampi(String stSqlCampi)
    {
        this.stSqlCampi = stSqlCampi;
    }

    /**
     * @param stSqlQuery the stSqlQuery to set
     */
    public void setSqlQuery(String stSqlQuery)
    {
        this.stSqlQuery = stSqlQuery;
    }

    /**
     * @param stSqlSort the stSqlSort to set
     */
    public void setSqlSort(String stSqlSort)
    {
        this.stSqlSort = stSqlSort;
    }

    /**
     * @param stDesQuery the stDesQuery to set
     */
    public void setSqlDesc(String stDesQuery)
    {
        this.stDesQuery = stDesQuery;
    }

    /**
     * @return the stSqlCampi
     */
    public String getSqlCampi()
    {
        return stSqlCampi;
    }

    /**
     * @return the stSqlQuery
     */
    public String getSqlQuery()
    {
        return stSqlQuery;
    }

    /**
     * @return the stSqlSort
     */
    public String getSqlSort()
    {
        return stSqlSort;
    }

    /**
     * @return the Description
     */
    public String getSqlDesc()
    {
        return stDesQuery;
    }

    /**
     * @return the total number of pages, or 0 if the page size is not set
     */
    public int getNPagineTotaliQuery()
    {
        // This rounds up. For example, 45 rows with 20 per page gives 3.
        if (inDimensionePagina == 0)
            return 0;
        else
        {
            int inPag = inNRigheTotali / inDimensionePagina;
            if ((inNRigheTotali % inDimensionePagina) > 0)
                inPag++;
            return inPag;
        }
    }

    /**
     * Inibisce l'uso del numero di righe totali della query della table
     */
    public void invalidateNumRowsQuery()
    {
        // With -1, getNPagineTotaliQuery gives 0 for any page size: -1 / 20 is 0 and -1 % 20 is
        // not above 0.
        this.inNRigheTotali = -1;
    }

    /*** A microdump is a smart dump that writes the LTable to a text line.
     * It drops the SQL information and only memorizes the pure values.
     * The output is never pretty due to performance reasons.
     * It is readable if the output is wide enough :)
     *
     * @return a String with a "0-pretty" output
     */
    public String microdump()
    {
        // Each field is followed by "|" and each row ends with "§". For example, [[a,b],[c,d]]
        // becomes "a|b|§c|d|§".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < this.numRows(); i++)
        {
            for (int j = 0; j < this.nCols(); j++)
            {
                sb.append(this.getS(i, j));
                sb.append(MICRODUMP_END_OF_FIELD);
            }
            sb.append(MICRODUMP_END_OF_ROW);
        }
        return sb.toString();
    }

    static final String MICRODUMP_END_OF_FIELD = "|";
    static final String MICRODUMP_END_OF_ROW = "§";

    /*** Parses a table that has been written using the microdump() method.
     *
     * @param data a String with the data to be parsed.
     * @return an LTable
     */
    public static LTable fromMicrodump(String data)
    {
        // Prima di tutto sostituisco i \n vecchio stile con i §
        if (data.contains("\n"))
            data = data.replace("\n", MICRODUMP_END_OF_ROW);

        // Rows are split on "|§", the terminator of a row's last field plus the row end.
        List<String> lst = Str.split(data, MICRODUMP_END_OF_FIELD + MICRODUMP_END_OF_ROW, false, 0, 9999);
        LTable out = new LTable();
        for (String sx : lst)
        {
            // Riga da splittare
            List<String> cols = Str.split(sx, MICRODUMP_END_OF_FIELD, true, 0, 9999);
            int j;
            int numRow = out.numRows();
            j = 0;
            for (String sy : cols)
            {
                // Every cell is restored as a String, whatever type it had before the dump.
                out.putS(numRow, j, sy);
                j++;
            }

        }
        return out;
    }

    /**
     * Controlla se esiste la riga in cui la colonna ha lo stesso valore di "value" (case insensitive)
     * Restituisce il numero riga in cui è stato trovato altrimenti torna -1
     */
    public int find(int nCol, String value)
    {
        // The match ignores case. A missing cell reads as "", so searching for "" matches it.
        for (int j = 0; j < this.numRows(); j++)
        {
            if (this.getS(j, nCol).equalsIgnoreCase(value))
                return j;
        }
        return -1;
    }

    public int find(int nCol, int value)
    {
        for (int j = 0; j < this.numRows(); j++)
        {
            // A missing or non-numeric cell reads as 0, so searching for 0 matches it.
            if (this.getI(j, nCol) == value)
                return j;
        }
        return -1;
    }

    public Object fetchRow(int nRow)
    {

        // The live row list is returned, so changes to it change the table. Rows past the end give
        // a new empty list.
        if (nRow > this.arD.size() - 1)
        {
            return new ArrayList<Object>();
        }
        else
            return this.arD.get(nRow);
    }

    // Sostituisce la lista delle righe e restituisce quella precedente
    public List<List<Object>> setList(List<List<Object>> nuovo)
    {
        // inMaxC is left unchanged, so nCols may not match the new rows. Use the two-argument
        // version to set it.
        List<List<Object>> ad = this.arD;
        this.arD = nuovo;
        return ad;
    }
    @Deprecated
    public ArrayList<List<Object>>setArrayList(ArrayList<List<Object>> nuovo){
        return (ArrayList<List<Object>>)setList(nuovo);
    }

    /**
     * Migliore del setList perche imposta anche la colonna massima
     */
    public List<List<Object>> setList(List<List<Object>> nuovo, int nCol)
    {
        // nCol is a column count, so 4 makes nCols return 4.
        this.inMaxC = nCol - 1;
        return this.setList(nuovo);
    }

    public boolean isEmpty()
    {
        return numRows() == 0;
    }

    public boolean isNotEmpty()
    {
        return numRows() > 0;
    }

    // The range
    public List<Integer> range()
    {
        return LLazyIntList.range(numRows());
    }

    // Rows list
    public List<LRow<?>> rows()
    {
        return new LRow.LT_RowList(this);
    }

    // Get row
    public LRow<?> row(int aRowNumber)
    {
        return new LRow<LTable>(this, aRowNumber);
    }

    // Get a column of values for a fixed column.
    public List<String> getColumnS(int nCol)
    {
        final List<String> lis = new ArrayList<String>(this.numRows());
        for (final int i : range())
        {
            lis.add(this.getS(i, nCol));
        }
        return lis;
    }

    public List<Integer> getColumnI(int nCol)
    {
        final List<Integer> lis = new ArrayList<Integer>(this.numRows());
        for (final int i : range())
        {
            lis.add(this.getI(i, nCol));
        }
        return lis;
    }

    /** Removes from the current table all the lines which do not satisfy the criteria of the parameter
     * @param atX the callback that is called for checking if the current row should be kept
     */
    public void filter(LRow.LRowFilter atX)
    {
        // The new list reuses the kept row lists. inMaxC is not lowered.
        final List<List<Object>> lst = new ArrayList<List<Object>>(arD.size());
        for (final LRow ih : this.rows())
        {
            if (atX.isGood(ih))
                lst.add(arD.get(ih.getRowNumber()));
        }
        this.arD = lst;
    }

    /** Finds a row for which filtering criteria is met
     *
     * @param atX the filtering criteria
     * @return the, first, inserted LRow object or an invalid one of nothing was found
     */
    public LRow<?> findFirst(LRow.LRowFilter atX)
    {
        for (final LRow ih : this.rows())
        {
            if (atX.isGood(ih))
                return ih;
        }
        // The invalid row belongs to a separate empty table, not this one.
        return LRow.invalidRow();
    }

    /*** Duplicates an LTable in memory.
     * @return a pointer to a new table
     */
    public LTable dup()
    {
        LTable nuovo = new LTable();
        nuovo.copyFrom(this, false);

        return nuovo;
    }

    /** Implements a copy constructor...
     * @param altraTable the table to copy from
     * @param copiaProfonda if we want a deep copy or a shallow one. Currently only shallow copy is supported.
     */
    protected void copyFrom(LTable altraTable, boolean copiaProfonda)
    {
        if (copiaProfonda)
        {
            throw new IllegalArgumentException("Deep copy not supported yet");
        }
        else
        {
            // The outer list is new but the row lists are shared. putObject on an existing row of
            // the copy also changes the original.
            this.arD = new ArrayList<List<Object>>(altraTable.arD);
        }
        this.inMaxC = altraTable.inMaxC;
        this.stSqlCampi = altraTable.stSqlCampi;
        this.stSqlQuery = altraTable.stSqlQuery;
        this.stSqlSort = altraTable.stSqlSort;
        this.stDesQuery = altraTable.stDesQuery;
        this.inNPaginaCorrente = altraTable.inNPaginaCorrente;
        this.inDimensionePagina = altraTable.inDimensionePagina;
        this.inNRigheTotali = altraTable.inNRigheTotali;
    }

    /** Returns the first row of this table.
     *
     * @return a row or an invalid row
     */
    public LRow<?> first()
    {
        if (isNotEmpty())
            return row(0);
        else return LRow.invalidRow();
    }

    /** Returns the last row of this table
     *
     * @return a row or an invalid row
     */
    public LRow<?> last()
    {
        if (isNotEmpty())
            return row(numRows() - 1);
        else return LRow.invalidRow();
    }

    /** Throws an exception if the current table does not have exactly one row, or returns the row.
     *
     * @return an unique row
     */
    public LRow<?> uniqueRow()
    {
        if (numRows() == 1)
            return row(0);
        else throw new IllegalStateException("The current table has " + numRows() + " rows. It should have exactly one.");
    }

}
