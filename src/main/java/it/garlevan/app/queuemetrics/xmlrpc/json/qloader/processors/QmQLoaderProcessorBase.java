/*
 * Base for the loader's JSON processors. The caller first runs init with the service and the
 * parsed request; init resolves the partition from the request token and reads the squash setting.
 * The caller then calls process(), which builds an empty answer, lets the subclass fill it, and
 * sets OK only if no exception escaped. Subclasses reach the connection, properties and user
 * through getParent.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.QmQLoaderService;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

public abstract class QmQLoaderProcessorBase<T extends QmQLoaderVectorBase> {

	private T request;
	private QmQLoaderService parent;
	private String partition;
	private String squashedPartition;

	protected abstract T getNewAnswerInstance();

	protected abstract void process(T response) throws TechException, UserException;

	public T process() throws TechException, UserException {
		T resp = getNewAnswerInstance();
		process(resp);
		resp.setResultStatus("OK");
		return resp;
	}

	public void init(QmQLoaderService parent, T request) throws TechException {
		this.parent = parent;
		this.request = request;
		// init must run before process. Until then the partition is null, and a token without a
		// matching sql: partition makes init throw.
		this.partition = loadCorrectPartition();

		this.squashedPartition = loadSquashedPartition();
	}

	public QmQLoaderService getParent() {
		return parent;
	}

	protected T getRequest() {
		return request;
	}

	protected String getPartition() {
		return partition;
	}


	protected String getSquashedPartition() {
		return squashedPartition;
	}

	protected boolean useSquashedPartition() {
		// Any non-empty cluster.squashTo value turns squashing on, because empty is the default.
		return !(getSquashedPartition().isEmpty());
	}

	/**
	 * Load the actual partition (sql:xxxx) based on the token requested by the
	 * request.
	 */
	private String loadCorrectPartition() throws TechException {
		String activePartition = "";

		String token = request.getToken();

		LProperties ee = getParent().getProps();

		if (token != null && !token.isEmpty()) {
			LTable clu = FA.getClusterServerList(ee, getParent().getLUser());

			for (int i = 0; i < clu.numRows(); i++) {
				// Column 0 holds the token and column 1 holds the partition. The loop does not
				// break, so if a token is duplicated the last match wins.
				if (clu.getS(i, 0).compareTo(token) == 0) {
					activePartition = clu.getS(i, 1);
				}
			}
		} else {
			// With no token, the default queue log setting is used instead of the cluster list.
			activePartition = Props.defaultQueueLogFile(ee);
		}

		if (activePartition.isEmpty()) {
			throw new TechException("Empty partition found for token: '" + token + "'");
		}
		if (!activePartition.toLowerCase().startsWith("sql:")) {
			throw new TechException("Found partition '" + activePartition + "' does not start with sql:");
		}

		if (activePartition.length() <= activePartition.indexOf(":")) {
			throw new TechException("Invalid partition found in configuration after sql: token for '" + token + "'");
		}

		// Now rip the DB name from the token
		activePartition = activePartition.substring(activePartition.indexOf(":") + 1);
		// For 'sql:qm_db' only 'qm_db' is kept, and it is quoted before being stored.
		activePartition = SQL.quoteString(activePartition);
		return activePartition;
	}


	private String loadSquashedPartition() {
		return getParent().getProps().getS("cluster.squashTo", "");
	}




	/**
	 * check the parameters. here we guarantee that we will always have 6 fields.
	 */
	protected static List<String> checkParameters(String[] qp) throws TechException {
		List<String> ret = new ArrayList<>();

		if (qp != null) {
			for (String s : qp) {
				if (s == null) {
					s = "";
				}
				ret.add(s);
			}
		}

		// Pads the list with empty strings up to six entries and never trims it. A null input
		// gives six empty strings, and eight inputs stay eight.
		for (int i = ret.size(); i < 6; i++) {
			ret.add("");
		}

		return ret;
	}

}
