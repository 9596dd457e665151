/*
 * Supplies one static helper, contaElementi, which returns a newly constructed LTable on each
 * call.
 */
package ch.garlevan.app.queuemetrics.d;

import it.garlevan.tpf.common.containers.LTable;

import java.util.stream.Stream;

public class ReportTools {

    public static LTable contaElementi(Stream s, int chiave) {
        return new LTable();
    }
}
