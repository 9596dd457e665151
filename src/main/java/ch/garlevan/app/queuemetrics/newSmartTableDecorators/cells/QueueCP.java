/*
 * Maps queue ids in a report column to display names, using a lookup built once from a table whose
 * column 0 is the name and column 1 the id, and renders each as left-aligned italic text sorted as
 * text.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 ** Decorazione per le queue.<br>
 ** Converte la coda in nome completo e, se disponibile, nel suo
 ** nome leggibile.
 **
 **/
public class QueueCP extends QmBaseColumnProcessor {

    Map<String, String> queues = new HashMap<>();

    public static QueueCP init(LTable table) {
        QueueCP n = new QueueCP();

        for (int r = 0; r < table.numRows(); r++) {
            String name = table.getS(r, 0);
            String qId = table.getS(r, 1);

            // Ids that contain a pipe, or that BasicSettings treats as wildcarded, are left out of
            // the map, so such cells show their raw id.
            if (!isWildcardOrSet(qId)) {
                n.queues.put(qId, name);
            }
        }

        return (n);
    }

    static private boolean isWildcardOrSet(String qId)
    {
        if (qId.contains("|")) {
            return(true);
        }

        if (BasicSettings.isWildcarded(qId))
        {
            return(true);
        }

        return(false);
    }

    public QueueCP() {

    }

    @Override
    public Cell decorate(LTable qr, int rnum, ColumnInfo cInfo) throws TechException {

        String qu = qr.getS(rnum, cInfo.columnNumber);
        String name;

        // A missing id falls back to itself: a cell holding 300 with no entry shows 300.
        name = queues.getOrDefault(qu, qu);

        return new Cell(name, Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.ITALICS, Cell.Alarm.NONE, cInfo.width);
    }

    @Override
    public String sortAs() {
        return "T";
    }
}
