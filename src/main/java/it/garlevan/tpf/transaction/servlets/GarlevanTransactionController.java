package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LBlob;
import it.garlevan.tpf.common.containers.LChecks;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.common.containers.LVerbChosen;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.servlets.common.ServletEnvironment;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * This is the TPF4j transaction controller servlet.
 * <p/>
 * <p/>
 * It reads the verb to run from the request, either as the TPF_VERBO parameter
 * or from the "XXX.do" URI, and dispatches it.
 * <p/>
 * <p/>
 * Webservice verbs are handed over to the service executor. Classic verbs
 * receive the request parameters into the session context (LContext), open a
 * JDBC connection and run each processor class of the verb; the result is
 * then streamed directly or the user is redirected or forwarded to the
 * destination page.
 * <BR>
 */
public class GarlevanTransactionController extends HttpServlet {

	/** Number of milliseconds above which a request's run time is logged as a warning */
	public static final long LONG_TRANSACTION_MS = 1000;

	/** Servlet related configuration and methods. */
	final ServletEnvironment servletEnv = new ServletEnvironment();

	static final Logger logger = LoggerFactory.getLogger(GarlevanTransactionController.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() throws ServletException {
		// Initializing parameters.
		servletEnv.init(this);
		// Initializing context.
		setupOrDestroyContext(true, getServletContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy() {
		servletEnv.destroy(this);
		// Destroying context.
		setupOrDestroyContext(false, getServletContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		serveRequestWrapper("GET", req, res);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		serveRequestWrapper("POST", req, res);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doPut(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		serveRequestWrapper("PUT", req, res);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doDelete(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		serveRequestWrapper("DELETE", req, res);
	}

	/**
	 * Runs a Class set in the verb.
	 *
	 * @param verb   Verb to run
	 * @param req    Contains the encoding to correctly set input parameters.
	 * @param ctx    Servlet context, can be null
	 * @param con    Connected JDBC Connection, can be null
	 * @param httpSe Session.
	 * @return Next page.
	 * @throws TechException If anything goes wrong.
	 */
	public String runVerb(LVerb verb, HttpServletRequest req, ServletContext ctx, Connection con, HttpSession httpSe)
		throws TechException {

		// Classes run in list order, each on the same request and connection; the first one that
		// throws ends the loop and the rest are never run.
		List classi = verb.getClassi();
		String destinazione = "";
		long ora = 0;
		for (int i = 0; i < classi.size(); i++) {

			String classe = (String) classi.get(i);
			myLog(req, "Instantiating class", classe);
			// Tells the two ClassCastException sources apart: false means the cast of the new
			// instance failed, true means the cast was raised inside doRun.
			boolean preCast = false;

			try {
				TpfProcessorInterface myia;
				myia = (TpfProcessorInterface) U.newInstance(classe);
				// From here on a ClassCastException comes from the processor's own code, not from
				// the interface check.
				preCast = true;
				ora = System.currentTimeMillis();
				myia.doRun(req, ctx, con);
				myLog(req, "Class '" + classe + "' runs in " + (System.currentTimeMillis() - ora) + "  ms");

			} catch (ClassCastException cce) {
				String step = "";
				if (preCast)
					step = "Class cast exception '" + classe + "' - " + U.stringifyException(cce);
				else
					step = "The class '" + classe + "' does not implement TpfProcessorInterface.";
				raiseErr(httpSe, req, step);
				return tpfErrorPageOrRestart();
			} catch (OptiLockException tex2) {
				raiseErr(httpSe, req, "Error: optilock violation in class  '" + classe + "'. " +tex2.toString());
				myLog(req, "Class '" + classe + "' runs in " + (System.currentTimeMillis() - ora) + "  ms");
				return tpfErrorPage();
			} catch (TechException tex) {
				raiseErr(httpSe, req, "Error (tech) in class '" + classe + "'. " + U.stringifyException(tex));
				myLog(req, "Class '" + classe + "' runs  in " + (System.currentTimeMillis() - ora) + "  ms");
				return tpfErrorPage();
			} catch (NullPointerException ptr) {
				raiseErr(httpSe, req, "Error (null) in class '" + classe + "'. " + U.stringifyException(ptr));
				myLog(req, "Class '" + classe + "' runs in " + (System.currentTimeMillis() - ora) + "  ms");
				return tpfErrorPage();
			} catch (RedirectingException rdx) {
				// Returning normally with the URL carried by the exception.
				myLog(req, "Class '" + classe + "' runs in  " + (System.currentTimeMillis() - ora) + "  ms");
				myLog(req, "Redirect asked: -> " + rdx.getUrl());
				// A redirect is a normal outcome: the URL is returned as the destination and later
				// classes are skipped.
				return rdx.getUrl();
			} catch (UserException usr) {
				// Returning normally on the previous page...
				String usrMsg = usr.asLocalizedMsg((LDecoder) httpSe.getAttribute("TPF_DECODER"));
				myLog(req, "UserException", usrMsg);
				raiseErr(httpSe, req, usrMsg);
				// A referer holding ".jsp" past position 0 is taken as the previous page, after
				// checking it is local to this webapp.
				String refer = XssFilter.getHeader(req, "referer");
				if (refer == null)
					refer = "";
				if (refer.indexOf(".jsp") > 0) {
					Web.assertRefererIsLocal(req, refer);
					myLog(req, "Previous page: local jsp.");
					return refer;
				} else {
					myLog(req, "Previous page: non local jsp.");
					// TPF_LAST_PAGE is the unresolved destination stored by the previous classic
					// request on this session.
					String prevPage = (String) httpSe.getAttribute("TPF_LAST_PAGE");
					if (prevPage == null) {
						// ---------------------------------------------------------------------------
						// We cannot get back: use the verb's default previous page,
						// or restart from the starting transaction if there is none.
						// ---------------------------------------------------------------------------
						prevPage = verb.getDefaultPrevPage();
						// An empty default previous page means no way back, so the user restarts
						// from the start transaction.
						if (prevPage.isEmpty()) {
							myLog(req, "Missing prev page: restarting.");
							raiseErr(httpSe, req, "No previous page for:" + usrMsg);
							prevPage = servletEnv.stTransazioneDiPartenza + ".do";
						}
					}
					String dest = prevPage;
					return dest;
				}
			} catch (Throwable ex) {
				raiseErr(httpSe, req, "Error (Throwable) in class '" + classe + "'. " + U.stringifyException(ex));
				myLog(req, "Class '" + classe + "' runs  in " + (System.currentTimeMillis() - ora) + "  ms");
				return tpfErrorPage();
			}
		} // end of listClass n.
		// Empty when all classes completed; the caller then picks the page from the verb's
		// destination map.
		return destinazione;
	}
	/**
	 * Method with a try/catch block that wraps the main {@link #serveRequest(String, HttpServletRequest, HttpServletResponse)}.
	 * <p>
	 * This is the one that gets exceptions thrown from anywhere in the request processing, even
	 * {@code Throwable} and {@code OutOfMemoryError}s.
	 * <p>
	 * This wrapper method never sends exceptions upstream (to the application server): all exceptions are logged here.
	 * Auto-redirects the webapp to {@code sys_errore.jsp} except in case of Throwable errors while trying to redirect.
	 */
	public void serveRequestWrapper(final String method, final HttpServletRequest req, final HttpServletResponse res) {
		try {
			serveRequest(method, req, res);
		} catch (Throwable e) { // NOSONAR
			// We need to catch absolutely everything.
			String trDet = U.stringifyException(e);
			// Only with a request can the error be stored in a session and a redirect be built.
			if (req != null) {
				try {
					// getSession(true) makes sure even a sessionless webservice call gets the
					// error stored for sys_errore.jsp.
					raiseErr(req.getSession(true), req, trDet);
					// Resolved as a redirect, so $WEBAPP becomes the webapp path.
					String dest = risolviDestinazione("$WEBAPP/sys_errore.jsp", req, false);
					res.sendRedirect(dest);
				} catch (Throwable e1) { // NOSONAR
					// We need to catch everything here too.
					logger.error(" ============ serveRequestWrapper: redirect error - original error ======\n" + trDet
								 + "\n ============ serveRequestWrapper: redirect error - redirect error ======\n"
								 + U.stringifyException(e1)
								 + "\n ============ end serveRequestWrapper: redirect error   ======");
				}
			} else {
				logger.error(" ============ serveRequestWrapper: request is null!!! ======\n" + trDet
							 + "\n ============ end serveRequestWrapper   ======");
			}
		}
	}

	/**
	 * Core method that receives the request and serves it.
	 *
	 * @param req Servlet Request
	 * @param res Servlet Response
	 * @throws TechException If anything goes wrong in TPF.
	 */
	public void serveRequest(final String method, final HttpServletRequest req, final HttpServletResponse  res)
		throws TechException {

		ServletContext ctx = getServletContext();

		// Setting the request encoding.
		try {
			// Must come before any parameter is read, or the container has already decoded them
			// with its default encoding.
			req.setCharacterEncoding(servletEnv.stEncodingRequest);
		} catch (UnsupportedEncodingException e) {
			logger.error(U.stringifyException(e));
		}

		// This object contains verb and param of the request.
		LVerbChosen verboEParam = getVerboEParam(req);
		String verbo = verboEParam.getVerbo();

		// Get the Verb. Could be null.
		LVerb lverbo = servletEnv.hmVerbi.get(verbo);

		// Dispatching on verb kind (webservice vs classical)
		if (lverbo != null && lverbo.getIsWebservice()) {

			// WEBSERVICE

			// Session can be null for REST/Webservices!
			HttpSession httpSe = null;

			// if he needs it -> normal request
			if (lverbo.getRequiresSession())
				httpSe = req.getSession(true);

			// Checking referer, only execute if check is ok.
			if (!checkCsrfProtection(lverbo, req, false)) {
				// Rejecting.
				if (httpSe != null)
					httpSe.invalidate();
				try {
					res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				} catch (IOException e) {
					logger.error("Error sending CSRF 401 response", e);
				}
				return;
			}

			// Without a session, or for unsynchronized verbs, there is nothing to serialize on, so
			// the lock wait reported is 0.
			if (!lverbo.getIsSynchronized() || httpSe == null)
				// If the request has no session or is not synced it can run smoothly: no lock needed!
				TpfSvcExecutor.runService(lverbo, req, res, httpSe, ctx, servletEnv.stJdbcDriver, servletEnv.stJdbcUrl,
								0, TpfSvcExecutor.getFakeSessionId());
			else {
				// Str.s is used so the id passed to logging and to the executor is never null.
				final String sid = Str.s(httpSe.getId());
				// If the request is synchronized (and has a session) we need to assure
				// serial processing.
				final Object sessionLock = LSessionMutex.forSession(httpSe);
				// Getting the current timestamp to measure how much we take to access the session lock.
				final long before = System.currentTimeMillis();
				// Every request of one session locks the same object, so synchronized services and
				// classic requests of that session run one at a time.
				synchronized (sessionLock) {
					// Identifies a possible lock (and its duration) if the session was kept busy for more than 100ms.
					long lockMs = logIfLockedTooLong(before, verboEParam, sid);
					TpfSvcExecutor.runService(lverbo, req, res, httpSe, ctx, servletEnv.stJdbcDriver, servletEnv.stJdbcUrl,
									lockMs, sid);
				}
			}
			// The request has finished serving. Job done.
		} else {
			// CLASSICAL REQUEST
			final HttpSession httpSe = req.getSession(true);
			final String sid = Str.s(httpSe.getId());
			// Getting a session lock for synchronizing all activities on it.
			final Object sessionLock = LSessionMutex.forSession(httpSe);
			// Getting the current timestamp to measure how much we take to access the session lock.
			final long before = System.currentTimeMillis();
			// Classic requests always hold the session lock, since they read and write the shared
			// LContext.
			synchronized (sessionLock) {
				// Identifies a possible lock (and its duration) if the session was kept busy for more than 100ms.
				long lockMs = logIfLockedTooLong(before, verboEParam, sid);
				processClassicSynchronizedRequest(req, httpSe, verboEParam, ctx, res, lockMs, sid);
			}
		}
	}

	private long logIfLockedTooLong(long inizio, final LVerbChosen verboEParam, final String sid) {
		long lockMs = System.currentTimeMillis() - inizio;
		// Only waits above 100 ms are logged; the measured value is returned in every case for the
		// timing line.
		if (lockMs > 100L) {
			logger.error("Request '" + verboEParam.getVerbo() + "' waited " + lockMs + "ms on session " + sid);
		}
		return lockMs;
	}

	private void processClassicSynchronizedRequest(final HttpServletRequest req, final HttpSession httpSe,
	                                               final LVerbChosen verboEParam, final ServletContext ctx,
	                                               final HttpServletResponse res, final long lockMs, final String sid)
		throws TechException {
		// Start of the request timing; init, JDBC and work times are all measured from here.
		final long tutto = System.currentTimeMillis();
		// -1 marks phases never reached, such as when the verb is rejected before a connection is
		// opened.
		long tpfStartUp = -1;
		long jdbcStartUp = -1;
		Connection con = null;
		String dest = "";
		boolean newSess = false;
		boolean abbandona = false;
		LContext context = (LContext) httpSe.getAttribute("TPF_CONTESTO");
		// A missing context means this request created the session; newSess then decides whether
		// the verb may start one.
		if (context == null) {
			context = new LContext();
			httpSe.setAttribute("TPF_CONTESTO", context);
			newSess = true;
		}

		String verbo = verboEParam.getVerbo();
		context.putS("TPF_VERBO", verbo);
		context.putS("TPF_XPAR1", verboEParam.getReqParam());
		context.putS("SYS_URL_CHIAMATA", verboEParam.getUrlChiamata());

		logInvocazioneServlet(sid, req, httpSe, verbo);

		context.putS("SYS_LIC_appl", servletEnv.stLicAppl);
		context.putS("SYS_LIC_user", servletEnv.stLicUtente);
		context.putS("SYS_LIC_keys", servletEnv.stLicChiavi);
		context.putS("SYS_LIC_scad", servletEnv.stLicDataScad);
		context.putS("SYS_LIC_plex", servletEnv.stPlexId);

		LUser lutente = (LUser) httpSe.getAttribute("TPF_USER");
		if (lutente == null) {
			lutente = new LUser();
			httpSe.setAttribute("TPF_USER", lutente);
		}

		// Errors from earlier requests are cleared so that TPF_ERRORI, checked before forwarding,
		// reflects only this request.
		httpSe.removeAttribute("TPF_ERRORI");
		LVerb lverbo = servletEnv.hmVerbi.get(verbo);

		if (lverbo == null) {
			raiseErr(httpSe, req, "The verb '" + verbo + "' was not found.");
			dest = tpfErrorPageOrRestart();
		} else if (!checkCsrfProtection(lverbo, req, true)) {
			// ----------------------------------------------------------
			// For CSRF this resets the session.
			// ----------------------------------------------------------
			context.putS("SYS_SESSION_ABANDON", "csrf");
			// The session is invalidated only after the response is sent, so the context values
			// used for output are still readable.
			abbandona = true;
			dest = "$WEBAPP/" + servletEnv.stTransazioneDiPartenza + ".do";
		} else {
			// Both checks may fail; dest is then set twice to the same restart or error page.
			if (!lverbo.getEstVerboAvvio() && newSess) {
				raiseErr(httpSe, req, "The verb '" + verbo + "' does not allow the creation of a new session.");
				dest = tpfErrorPageOrRestart();
			}
			if (lverbo.getChiaveRichiesta().length() > 0 && !lutente.hasKey(lverbo.getChiaveRichiesta())) {
				raiseErr(httpSe, req,
								"The verb '" + verbo + "' requires a key that the current user does not hold.");
				myLog(req, "[ERR] Requested key not found", lverbo.getChiaveRichiesta());
				dest = tpfErrorPageOrRestart();
			}

			// The connection is opened and processors run only when no check above chose an error
			// page.
			if (dest.isEmpty()) {
				myLog(req, "JDBC Driver", servletEnv.stJdbcDriver);
				myLog(req, "JDBC URL", servletEnv.stJdbcUrl);

				final long tuttoInizioCon = System.currentTimeMillis();
				try {
					con = SQL.openConnection(servletEnv.stJdbcDriver, servletEnv.stJdbcUrl);
				} catch (Throwable ex) {
					raiseErr(httpSe, req, "Error JDBC:" + ex.toString());
					// A failed connection still lets the prefix cleanup and parameter copy below
					// run, but no processor is run.
					dest = "$WEBAPP/sys_errore.jsp";
				}
				final long tuttoFineCon = System.currentTimeMillis();

				tpfStartUp = tuttoInizioCon - tutto;
				// Example: start at 0, connection asked at 5 ms and ready at 45 ms gives init 5
				// and JDBC 40.
				jdbcStartUp = tuttoFineCon - tuttoInizioCon;
				myLog(req, "Startup", Str.str("Before JDBC (ms)", "" + tpfStartUp, "JDBC startup (ms):", "" +
								jdbcStartUp));

				// We are about to go and that means at this point, first:
				// Clean all keys with the prefixes listed by the verb.
				pulisceChiavi(context, lverbo.getListaPrefissiDaPulire());
				// Then catch the params passed in the HTML form/request and put
				// in context.
				riceviDaRequest(context, req, lverbo);

				if (dest.isEmpty()) {
					try {
						dest = runVerb(lverbo, req, ctx, con, httpSe);
					} catch (Throwable t) {
						SQL.closeConnection(con);
						throw t;
					}
				}
			}

		}
		// Closed before any output is sent, so streaming and redirects never hold a connection.
		SQL.closeConnection(con);
		if (dest.isEmpty()) {
			String sysDestination = context.getS("SYS_DESTINAZIONE");
			// A blank key picks the verb's "DEFAULT" destination.
			if (sysDestination.trim().isEmpty())
				sysDestination = "DEFAULT";
			if (lverbo != null)
				dest = lverbo.getPaginaDestinazione(sysDestination);
			else
				logger.error("Verb appears to be null trying to set destination page.");
			// Reset so a key set by one request does not steer the next request of the same
			// session.
			context.putS("SYS_DESTINAZIONE", "");
			// Null means the verb defines no page for the key.
			if (dest == null) {
					raiseErr(httpSe, req,
									"Missing destination page for key '"
													+ sysDestination
													+ "' with verb '"
													+ verbo
													+ "'");
					dest = tpfErrorPageOrRestart();
			}
		}
		try {
			myLog(req, "Destination page", dest);
			boolean estForward = false;
			// Forwarding is used only when the verb asks for it, the session is kept, and no error
			// was raised in this request.
			if (lverbo != null && !abbandona
							&& httpSe.getAttribute("TPF_ERRORI") == null) {
				// Only if not abandoning session does it make sense to forward,
				// and also only if no errors were exposed.
				estForward = lverbo.getEstForward();
			}
			// ---------------------------------------------------------------------------
			// We store the page the user is sent to, so that on a later
			// UserException we can get back to it.
			// ---------------------------------------------------------------------------
			httpSe.setAttribute("TPF_LAST_PAGE", dest);
			// Resolved after TPF_LAST_PAGE is stored, so the saved page keeps its $WEBAPP and
			// $REFERER placeholders.
			String dest2 = risolviDestinazione(dest, req, estForward);
			final boolean sessionHasToBeAbandoned = context.defined("SYS_SESSION_ABANDON");


			// The following 2 values contain an eventual content to print directly on screen and its response code.
			String directPrintContent = context.getS("SYS_DIRECT_PRINT");
			// The output choice has a fixed priority: direct print content, then a file, then
			// redirect or forward.
			int directPrintContentRcode = context.getI("SYS_DIRECT_PRINT_RCODE");

			// The following strings contain a reference to a file to be streamed on the output, its MIME type,
			// encoding and file names, together with a 'filter' to process output.
			String fileToStream = context.getS("SYS_FILE_PRINT");
			String fileToStreamMime = context.getS("SYS_MIME_TYPE");
			String mainEncoding = context.getS("SYS_ENCODING");
			String fileToStreamFileName = context.getS("SYS_FILE_PRINT_FILENAME");
			String fileToStreamFilter = context.getS("SYS_FILE_PRINT_FILTER");
			String webPageFilename = context.getS("SYS_DIRECT_PRINT_FILENAME");

			logExecTime(sid, verbo, System.currentTimeMillis(), tutto, lockMs, tpfStartUp,
							jdbcStartUp, sessionHasToBeAbandoned, dest2);

			// If the direct print content was set, stream it as the main page ...
			if (directPrintContent.length() > 0)
				doDirectPrintSafely(req, res, context, directPrintContent, directPrintContentRcode, fileToStreamMime,
								mainEncoding, webPageFilename);
			else {
				// If a file is to be streamed...
				if (fileToStream.length() > 0)
					doFilePrintSafely(req, res, context, fileToStream, fileToStreamMime, fileToStreamFileName,
									fileToStreamFilter);
				else
					// Otherwise redirect or forward.
					redirectOrForward(estForward, dest2, req, res);
			}

			// Invalidation comes last, after the response was fully produced from the context.
			if (sessionHasToBeAbandoned) {
				myLog(req, "Abandon current session.");
				httpSe.invalidate();
			}
		} catch (Exception ex) {
			// Output errors are only logged; the client may then receive a partial or empty
			// response.
			logger.error("Fwd exception", ex);
		}
	}

	private void doDirectPrintSafely(final HttpServletRequest req, final HttpServletResponse res,
	                                 final LContext context, String directPrintContent,
	                                 final int directPrintContentRcode,
	                                 final String fileToStreamMime, final String mainEncoding,
	                                 final String webPageFilename) throws IOException {
		try {
			streamHtmlContext(fileToStreamMime, directPrintContentRcode, mainEncoding, req, directPrintContent,
							webPageFilename, res);
		} catch (Throwable ex) { // NOSONAR - We really want to catch absolutely anything from stream code.
			logger.error("Error while streaming HTML contents: " + ex.getMessage());
			logger.info("Actual error occurred while streaming: " + U.stringifyException(ex));
		}
		// Cleared even when streaming failed, so the same content is not sent again on the next
		// request of the session.
		cleanupFileStreamingVars(context);
	}

	private void doFilePrintSafely(final HttpServletRequest req, final HttpServletResponse res,
	                               final LContext context, String fileToStream,
	                               final String fileToStreamMime, final String fileToStreamFileName,
	                               final String fileToStreamFilter) {
		try {
			streamFileFromDisk(fileToStreamMime, req, fileToStream, fileToStreamFileName, fileToStreamFilter, res);
		} catch (Throwable ex) { // NOSONAR - We really want to catch absolutely anything from stream code.
			logger.error("Error while streaming HTML contents: " + ex.getMessage());
			logger.info("Actual error occurred while streaming: " + U.stringifyException(ex));
		}
		cleanupFileStreamingVars(context);
	}

	private void redirectOrForward(final boolean estForward, final String dest2, final HttpServletRequest req,
	                               final HttpServletResponse res) throws IOException, ServletException {
		if (estForward) {
			// Forward paths are context-relative, which is why $WEBAPP is replaced with an empty
			// string for forwards.
			RequestDispatcher dispatcher = getServletConfig().getServletContext().getRequestDispatcher(dest2);
			dispatcher.forward(req, res);
		} else {
			res.sendRedirect(dest2);
		}
	}

	/**
	 * Streams a file from disk to the user, using a specific Mime type for output.
	 *
	 * @param mimeTypePassed MIME type to use to write the file.
	 * @param req            The current HTTP request, to set headers and output.
	 * @param filePath       File to stream.
	 * @param fileNameToShow The file name to present to the user.
	 * @param filter         if defined: a shell script to pass content through.
	 * @param res            Servlet Response
	 */
	private void streamFileFromDisk(final String mimeTypePassed, final HttpServletRequest req, final String filePath,
	                                final String fileNameToShow, final String filter, final HttpServletResponse res) {
		String mimeType = mimeTypePassed;
		// Text/html is used when the processors set no MIME type.
		if (mimeType.isEmpty())
			mimeType = "text/html";
		myLog(req, "File Print: tipo:'" + mimeType + "' - File: '" + filePath + "'");
		LBlob blob = new LBlob();
		blob.setFile(filePath);
		blob.setParms(fileNameToShow, mimeType);
		blob.setExecutableFilter(filter);
		GarlevanBinaryStreamer.sendDiskFile(blob, req, res);
	}

	/**
	 * Streams main context after processing, using a specific Mime type for output.
	 *
	 * @param mimeTypePassed          MIME type to use to write the file.
	 * @param directPrintContentRcode Response code to send.
	 * @param encodingPassed          Encoding of the output, UTF-8 if empty.
	 * @param req                     The current HTTP request, to set headers and output.
	 * @param directPrintScreen       Direct print to show on screen, if any.
	 * @param webPageFilename         The name to assign to the internal HTML download.
	 * @param res                     Servlet Response
	 * @throws IOException if anything goes wrong.
	 */
	private void streamHtmlContext(final String mimeTypePassed, final int directPrintContentRcode,
	                               final String encodingPassed, final HttpServletRequest req,
	                               final String directPrintScreen, final String webPageFilename,
	                               final HttpServletResponse res) throws IOException {
		// Getting the MIME type to declare to the output.
		String mimeType = mimeTypePassed;
		if (mimeType.isEmpty())
			mimeType = "text/html";
		// Defaulting to UTF-8
		String encoding = encodingPassed;
		if (Str.isEmpty(encoding))
			encoding = "UTF-8";
		// Converting the HTML to bytes to get its size.
		byte[] asBytes = directPrintScreen.getBytes(encoding);
		// Setting headers on output.
		GarlevanBinaryStreamer.setHeadersMimeFilenameSize(res, directPrintContentRcode, mimeType, encoding, webPageFilename, asBytes.length);
		// Streaming the bytes.
		res.getOutputStream().write(asBytes);
	}

	/**
	 * Removes some file-streaming-related variables from the context.
	 */
	private void cleanupFileStreamingVars(final LContext context) {
		// Clearing disk file streaming vars, to avoid possible side effects.
		context.putS("SYS_FILE_PRINT", "");
		context.putS("SYS_FILE_PRINT_FILENAME", "");
		context.putS("SYS_FILE_PRINT_FILTER", "");

		context.putS("SYS_DIRECT_PRINT", "");
		context.putS("SYS_DIRECT_PRINT_RCODE", "");
		context.putS("SYS_DIRECT_PRINT_FILENAME", "");
	}

	/**
	 * Returns "-" without a request, "--" without a session, and "-DEAD-" when the session is no
	 * longer usable; it never creates a session.
	 */
	private String getHttpSessionId(final HttpServletRequest req) {
		try {
			if (req == null) {
				return "-";
			}
			// Reading the session without creating it (could be anonymous request).
			HttpSession sess = req.getSession(false);
			if (sess == null) {
				return "--";
			} else {
				return sess.getId();
			}
		} catch (IllegalStateException e) {
			logger.error("(Recovered) Dead res/sess ", e);
			return "-DEAD-";
		}
	}

	private void myLogErr(final HttpServletRequest req, final String what) {
		myLogErr(req, what, "");
	}

	private void myLogErr(final HttpServletRequest req, final String what, final String pretty) {
		logger.error("[{}] {} {}", getHttpSessionId(req), what, pretty);
	}

	private void myLog(final HttpServletRequest req, final String what) {
		myLog(req, what, "");
	}

	private void myLog(final HttpServletRequest req, final String what, final String pretty) {
		logger.debug("[{}] {} {}", getHttpSessionId(req), what, pretty);
	}

	private void myLogInfo(final HttpServletRequest req, final String what) {
		myLogInfo(req, what, "");
	}

	private void myLogInfo(final HttpServletRequest req, final String what, final String pretty) {
		logger.info("[{}] {} {}", getHttpSessionId(req), what, pretty);
	}

	private void myLogWarn(final HttpServletRequest req, final String what) {
		myLogWarn(req, what, "");
	}

	private void myLogWarn(final HttpServletRequest req, final String what, final String pretty) {
		logger.warn("[{}] {} {}", getHttpSessionId(req), what, pretty);
	}

	/**
	 * This method stores an error message in the session (for the final user)
	 * and writes it to the log.
	 *
	 * @param sess      Current HTTP session, to store the error in the user
	 *                  session. Can be null.
	 * @param req       The current HTTP request, used for logging.
	 * @param errorMsg  The error message.
	 */
	private void raiseErr(final HttpSession sess, final HttpServletRequest req, final String errorMsg) {

		// The error carries license and plex data from the servlet environment along with the
		// message.
		LErrors le = new LErrors();
		// Raison d'etre della classe.
		le.setError(errorMsg);
		// Aggiunta info licenza.
		le.setCurrentUserLicence(servletEnv.stLicUtente + "/" + servletEnv.stLicChiavi);
		le.setCurrentPlexId(servletEnv.stPlexId);

		// We set the error in the session, but here we must always check that
		// the session is non-null
		// and that it has not been invalidated.
		if (sess != null) {
			// An invalidated session throws IllegalStateException on setAttribute; the error is
			// then only logged.
			try {
				sess.setAttribute("TPF_ERRORI", le);
			} catch (IllegalStateException e) {
				myLogErr(req, "Session appears to be invalidated - won't write error to it");
			}
		} else {
			myLogErr(req, "No session available - won't write error to it");
		}
		myLogErr(req, errorMsg);
	}

	// -----------------------------------------------------------------------------
	/**
	 * Checks if it is a good moment to proceed based on CSRF defense.
	 *
	 * @param verb           The verb being requested.
	 * @param req            The current HTTP request.
	 * @param checkStartable If true, a request without referrer is rejected
	 *                       when the verb does not allow starting a session.
	 * @return true if ok.
	 */
	private boolean checkCsrfProtection(final LVerb verb, final HttpServletRequest req, final boolean checkStartable) {
		// If CSRF protection is disabled for this verb...
		if (verb.getCsrfProtection() == LVerb.CsrfProtection.OFF)
			return true;
		String ref = Web.originRefererAsSafeHost(req);
		// The missing referer check applies only to classic requests; webservices call this with
		// checkStartable false.
		if (ref == null && checkStartable && !verb.getEstVerboAvvio()) {
			// If the referrer was not set AND the verb cannot start a session...
			myLogErr(req, "Verb '" + verb.getName() + "' is not startable and no referrer passed", "- session forcibly closed");
			return false;
		}
		// If the CSRF protection is ON and we are NOT from a safe host, return false.
		if (!Web.isRequestFromSafeHost(req, servletEnv.safeHosts)) {
			// With no configured safe hosts, the log shows the current webapp as the only allowed
			// host.
			final Set<String> shw = servletEnv.safeHosts != null ? servletEnv.safeHosts : Collections.singleton(
							Web.currentWebappAsSafeHost(req));
			myLogErr(req, "CSRF check failed for verb '" + verb.getName() + "'",
							"got '" + ref + "', allowed " + shw + " - session closed");
			return false;
		}
		return true;
	}

	/**
	 * @param dizionarioCarattere destination, possibly containing $WEBAPP and $REFERER
	 * @param req                 req
	 * @param estForward          true if the destination is used for a forward
	 * @return String
	 * @throws TechException
	 */
	private String risolviDestinazione(String dizionarioCarattere, final HttpServletRequest req, final boolean estForward)
		throws TechException {
		String risul = "";
		// Forward targets stay inside the webapp, so only the $WEBAPP prefix is removed.
		if (estForward) {
			// In caso di forward prendo il modello.
			risul = U.subst(dizionarioCarattere, "$WEBAPP", "");
		} else {
			risul = U.subst(dizionarioCarattere, "$WEBAPP", Web.getWebApp(req));
			// $REFERER is replaced only after the referer has been checked as local.
			if (risul.indexOf("$REFERER") >= 0) {
				// Verifica di sicurezza!
				String ref1 = XssFilter.getHeader(req, "referer");
				Web.assertRefererIsLocal(req, ref1);
				risul = U.subst(risul, "$REFERER", ref1);
			}
		}
		return risul;
	}

	// ==================================================================================
	// Setup and purge of control variables from LContext.
	// ==================================================================================

	private int pulisceChiavi(final LContext ctx, final List<String> listPref) {
		int wasted = 0;
		// Returns how many keys were removed in total across all prefixes.
		for (int x = 0; x < listPref.size(); x++) {
			String pref = listPref.get(x);
			wasted += ctx.eliminaPrefisso(pref);
		}
		return wasted;
	}

	// ------------------------------------------------------------------------------
	// Gets parameters from HTML page to set in LContext.
	// ------------------------------------------------------------------------------
	private int riceviDaRequest(final LContext ctx, final HttpServletRequest req, final LVerb lverbo) {
		int tot = 0;
		HashMap<String, String> hmResettati = new HashMap<String, String>();
		Enumeration en = req.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();

			String valora = XssFilter.getParameter(req, key);
			// Check fields arrive as "#_NAME;CHECK", e.g. "#_COLOR;RED" feeds check "RED" into the
			// LChecks stored under "COLOR".
			if (key.startsWith("#_")) {
				// -----------------------------------------------------
				// We are talking about check variables.
				// #_CAMPO;XXX where XXX is the check.
				// value = check value (ONE of the possible..) and can also be
				// "".
				// -----------------------------------------------------
				int ix = key.lastIndexOf(';');
				// A name with no ';' cannot give a field name and is ignored.
				if (ix < 0) {
					// Malformed check name: skipping.
					continue;
				}
				// lastIndexOf is used, so "#_A;B;C" gives the field name "A;B".
				String chiave = key.substring(2, ix);
				// --------------------------------------------
				// Only inputs accepted by the verb.
				// --------------------------------------------
				if (lverbo.isValidInput(chiave)) {
					// --------------------------------------------
					// First time: reset check to 0.
					// --------------------------------------------
					if (hmResettati.get(chiave) == null) {
						myLog(req, "Reset check: '" + chiave + "' ");
						ctx.putLc(chiave, new LChecks());
						hmResettati.put(chiave, "OK");
					}
					LChecks lchecks = ctx.getLc(chiave);
					// An empty value still causes the reset, so a group with nothing ticked ends
					// up empty.
					if (valora.length() > 0) {
						lchecks.check(valora);
						myLog(req, "value: '" + valora + "' ");
					}
					// Counts accepted fields, check entries included.
					tot++;
				}
			} else if (lverbo.isValidInput(key)) {
				// We are talking about normal fields.
				ctx.putS(key, valora);
				tot++;
			}
		}
		// Number of fields passed over HTTP.
		return tot;
	}

	// -----------------------------------------------------------------------------
	// Writes a log header with parameters of interest.
	// -----------------------------------------------------------------------------
	private void logInvocazioneServlet(final String sid, final HttpServletRequest req, final HttpSession httpSe, final String verbo) {
		String server = req.getServerName();
		String utenza = Web.getRealRemoteIp(req);
		String xpar1 = Esc.loggable(XssFilter.getParameter(req, "TPF_XPAR1"));
		String refe = Esc.loggable(XssFilter.getHeader(req, "referer"));
		int userId = 0;
		String userLogin = "";
		LUser lutente = (LUser) httpSe.getAttribute("TPF_USER");
		if (lutente != null) {
			userId = lutente.getNumericUserId();
			userLogin = lutente.getLogin();
		}
		// Values coming from the client are passed through Esc.loggable before being logged.
		logger.info("[{}] Processing verb v1:{} Param:{} Refer:{} SrvIP:{} CliIP:{} User:{} (#{})", sid,
						Esc.loggable(verbo), xpar1, refe, server, utenza, Esc.loggable(userLogin), userId);
		Runtime rt = Runtime.getRuntime();
		myLog(req, " Free memory: " + rt.freeMemory() + " Max: " + rt.maxMemory() + " Tot: " + rt.totalMemory());

	}

	// -----------------------------------------------------------------------------
	// Writes to log execution times and other relevant stuff.
	// -----------------------------------------------------------------------------
	private void logExecTime(final String sid, final String verbo, final long tuttoFineGen, final long tutto,
	                         final long lockedMs, final long tpfStartUp, final long jdbcStartUp, final boolean abandon,
	                         final String dest) {
		long totale = tuttoFineGen - tutto;
		// Example: total 300, init 5, JDBC 40 gives work 255; when neither phase ran, both are -1
		// and work is total + 2.
		long work = totale - (tpfStartUp + jdbcStartUp);
		// Requests longer than LONG_TRANSACTION_MS are logged at WARN instead of INFO.
		boolean moreThanXms = totale > LONG_TRANSACTION_MS;
		Level level = moreThanXms ? Level.WARN : Level.INFO;
		logger.atLevel(level)
						.log("[{}] Total run time for verb v1 '{}': {} ms (lock:{} init:{} JDBC:{} work:{}) -> '{}' {}",
										sid, verbo, totale, lockedMs, tpfStartUp, jdbcStartUp, work, dest,
										abandon ? "- Abandon" : "");
	}

	// ------------------------------------------------------------------------------
	// With URI "..../XXX.do", returns the verb XXX. Returns null if there is no ".do".
	// ------------------------------------------------------------------------------

	private String getVerboDaURI(final String uri1) {
		String verbo = null;
		// "/app/Foo.do" gives "Foo"; ".do" at position 0 or absent gives null.
		int ix = uri1.lastIndexOf(".do");
		if (ix > 0) {
			String sta = uri1.substring(0, ix);
			int posSla = sta.lastIndexOf('/');
			verbo = sta.substring(posSla + 1);
		}
		return verbo;
	}

	/**
	 * This method retrieves, given a request, which verb to activate and which
	 * parameter to pass.
	 *
	 * @param req - request
	 * @return LVerbChosen
	 */
	private LVerbChosen getVerboEParam(HttpServletRequest req) {
		LVerbChosen v = new LVerbChosen();
		// The TPF_VERBO request parameter.
		String verbRequest = XssFilter.getParameter(req, "TPF_VERBO");
		// TPF_VERBO takes precedence over the URI; TPF_XPAR1 is then the only parameter source.
		if (verbRequest != null) {
			// Parameters have priority: attribute TPF_VERBO.
			v.setVerbo(verbRequest);
			v.setReqParam(XssFilter.getParameter(req, "TPF_XPAR1"));
		} else {
			// Second choice is composed of XXX.do where XXX is the verb.
			// Moreover the Transaction Controller must be configured
			// for this purpose!
			// Suppose the servlet is mapped on *.do...
			// checking the minimum condition that is ".do".
			String verb1 = getVerboDaURI(req.getRequestURI());
			verb1 = XssFilter.decodePossibleXss(verb1);
			// A URI without a verb runs the start transaction.
			if (verb1 == null)
				verb1 = servletEnv.stTransazioneDiPartenza;
			// We may pass a parameter without using TPF_XPAR1:
			// either as querystring or after a comma in the verb (XXX,param.do).
			String param = req.getQueryString();
			String urlDoppioAllRuc = param;
			boolean conVirgola = false;
			// "Foo,42.do" gives verb "Foo" and parameter "42"; the comma form replaces the query
			// string as parameter.
			int ix = verb1.indexOf(',');
			if (ix > 0) {
				String ve1 = verb1;
				verb1 = ve1.substring(0, ix);
				param = ve1.substring(ix + 1);
				conVirgola = true;
			}
			v.setVerbo(verb1);
			v.setReqParam(Str.urldecode(param));
			// The call URL keeps the query string only when the parameter did not come from the
			// comma form.
			v.setUrlChiamata(req.getRequestURI() + (conVirgola ? "" : (urlDoppioAllRuc != null ? "?" + urlDoppioAllRuc : "")));
		}

		return v;
	}

	// ==============================================================================
	// getCurrDateShort
	// Returns current date as string YYYYMMDDHHMM numeric.
	// ==============================================================================

	public static String gtCurrDateShort() {
		Calendar rightNow = new GregorianCalendar();
		// Builds YYYYMMDD times 10000 plus HHMM, giving a 12-digit number; the month is 0-based in
		// Calendar, hence the +1.
		long ret = (rightNow.get(Calendar.YEAR) * 100 * 100 + (rightNow.get(Calendar.MONTH) + 1) * 100 + rightNow
						.get(Calendar.DATE))
						* 10000L
						+ (rightNow.get(Calendar.HOUR_OF_DAY) * 100 + rightNow
						.get(Calendar.MINUTE));
		return "" + ret;
	}

	/**
	 * Setup the servlet context variables.
	 */
	private void setupOrDestroyContext(boolean up, final ServletContext ctx) {
		String flag = (up ? "Starting" : "Closing");
		// The status attribute exists only while setup verbs run, so their processors can tell
		// start from shutdown.
		ctx.setAttribute("TpfServletStatus", flag);
		for (String verboName : servletEnv.hmVerbi.keySet()) {
			LVerb v = servletEnv.hmVerbi.get(verboName);
			// Only verbs flagged for context setup run here, with no request, connection or
			// session.
			if (!v.getContextSetp())
				continue;
			try {
				this.runVerb(v, null, ctx, null, null);
			} catch (Throwable e) {
				// A failing setup verb is logged and the remaining verbs still run.
				logger.error("Setup verb '" + verboName + "' failed", e);
			}
		}
		ctx.removeAttribute("TpfServletStatus");
	}

	private String tpfErrorPageOrRestart() {
		if (servletEnv.stTransazioneDiPartenza.length() > 0)
			return servletEnv.stTransazioneDiPartenza + ".do";
		else
			return tpfErrorPage();
	}

	private String tpfErrorPage() {
		return "$WEBAPP/sys_errore.jsp";
	}

	public String getCurrLState() {
		return servletEnv.getCurrLState();
	}

}
