/*
 * Holds the JSON-decoded list of key/value pairs to write into the context.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import java.io.Serializable;
import java.util.List;

public class ContextSetValuesInput implements Serializable {

	public List<KeyValuePair> contextValuesToSet;
}
