/*
 * Reply body for the commit services. result is fixed at OK, and errorMap stays an empty map until
 * a committer result is assigned.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

class SyncCommitterResponse extends OutputReply implements Serializable {
    public String result = "OK";
    public Map<String, String> errorMap = Collections.EMPTY_MAP;
}
