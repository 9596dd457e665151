/*
 * A batch of attributes pushed together, sharing one validity in seconds.
 */
package ch.garlevan.app.queuemetrics.qap.ephemeral.bo;

import java.util.ArrayList;
import java.util.List;

public class EphemeralRequest {
    public int validity = 0;
    public List<EphemeralAttribute> attributes= new ArrayList<>();
}
