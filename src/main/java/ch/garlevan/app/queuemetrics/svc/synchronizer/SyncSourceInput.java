/*
 * Request body for the read services, naming which reader to use and its source string.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

import java.io.Serializable;

public class SyncSourceInput implements Serializable {
    public SynchronizerHandler.Reader sourceType;
    public String source;
}
