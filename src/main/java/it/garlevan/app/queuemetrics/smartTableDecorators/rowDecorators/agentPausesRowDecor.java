/*
 * Emits the opening tr tag for a table that mixes agent pauses and sessions. A negative rowIdx
 * gets the header class. A data row gets ST_PAU when column 0 is "P", whatever its case, and
 * ST_SES otherwise.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentPausesRowDecor implements TpfCellDecoratorInterface {

    public agentPausesRowDecor() {
    }


    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth)
        throws TechException {

        if (rowIdx < 0) { // Header

            return("<tr class='ST_TRH'>");

        } else { // Row content

            String csRet = "";

            // Pauses or sessions?

            String sPauseOrSession = (lt.getS(rowIdx, 0));

            // "p" also matches; any other value, including an empty cell, falls through to the
            // session style.
            if (sPauseOrSession.equalsIgnoreCase("P")) {

                csRet = "ST_PAU";

            } else {

                csRet = "ST_SES";

            }

            return("<tr class='" + csRet + "'>\n");

        }


    }


}
