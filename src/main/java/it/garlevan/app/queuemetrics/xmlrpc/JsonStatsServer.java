/*
 * Serves one JSON request per call. The service name is cut from the request URI and matched,
 * ignoring case, to a new service object. That object is initialised with the connection,
 * properties, request and servlet context, and its fromJson result is serialised to JSON. Failures
 * become an error body and an HTTP status instead of propagating. Nothing is written to the
 * response directly: doRun stores the body, status, MIME type and encoding in the session's TPF
 * context under SYS_ keys, and flags the session to be abandoned.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskMeetingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskNoteService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskTrainingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAgentPCodes;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAgentQueues;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAuthService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAuthenticateService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmBroadcastMsgService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmFindAudioService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmInsertTagService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPushCfgService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaCallsToGradeService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormGradingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormReportService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormSummaryService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaReportService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmRealtimeService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmSetActivationKeyService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmStatsService;
import it.garlevan.app.queuemetrics.xmlrpc.services.SimpleJsonInJsonOutService;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Stats server servlet
 * </p>
 * <p>The DO servlet that makes JSON data available
 */
public class JsonStatsServer implements TpfProcessorInterface {
	
	private static final Logger logger = LoggerFactory.getLogger(JsonStatsServer.class);

	/**
	 * Entry point for the servlet
	 * 
	 * @param request
	 * @param servletContext
	 * @param conn
	 * @throws UserException
	 * @throws OptiLockException
	 * @throws TechException 
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext,
			Connection conn) throws UserException, OptiLockException, TechException {

		// Common initial declarations
		HttpSession sess=request.getSession();
		// The context is used after the try block to carry the output, so it must be in the
		// session even when the service lookup fails.
		LContext tpfContext=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder X=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser user=(LUser)sess.getAttribute("TPF_USER");

		LProperties qmProps=FA.props(servletContext);
		
		String response="?";
		int responseCode=200;
		

		// Statuses by path: 200 on success; 500, 501 or 502 for a technical, user or
		// optimistic-lock exception raised while the service builds its result; 598 for an unknown
		// service name; 599 for anything else, including exceptions thrown by init, which sits
		// outside the inner try.
		try {
			// If the URI does not have the expected shape, getServiceName returns a placeholder
			// that equals no service name, so the request ends in the 598 branch of getService.
			String xmlrpcService=getServiceName(Web.getWebappURI(request));
			AnyService srv=getService(xmlrpcService);
			// init must run before fromJson; each request gets its own service instance from
			// getService.
			srv.init(conn, qmProps, request, servletContext);			
			
			
			try {
				
				// Trasform it to JSON
				response=GarlevanJsonSerializer.toJson(srv.fromJson());
			}
			catch (TechException e) {
				throw new JsonRenderException(500, e.toString());
			}
			catch (UserException e) {
				throw new JsonRenderException(501, e.toString());
			}
			catch (OptiLockException e) {
				throw new JsonRenderException(502, e.toString());
			}
			
						

		}
		catch (JsonRenderException e) {
			// The exception's text becomes the body and its carried code the HTTP status, e.g. 598
			// for an unknown service.
			response=e.toString();
			responseCode=e.httpRespCode;
		}
		catch (Throwable t) {
			// Unexpected throwables are the only ones logged in doRun; the mapped exceptions above
			// reach the client without being logged here.
			logger.error(U.stringifyException(t));
			response=t.toString();
			responseCode=599;
		}
		
		
		// Assign output attributes
		tpfContext.putS("SYS_SESSION_ABANDON", "1");
		// Body and status are passed on as context values rather than written to the response
		// stream.
		tpfContext.putS("SYS_DIRECT_PRINT", response);
		tpfContext.putI("SYS_DIRECT_PRINT_RCODE",responseCode);
		tpfContext.putS("SYS_MIME_TYPE","application/json");
		tpfContext.putS("SYS_ENCODING","UTF-8");
	}

	/**
	 * Returns an instance of the XmlRpcService whose
	 * short name is the requested one
	 * @throws JsonRenderException 
	 */	
	private AnyService getService(String serviceNameShort)
			throws JsonRenderException {
		// Checks run in order and the first equal name wins; "qmstats" and "QMSTATS" both select
		// the stats service. Keys are not always the class names: "QmAddNoteTask" selects
		// QmAddTaskNoteService and "QmQaGrading" selects QmQaFormGradingService.
		if (serviceNameShort.equalsIgnoreCase("QmStats")) return new QmStatsService();
		if (serviceNameShort.equalsIgnoreCase("QmRealtime")) return new QmRealtimeService();
		if (serviceNameShort.equalsIgnoreCase("QmAuth")) return new QmAuthService();
		if (serviceNameShort.equalsIgnoreCase("QmAuthenticate")) return new QmAuthenticateService();
		if (serviceNameShort.equalsIgnoreCase("QmFindAudio")) return new QmFindAudioService();
		if (serviceNameShort.equalsIgnoreCase("QmInsertTag")) return new QmInsertTagService();
		if (serviceNameShort.equalsIgnoreCase("QmBroadcastMsg")) return new QmBroadcastMsgService();
		if (serviceNameShort.equalsIgnoreCase("QmAddNoteTask")) return new QmAddTaskNoteService();
		if (serviceNameShort.equalsIgnoreCase("QmAddTrainingTask")) return new QmAddTaskTrainingService();
		if (serviceNameShort.equalsIgnoreCase("QmAddMeetingTask")) return new QmAddTaskMeetingService();
		if (serviceNameShort.equalsIgnoreCase("QmAgentQueues")) return new QmAgentQueues();
		if (serviceNameShort.equalsIgnoreCase("QmAgentPCodes")) return new QmAgentPCodes();
		if (serviceNameShort.equalsIgnoreCase("QmQaReport")) return new QmQaReportService();
		if (serviceNameShort.equalsIgnoreCase("QmQaFormReport")) return new QmQaFormReportService();
		if (serviceNameShort.equalsIgnoreCase("QmQaFormSummary")) return new QmQaFormSummaryService();
		if (serviceNameShort.equalsIgnoreCase("QmQaGrading")) return new QmQaFormGradingService();
		if (serviceNameShort.equalsIgnoreCase("QmQaCallsToGrade")) return new QmQaCallsToGradeService();
		if (serviceNameShort.equalsIgnoreCase("QmSetActivationKey")) return new QmSetActivationKeyService();
		if (serviceNameShort.equalsIgnoreCase("QmPushCfgService")) return new QmPushCfgService();
		if (serviceNameShort.equalsIgnoreCase("SimpleJsonInJsonOutService")) return new SimpleJsonInJsonOutService();
		
		
		// Should never come here in normal conditions
		String msg="Unknown JSON Service: '"+serviceNameShort+"'";
		logger.error(msg);
		// Caught by doRun's JsonRenderException handler, which turns it into the response body
		// with status 598.
		throw new JsonRenderException(598, msg);
	}
	
	// Compiled once for all requests
	private static Pattern pUri = Pattern.compile("^.+?/(.+?)/.+?\\.do(\\?.*)?");

	/**
	 * Extracts the service name from the Tomcat URI: the path segment
	 * that comes after the first one and before the .do page
	 */
	public static String getServiceName(String uri) {
		// Example: for "/qm/QmStats/api.do?x=1" the lazy first part takes "/qm", the group takes
		// "QmStats" up to the next slash, "api" comes before ".do" and "?x=1" fills the optional
		// query group, so "QmStats" is returned. matches() needs the whole string to fit, so text
		// after ".do" that does not start with "?" fails. For "/a/B/c/d.do" the group captures
		// "B", because it stops at the first slash that lets the rest match.
		Matcher uriMatcher=pUri.matcher(uri);
		if (uriMatcher.matches()) {
			return uriMatcher.group(1);
		}
		
		// ERROR: no regexp match
		logger.error("Cannot extract Service name from  uri '"+uri+"'");
		// This placeholder equals no known service name, so getService rejects it with 598.
		return "---no-regexp-match----";
	}
	

}
