package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentLocationDecor implements TpfCellDecoratorInterface {

    private LTable ltDatiAgenti;

    public agentLocationDecor(LTable _ltDatiAgenti) {
        ltDatiAgenti = _ltDatiAgenti;
    }

    /**
     * Shows the value decoded from column 3 of the agent data for the
     * agent in the cell.
     */
    public String decorate(LTable t, int r, int c, String w) throws TechException {
        String agent = t.getS(r, c);
        // Looks up the agent in column 0 of the agent data and takes column 3.
        String trueValue = FA.decodificaDaLTable(agent, ltDatiAgenti, 0, 3, false);
        // Use a dash for an empty value
        if (trueValue.length() == 0) {
            trueValue = "-";
        }
        return " <td class='stData' style='width: " + w + ";'> " + Str.safeHtml(trueValue) + " </td>\n";
    }
}
