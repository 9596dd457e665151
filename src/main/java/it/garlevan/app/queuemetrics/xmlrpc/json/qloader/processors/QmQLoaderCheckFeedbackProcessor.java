package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.platform.pbxs.StoredActionsConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionContainer;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionResult;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers the loader's feedback poll: records the outcome of actions it reported, then sends back
 * the actions still waiting for this token and marks them as sent.
 */
public class QmQLoaderCheckFeedbackProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckFeedbackVector> {
	private static final Logger logger = LoggerFactory.getLogger(QmQLoaderCheckFeedbackProcessor.class);

	@Override
	protected QmQLoaderCheckFeedbackVector getNewAnswerInstance() {
		return new QmQLoaderCheckFeedbackVector();
	}

	@Override
	protected void process(QmQLoaderCheckFeedbackVector response) throws TechException, UserException {
		QmQLoaderCheckFeedbackVector req = getRequest();
		Connection con = getParent().getConnection();

		String token = req.getToken();
		String msg = "";

		/*
		* Process results from uniloader, if any
		*/
		QmQLoaderFeedbackActionResult[] retResults = req.getResults();
		if (retResults != null) {

			for (QmQLoaderFeedbackActionResult singleRet : retResults) {
				String id = singleRet.getId();
				String status = singleRet.getResultStatus();
				String res = singleRet.getResult();

				// Any status other than "OK", in any case, marks the action as failed with the
				// returned result text.
				if (status.equalsIgnoreCase("OK")) {
					StoredPbxAction.setToOk(con, id);
				} else {
					StoredPbxAction.setToKo(con, id, res);
				}
			}
		}

		/*
		* Get the list of waiting statements
		*/
		List<StoredPbxAction> waits = StoredPbxAction.loadWaitOps(con, token);

		// Each creating user is authenticated once, however many of its actions are waiting.
		final Map<Integer, LUser> cacheUser = buildUsersCache(waits, con, getParent().getProps());
		List<QmQLoaderFeedbackActionContainer> toExtLoader = new ArrayList<>();

		/*
		* Convert the waiting statements to a template for the loader
		*/
		for (StoredPbxAction op : waits) {
			Integer uid = op.sys_user_creazione;

			// skip operations whose user could not be authenticated
			if (cacheUser.containsKey(uid)) {
				LUser law = cacheUser.get(uid);
				StoredActionsConsole console = PlatformFactory.getStoredActionsConsole(law, getParent().getProps(), con);
				try {

					QmQLoaderFeedbackActionContainer res = console.getGeneratedStatements(op, true);

					toExtLoader.add(res);

				} catch (Throwable t) {
					// Never fail: log the problem and mark the operation as failed.
					String errEx = "Failed execution of " + op + " on console " + console.getTypeOf();
					logger.error(errEx, t);

					StoredPbxAction.setToKo(con, op.id, errEx);

				}
			}
		}

		// Final bundle is ready: set the various values to the json response vector

		response.setToken(token);

		// With nothing to send, the actions of the response are left unset rather than set to an
		// empty array.
		if (!toExtLoader.isEmpty()) {
			response.setActionsAsList(toExtLoader);

			LProperties props = getParent().getProps();
			// Either verbose flag turns on the dump; it is written at error level so it shows
			// whatever the configured log level.
			boolean verbose = props.getB("platform.freeswitch.verbose", false)
					|| props.getB("platform.directami.verbose", false);
			if (verbose) {
				logger.error("N. Generated feedback actions: for Uniloader:" + toExtLoader.size());
				for (QmQLoaderFeedbackActionContainer fb : toExtLoader) {
					logger.error(fb.toString());
				}
			}
		}


		// Now flag statements as sent to the external server
		for (QmQLoaderFeedbackActionContainer fb : toExtLoader) {
			StoredPbxAction.setToSent(con, fb.getId(), fb.getActions());
		}

		// Now eventually purge old processed record
		StoredPbxAction.purgeOldStuff(con);
		response.setResult(msg);
	}

	/**
	 * Build a map of users needed by pbx actions
	 * 
	 * @param buffer     List of operations to do
	 * @param con        DB connection
	 * @param ee         Configuration properties
	 * @return A map with userIds, and the corresponding logged in user
	 */
	private Map<Integer, LUser> buildUsersCache(List<StoredPbxAction> buffer, Connection con,
			LProperties ee) {
		Set<Integer> keys = new HashSet<>();
		for (StoredPbxAction op : buffer) {
			keys.add(op.sys_user_creazione);
		}
		return buildUsersCache(keys, con, ee);
	}

	/**
	 * Build a map of logged in users.
	 * 
	 * @param keys       User ids
	 * @param con        DB Connection
	 * @param ee         Configuration properties
	 * @return new Map with logged in users
	 */
	private Map<Integer, LUser> buildUsersCache(Set<Integer> keys, Connection con, LProperties ee) {
		Map<Integer, LUser> ret = new HashMap<>();
		LogOn lo = FA.buildLogOn(con, ee);
		for (int k : keys) {
			try {
				LUser u = lo.autenticaUserById(k);
				ret.put(k, u);
			} catch (TechException te) {
				getParent().getLogger().error("Exception logging on UserId #" + k + " in a feedback statement", te);
			} catch (LogonException le) {
				getParent().getLogger().error("Invalid UserId #" + k + " in a feedback statement - LogonException");
			}
		}

		return ret;
	}

}
