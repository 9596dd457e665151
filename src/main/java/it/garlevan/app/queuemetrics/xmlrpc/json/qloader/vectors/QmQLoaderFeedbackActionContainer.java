package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import java.util.Arrays;

/**
 * The commands generated for one stored PBX action, to be run by the loader on the given
 * host and port; id is the stored action the loader reports back on.
 */
public class QmQLoaderFeedbackActionContainer {

	private String id = "";
	private String host = "";
	/**
	 * Stays 0 until set.
	 */
	private int port;
	/**
	 * Defaults to an empty array, so toString prints [] rather than null before actions are set.
	 */
	private String[] actions = new String[0];

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String[] getActions() {
		return actions;
	}

	public void setActions(String[] actions) {
		this.actions = actions;
	}

	@Override
	public String toString() {
		return "QmQLoaderFeedbackActionContainer{id='" + id + "', host='" + host + "', port=" + port
				+ ", actions=" + Arrays.toString(actions) + '}';
	}
}
