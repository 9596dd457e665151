/*
 * Builds OutputBlock tables from three kinds of source. An OutputBlock is a JsTable that can also
 * carry an Rt3Block. Titled tables keep their column names, plain tables get names from their
 * position, and an existing JsTable is reused field by field.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.presentation.html.JsTable;

public class OutputBlock extends JsTable {

    public Rt3Block blockInfo;

    // Create from LTitledTable
    public static OutputBlock fromLTitledTable(LTitledTable tt) {

        OutputBlock out = new OutputBlock();

        int ncol = tt.nCols();
        int nrows = tt.numRows();

        // Walks column by column, calling putS with the source row index and the column title for
        // each cell, so a 2x3 table makes six putS calls.
        for (int c=0; c<ncol; c++) {

            String colName = tt.getColumnName(c);

            for (int r=0; r<nrows; r++) {
                String val = tt.getS(r,c);
                out.putS(r,colName, val);
            }
        }

        return out;
    }

    public static OutputBlock fromLTable(LTable tt) {

        OutputBlock out = new OutputBlock();

        int ncol = tt.nCols();
        int nrows = tt.numRows();

        for (int c=0; c<ncol; c++) {

            // Plain tables have no titles, so columns are named by position: "#0", "#1", and so
            // on.
            String colName = "#"+c;

            for (int r=0; r<nrows; r++) {
                String val = tt.getS(r,c);
                out.putS(r,colName, val);
            }
        }

        return out;
    }

    public static OutputBlock fromJsTable(JsTable rs) {

        OutputBlock out = new OutputBlock();

        // data and cols are assigned, not copied, so both tables share them afterwards. fexc and
        // recap must be non-null, and when empty they are replaced by null.
        out.data = rs.data;
        out.cols = rs.cols;
        out.fexc = rs.fexc.isEmpty() ? null : rs.fexc;
        out.recap = rs.recap.isEmpty() ? null : rs.recap;
        out.finf = rs.finf;

        return out;
    }

    public void setBlockInfo(Rt3Block rt3Block) {
        this.blockInfo = rt3Block;
    }
}
