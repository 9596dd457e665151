/*
 * Maps agent ids in a report column to readable names, using a lookup built once from a table of
 * ids and names, and renders each as left-aligned italic text sorted as text.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 ** Decorazione per gli agenti.<br>
 ** Se conosco l'agente, converto il campo con il nome leggibile.
 **
 **/
public class AgentCP extends QmBaseColumnProcessor {

    Map<String, String> agents = new HashMap<>();

    /**
     * Column 0 is read as the id and column 1 as the name; if an id repeats, the last name seen is
     * kept.
     */
    public static AgentCP init(LTable table) {
        AgentCP n = new AgentCP();

        for (int r = 0; r < table.numRows(); r++) {
            String agId = table.getS(r, 0);
            String name = table.getS(r, 1);

            n.agents.put(agId, name);
        }

        return (n);
    }

    public AgentCP() {

    }

    @Override
    public Cell decorate(LTable qr, int rnum, ColumnInfo cInfo) throws TechException {

        String agId = qr.getS(rnum, cInfo.columnNumber);
        String name;

        // An unknown id falls back to itself, so a cell holding 101 with no entry shows 101.
        name = agents.getOrDefault(agId, agId);

        return new Cell(name, Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.ITALICS, Cell.Alarm.NONE, cInfo.width);
    }

    @Override
    public String sortAs() {
        return "T";
    }
}
