/*
 * Turns a cell's raw value into display text through a lookup map and returns it as a plain-text
 * cell; the static helpers build that map from two columns of a helper table.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.HashMap;
import java.util.Map;

public class MapDecoderColumn extends DataColumn {

    private final Map<String, String> values;
    private final String valueNotFound;

    public MapDecoderColumn(Map<String, String> values, String valueNotFound) {
        this.valueNotFound = valueNotFound;
        this.values = values;
    }

    @Override
    public Cell decorate(LTable data, int row, ColumnInfo info) throws TechException {
        String value = data.getS(row, info.columnNumber);
        // The mapped value is used first, then valueNotFound; if the result is null, the raw value
        // is shown. With {"q1"->"Sales"} and no fallback, "q1" shows "Sales" and "q2" shows "q2".
        String rVal = values.getOrDefault(value, valueNotFound);
        if (rVal == null) {
            rVal = value;
        }
        return Cell.asPlainTextValue(rVal);
    }

    /**
     * Every row is read, and when a key repeats, the later row replaces the earlier one in the
     * HashMap.
     */
    public static Map<String, String> table2map(LTable tab, int colKey, int colValue) {
        final Map<String, String> decoder = new HashMap<>();
        for (final LRow row : tab.rows()) {
            decoder.put(row.getS(colKey), row.getS(colValue));
        }
        return decoder;
    }

    public static MapDecoderColumn asNomeCoda(Map<String, String> decoder) {
        return new MapDecoderColumn(decoder, null);
    }


    /**
     * The IVR, DNIS, call-tag and call-status helpers are identical: column 0 is the key, column 1
     * is the label, and unknown values fall back to themselves.
     */
    public static MapDecoderColumn asIVRDecor(LTable helperIvr) {
        final Map<String, String> decoder = table2map(helperIvr, 0, 1);
        return new MapDecoderColumn(decoder, null);
    }

    public static MapDecoderColumn asDnisDecor(LTable helperTable) {
        final Map<String, String> decoder = table2map(helperTable, 0, 1);
        return new MapDecoderColumn(decoder, null);
    }

    public static MapDecoderColumn asCallTagDecor(LTable helperTable) {
        final Map<String, String> decoder = table2map(helperTable, 0, 1);
        return new MapDecoderColumn(decoder, null);
    }
    
    public static MapDecoderColumn asCallStatusDecor(LTable helperTable) {
        final Map<String, String> decoder = table2map(helperTable, 0, 1);
        return new MapDecoderColumn(decoder, null);
    }
    
 
}
