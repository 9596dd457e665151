/*
 * Maps column names to the integer column indexes of an LTable, so that every cell read, write,
 * search and column extraction can take a name instead of an index and then delegate to the
 * index-based overload. Names live only in hmColNames, which getColumnByName fills on demand and
 * setColumnName fills explicitly. getColumnName reverses the map for dump, which prints every cell
 * as "(row,name): value" with names padded to equal width. dup builds a new table that shares no
 * name map with this one.
 */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Estende LTable aggiungendo la possibilità di indicare i nomi delle colonne.
 */

public class LTitledTable
        extends LTable implements Serializable {

   /**
    * Name to column index. Names are unique keys, but nothing stops two names from pointing at the
    * same index, and indexes need not be below nCols().
    */
   Map<String, Integer> hmColNames = new HashMap<>();

   /**
    * Unknown names are not an error: they are registered at the first index from nCols() onward
    * that no other name uses, and that index is returned, so every by-name accessor below can
    * create a mapping as a side effect.
    */
   public int getColumnByName(String columnName) {
      if (hmColNames.containsKey(columnName)) {
         return hmColNames.get(columnName);
      } else {
         // Example: with nCols() = 3 and some name already mapped to 3, the loop skips to 4, so
         // the new name gets 4. Indexes below nCols() are never picked here, even if no name uses
         // them.
         int nc = super.nCols();
         while (hmColNames.containsValue(nc)) {
            nc++;
         }
         setColumnName(columnName, nc);
         return nc;
      }
   }

   public void setColumnName(String stColumnName, int col) {
      // Overwrites any earlier index for this name and does not check whether another name already
      // holds col.
      hmColNames.put(stColumnName, col);
   }

   @Override
   public String getColumnName(int n) {
      // Linear scan over all names. If several names share index n, the one returned is whichever
      // HashMap iteration reaches first.
      for (String stColName : hmColNames.keySet()) {
         if (hmColNames.get(stColName) == n) {
            return stColName;
         }
      }
      // Returned for any index with no name, so dump prints such columns as "#UNDEF".
      return "#UNDEF";
   }

   public String getS(int row, String columnName) {
      // Each by-name overload resolves the name through getColumnByName, so a misspelled name does
      // not fail here. It is registered as a new column past nCols(), and the call goes to that
      // index.
      return getS(row, getColumnByName(columnName));
   }

   public int getI(int row, String columnName) {
      return getI(row, getColumnByName(columnName));
   }

   public double getD(int row, String columnName) {
      return getD(row, getColumnByName(columnName));
   }

   public Object getObject(int row, String columnName) {
      return getObject(row, getColumnByName(columnName));
   }

   @Deprecated
   public Object get(int row, String columnName) {
      return get(row, getColumnByName(columnName));
   }

   public void putS(int row, String columnName, String value) {
      // Writing through a new name therefore targets a fresh index at or beyond nCols(), and the
      // base table decides how that index is handled.
      putS(row, getColumnByName(columnName), value);
   }

   public void putI(int row, String columnName, int value) {
      putI(row, getColumnByName(columnName), value);
   }

   public void putIS(int row, String columnName, String value) {
      putIS(row, getColumnByName(columnName), value);
   }

   public void putD(int row, String columnName, double value) {
      putD(row, getColumnByName(columnName), value);
   }

   public void putObject(int row, String columnName, Object value) {
      putObject(row, getColumnByName(columnName), value);
   }

   @Override
   public List<LRow<?>> rows() {
      // Row views are built with this table passed in, so they can reach the column names as well
      // as the cells.
      return new LRow.LTT_rowList(this);
   }

   public int find(String columnName, String value) {
      // Searches the column that the name resolves to; an unknown name is registered first, as in
      // the getters.
      return find(getColumnByName(columnName), value);
   }

   public int find(String columnName, int value) {
      return find(getColumnByName(columnName), value);
   }

   public List<String> getColumnS(String columnName) {
      return getColumnS(getColumnByName(columnName));
   }

   public List<Integer> getColumnI(String columnName) {
      return getColumnI(getColumnByName(columnName));
   }

   @Override
   public String dump(String stPrefisso) {
      // Per stampare bene bisogna prima ricavare il nome più lungo e allinearli
      String[] arNomi = new String[nCols() + 5];
      // Widest name length, used to pad every name to the same width. Example: names "id" and
      // "descrizione" give 11, so "id" gets 9 spaces.
      int lNomeMax = 0;
      for (int n = 0 ; n < nCols() ; n++) {
         arNomi[n] = getColumnName(n);
         if (arNomi[n].length() > lNomeMax) {
            lNomeMax = arNomi[n].length();
         }
      }

      StringBuilder sbDumpResult = new StringBuilder();
      sbDumpResult.append(stPrefisso + "--- Inizio Dump LTitledTable: \n");
      for (int x1 = 0 ; x1 < numRows() ; x1++) {
         for (int x2 = 0 ; x2 < nCols() ; x2++) {
            sbDumpResult.append(stPrefisso);
            sbDumpResult.append("(");
            sbDumpResult.append(x1);
            sbDumpResult.append(",");
            sbDumpResult.append(arNomi[x2]);
            for (int xx = 0 ; xx < (lNomeMax - arNomi[x2].length()) ; xx++) {
               sbDumpResult.append(" ");
            }
            sbDumpResult.append("): ");
            // Integers print as "5 i", doubles as "2.5d", strings in single quotes, null as
            // "--undef--", and anything else through toString.
            Object ogg = getObject(x1, x2);
            if (ogg == null) {
               sbDumpResult.append("--undef--\n");
            } else {
               if (ogg instanceof Integer) {
                  sbDumpResult.append(ogg.toString());
                  sbDumpResult.append(" i\n");
               } else if (ogg instanceof Double) {
                  sbDumpResult.append(ogg.toString());
                  sbDumpResult.append("d\n");
               } else if (ogg instanceof String) {
                  sbDumpResult.append("'");
                  sbDumpResult.append(ogg.toString());
                  sbDumpResult.append("'\n");
               } else {
                  sbDumpResult.append(ogg.toString()).append("\n");
               }
            }
         }
      }
      sbDumpResult.append(stPrefisso + "--- Fine Dump LTitledTable: \n");
      return sbDumpResult.toString();
   }

   @Override
   public LTitledTable dup() {
      LTitledTable ltDup = new LTitledTable();
      // The name map is always copied; whether any cell data comes along is decided by
      // LTable.copyFrom with false.
      ltDup.copyFom(this, false); // non copiamo i dati!
      return ltDup;
   }

   /**
    * The name map is copied, not shared. A later setColumnName on either table is not visible in
    * the other.
    */
   protected void copyFom(LTitledTable ltSource, boolean poCopiaDati) {
      // Copiamo gli attributi dell'oggetto base
      super.copyFrom(ltSource, poCopiaDati);
      // Copiamo gli attributi dell'oggetto esteso
      hmColNames = new HashMap<>(ltSource.hmColNames);
   }

   @Override
   public LRow<?> row(int i) {
      // Same as rows(): the single-row view also receives the table, not only its cells.
      return new LRow.ForLTT(this, i);
   }
}
