package it.garlevan.tpf.presentation.html.st;

/**
 * Contenitore di informazioni utilizzate per costruire le intestazioni delle colonne e associare il corretto {@link ColumnProcessor}.
 * L'ordinamento e' descritto come stringa in {@link ColumnInfo#sortBy}.
 *
 * ATTENZIONE: i campi non settati sono stringhe vuote (tranne columnNumber):
 * per controllare la possibilità di far ordinare la colonna usare <b>isSortable()</b>.
 *
 */
public class ColumnInfo {
    public int    columnNumber = 0;  // Numero della colonna
    public String titleId   = "";    // Id del titolo, nel caso utile per ottenere il titolo da tabella di decodifica
    public String title   = "";      // Il titolo della colonna
    public String tooltip = "";    // Il tooltip
    public String width   = "";      // Larghezza della colonna
    public String sortBy   = "";     // Campo per ordinare

    public static ColumnInfo build(int iColumnNumber, String stColTitleId, String stColTitle) {
        ColumnInfo o = new ColumnInfo();
        o.columnNumber = iColumnNumber;
        o.titleId = stColTitleId;
        o.title = stColTitle;
        return o;
    }

    @Override
    public String toString() {
        return "ColumnInfo{" +
                "columnNumber=" + columnNumber +
                ", titleId='" + titleId + '\'' +
                ", title='" + title + '\'' +
                ", tooltip='" + tooltip + '\'' +
                ", width='" + width + '\'' +
                ", sortBy='" + sortBy + '\'' +
                '}';
    }

    // Si e' ordinabile se c'e' un riferimento per ordinare
    public boolean isSortable() { if (sortBy.equalsIgnoreCase("")) return false; else return true; }
}
