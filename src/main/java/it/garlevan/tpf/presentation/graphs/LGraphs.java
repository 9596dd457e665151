package it.garlevan.tpf.presentation.graphs;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Base of the graph generators: draws an LTable as a pie or as up to four line series, at the
 * size and title set in the graph_ fields.
 */
public abstract class LGraphs {
    public int graph_width = 400;
    public int graph_height = 200;
    public String graph_title = "";
    /** Pixels per plotted point: longer series are resampled to graph_width / graph_pixelDensity points. */
    public int graph_pixelDensity = 4;

    /** Rounds a maximum up to the end of a round axis, 1, 2 or 5 times a power of ten: e.g. 37 gives 50, 0 gives 1. */
    protected int getSaneMax(int max) {
        // step is a long, so m * step cannot overflow; any max above 2,000,000,000 ends at
        // 5,000,000,000 and is capped to Integer.MAX_VALUE. A negative max gives 1.
        for (long step = 1; ; step *= 10) {
            for (int m : new int[]{1, 2, 5}) {
                if (m * step >= max) return (int) Math.min(Integer.MAX_VALUE, m * step);
            }
        }
    }

    /** Pie of column 1, labelled with column 0. */
    public abstract String drawPie(LTable dataTable);

    /** Line graph of up to four columns, each with its short name; a column of -1 is left out. */
    public abstract String drawMultiLineGraph(LTable dataTable, String sn1, int c1, String sn2, int c2,
                                              String sn3, int c3, String sn4, int c4);
}
