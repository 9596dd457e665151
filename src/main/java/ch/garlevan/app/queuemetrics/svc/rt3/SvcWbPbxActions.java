/*
 * Runs one PBX action for the client. The JSON field "commandParms" is read into a command, copied
 * onto a QmPbxActionVector and passed to QmPbxActionsService, and the service reply is serialized
 * to JSON text inside an ActionResult. Checked exceptions and other throwables raised inside the
 * action block are caught, not propagated: they become a "KO: ..." result string with ERROR
 * status.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PBXCommand;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPbxActionsService;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Allows to execute actions on the PBX.
 */

public class SvcWbPbxActions extends BaseJsonDoService {

	final static Logger logger = LoggerFactory.getLogger(SvcWbPbxActions.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	/**
	 * @see it.garlevan.app.queuemetrics.svc.BaseJsonDoService#perform()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object perform() throws TechException {
		// Props
		Rt3PBXCommand pc = (Rt3PBXCommand) getJsonObject("commandParms",
				Rt3PBXCommand.class);
		LProperties oP = FA.props(context);
		String retStr = "?";

		// Go on with the Service
		QmPbxActionsService service = new QmPbxActionsService();
		// The service gets the database connection, properties, request and context here, and this
		// must happen before process is called below.
		service.init(conn, oP, request, context);

		logger.warn("Performing action: " + pc);
		
		// Retcode
		OutputReply.Status retCode = OutputReply.Status.OK;

		// The inner try maps the service's checked exceptions to JsonRenderException, so the outer
		// catch can build the KO reply in one place.
		try {
			try {
				QmPbxActionVector retV = null;

				// Build the action params
				QmPbxActionVector params = new QmPbxActionVector();
				ArrayList<String> listCampos = new ArrayList<String>();
				listCampos.add(pc.queue);
				params.setAction(pc.action);
				params.setAgent(pc.agentCode);
				params.setServer(pc.server);
				params.setExtension(pc.agentExtension);

				params.setPause(pc.pause);
				params.setCallid(pc.call);
				params.setTargetext(pc.localExtension);
				params.setSpyMode(PBXConsole.SpyMode.getSpyModeFromString(pc.monitorMode));


				// Queues come as a pipe-separated list; duplicates are dropped
				ArrayList<String> consolidatedList = new ArrayList<>();

				// Splits on the pipe and keeps first occurrences in order, so "q1|q2|q1" becomes
				// [q1, q2]. A null queue makes this throw, and the Throwable branch then returns
				// an ERROR result.
				for (String k : pc.queue.split("\\|")) {
					if (!consolidatedList.contains(k)) {
						consolidatedList.add(k);
					}
				}

				params.setQueues(consolidatedList);

				logger.warn("Performing " + params.toString());

				retV = service.process(params);

				logger.warn("Response: " + retV.toString());

				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
				retStr = mapper.writeValueAsString(retV);
			} catch (TechException u) {
				// TechException is wrapped with code 500 and UserException with 501.
				throw new JsonRenderException(500, u.toString());
			} catch (UserException u) {
				throw new JsonRenderException(501, u.toString());
			}
		} catch (JsonRenderException j) {
			retStr = renderJsonException(j.toString());
			retCode = OutputReply.Status.ERROR;
		} catch (Throwable ex) {
			logger.error(U.stringifyException(ex));
			// Unexpected failures are logged with their stack trace, unlike JsonRenderException,
			// which is only rendered.
			retStr = renderJsonException(ex.toString());
			retCode = OutputReply.Status.ERROR;
		}

		ActionResult ud = new ActionResult();
		ud.setup(retCode, 0);
		// resp holds either the serialized service reply or the KO JSON from renderJsonException.
		ud.resp = retStr;

		return ud;
	}

	/**
	 * State data to be returned to the client
	 */
	public static class ActionResult extends OutputReply implements Serializable {
		/**
		 * Holds JSON as plain text, so the client must parse it a second time.
		 */
		public String resp = "";
	}

	/**
	 * @param ex The error text to report as a KO result status.
	 */
	private String renderJsonException(String ex) {
		try {
			QmPbxActionVector retQmPbx = new QmPbxActionVector();
			// The "KO: " prefix in resultStatus marks the failure for the client.
			retQmPbx.setResultStatus("KO: " + ex);
			return new ObjectMapper().writeValueAsString(retQmPbx);
		} catch (JsonProcessingException e) {
			logger.error(U.stringifyException(e));
			// Hand-built text used only when Jackson cannot serialize the KO vector.
			return "{ 'resultStatus' => 'KO: " + e.toString() + "' }";
		}
	}
}
