/*
 * Request body for the compare services, holding both configurations, an optional mode and the
 * chunk fields.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import java.io.Serializable;

public class SyncConfigurationInput implements Serializable {
    public SConfiguration oldCfg;
    public SConfiguration newCfg;
    public SyncComparator.Mode mode;
    public int chunkNumber = -1;
    /**
     * Zero selects the unchunked path.
     */
    public int nOfChunks = 0;
}
