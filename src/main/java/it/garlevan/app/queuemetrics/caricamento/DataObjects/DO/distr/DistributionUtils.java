/*
 * Reads two per-queue values from an LContext: a skill-ID-to-name map built from the DATI_skills
 * table, and the SLA threshold for the queue named in CODA_composizione, with a property-based
 * fallback.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

public class DistributionUtils {
    public static Map<String, String> getSkillNamesFromContext(LContext c) {
        LTable lt = c.getLt("DATI_skills");

        Map<String, String> rv = new HashMap<String, String>();
        // Column 0 is the key and column 1 the name, so a repeated ID keeps the name from its last
        // row.
        for (int i = 0; i < lt.numRows(); i++) {
            rv.put(lt.getS(i, 0), lt.getS(i, 1));
        }

        return rv;
    }

    public static int getSlaForCurrentQ(LContext c, LProperties props) {
        int rv = FA.getSLAForQueue(c.getS("CODA_composizione"),
                c.getLt("DATI_code"));
        // A result of 0 means no SLA was found, and the configured max initial delay is used
        // instead.
        if (rv == 0) {
            rv = Props.slaMaxInitialDelay(props);
        }

        return rv;
    }
}
