/*
 * One context entry: the key given to putS and the string stored under it.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import java.io.Serializable;

class KeyValuePair implements Serializable {

	public String key;
	public String value;

}
