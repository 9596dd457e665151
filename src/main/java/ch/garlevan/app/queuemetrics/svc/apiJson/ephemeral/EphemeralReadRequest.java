package ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral;

import java.util.ArrayList;
import java.util.List;

/**
 * Read request; the lists for attributes, queues and agents may be empty or missing.
 */
public class EphemeralReadRequest {

    /**
     * Defaults are empty lists; the read service also treats a null list as empty, so a missing
     * field means no filter on it.
     */
    public List<String> attributes = new ArrayList<String>();
    public List<String> queues = new ArrayList<String>();
    public List<String> agents = new ArrayList<String>();

}
