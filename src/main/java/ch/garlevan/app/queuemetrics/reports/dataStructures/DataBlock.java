/*
 * Pairs a JsTable with a data block view id string in a serializable holder; toString prints both
 * fields.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.tpf.presentation.html.JsTable;

import java.io.Serializable;

public class DataBlock implements Serializable {
    /**
     * Both fields are package-private, so classes in this package can read and write them directly
     * without going through the accessors.
     */
    JsTable table;
    String dataBlockViewId;

    public JsTable getTable() {
        return table;
    }

    public void setTable(JsTable table) {
        this.table = table;
    }

    public String getDataBlockViewId() {
        return dataBlockViewId;
    }

    public void setDataBlockViewId(String dataBlockViewId) {
        this.dataBlockViewId = dataBlockViewId;
    }

    @Override
    public String toString() {
        return "DataBlock{" +
                "table=" + table +
                ", dataBlockViewId='" + dataBlockViewId + '\'' +
                '}';
    }
}
