/*
 * Emits opening tr tags for payroll session detail rows. Pause rows get their own class, and rows
 * are striped by the parity of their index. The constructor sets which column marks a row as a
 * pause.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class payrollSessionDetailDecor implements TpfCellDecoratorInterface {

    private int sessionPauseIdentifierCol = 0;

    public payrollSessionDetailDecor(int sessionPauseIdentifierCol) {
        this.sessionPauseIdentifierCol = sessionPauseIdentifierCol;
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String colWidth) throws TechException {
        if (rowIdx < 0) { // Header

            return ("<tr class='ST_TRH'>");

        } else { // Row content

            String pause = lt.getS(rowIdx, this.sessionPauseIdentifierCol).toUpperCase();

            // After upper-casing, any value other than "P" is dropped, so session rows use the
            // plain ST_TR classes.
            if (pause.compareTo("P") != 0) pause = "";

            // The low bit of rowIdx picks 0 or 1: row 3 with "p" gives ST_TRP1, and row 4 of a
            // session gives ST_TR0.
            return "<tr class='ST_TR"+pause+(((rowIdx &1)!=0)?1:0)+"'>";

        }
    }
}
