/*
 * JSON request body for the commit services, holding the action set to apply.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;

import java.io.Serializable;

public class SyncActionsInput implements Serializable {
    public SActionSet actionSet;
}
