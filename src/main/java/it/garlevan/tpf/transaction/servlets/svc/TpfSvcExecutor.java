package it.garlevan.tpf.transaction.servlets.svc;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.common.exceptions.HttpTechException;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.statuses.HttpError;
import it.garlevan.tpf.transaction.servlets.statuses.HttpStatus;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class TpfSvcExecutor {

    private final static Logger logger = LoggerFactory.getLogger(TpfSvcExecutor.class);

    public static TpfSvcProcessor buildProcessor(String className) throws TechException {
        try {
            // Any failure here, including a ClassNotFoundException or a wrong cast, becomes a
            // TechException and is answered as a 500 ERROR.
            return (TpfSvcProcessor) U.newInstance(className);
        }
        catch (Throwable t) {
            logger.error("When creating " + className, t);
            throw new TechException("When creating " + className + ":" + t.getMessage());
        }
    }


    /**
     * Runs a service
     *
     * @param verb       the service descriptor
     * @param request    http request
     * @param response   http response
     * @param session    the current session (could be null for non logged services)
     * @param context    the servlet context
     * @param dbUrl      db url to be used with the current service
     * @param dbUser     db user to be used in connection
     * @param lockMillis time spent waiting for the lock, only logged
     * @param serverName prefix used in the log lines
     *
     * It will initialize the processor
     * Will authenticate the request
     * And will dispose the processor
     */
    public static void runService(LVerb verb,
                                  HttpServletRequest request, HttpServletResponse response,
                                  HttpSession session,
                                  ServletContext context,
                                  String dbUrl, String dbUser,
                                  long lockMillis,
                                  String serverName
    ) {

        // Kept outside the try so the finally block can dispose a processor built before a
        // failure.
        TpfSvcProcessor proc = null;
        HttpStatus error = null;

        long timeStart = System.currentTimeMillis();
        // -1 marks a phase that was never reached; timeDiff then reports 0 for it rather than a
        // negative or huge time.
        long timeAfterInit = -1, timeAfterAuth = -1, timeAfterProc = -1, timeAfterResponse = -1;

        logInizioServlet(serverName, request, session, verb);

        try {

            // create processor
            proc = buildProcessor(verb.getClassi().getFirst());

            // set current session etc
            proc.setHttpContext(context);
            if (session != null) {
                // isNew is passed so the processor can tell a session created by this request from
                // one it already had.
                proc.setHttpSession(session, session.isNew());
            }
            proc.setDatabaseConnectionInfo(dbUrl, dbUser);
            timeAfterInit = System.currentTimeMillis();

            // pass the request to the processor
            proc.setRequest(request);

            // finally, execute the service
            proc.authenticate(request); // <-- ask the processor to authenticate the current request
            timeAfterAuth = System.currentTimeMillis();

            proc.process();
            timeAfterProc = System.currentTimeMillis();

            proc.generateResponse(response);
            timeAfterResponse = System.currentTimeMillis();
        }
        catch (Throwable e) {
            // An HttpTechException carries its own status; it is sent as built and no stack trace
            // is logged.
            if (e instanceof HttpTechException) {
                error = ((HttpTechException)e).status;
                logger.error("Forced HTTP status on " + verb.getName(), ((HttpTechException)e).toString());
            }
            else {
                // if this exception is not intercepted by the UserBaseProcessor
                // nor execute the login method, that's generally a "technical" problem
                HttpError.CODE code = HttpError.CODE.ERROR;

                // The checks run in order, so an exception that matches several of these types
                // gets the first code that matches.
                if (e instanceof UserException) {
                    code = HttpError.CODE.USER_EXCEPTION;
                }
                else if (e instanceof OptiLockException) {
                    code = HttpError.CODE.OPTILOCK_EXCEPTION;
                }
                else if (e instanceof LogonException) {
                    code = HttpError.CODE.LOGIN_ERROR;
                }
                String description = code.toString();
                // Only a UserException message reaches the client; other exceptions expose just
                // the code name.
                if (e instanceof UserException && e.getMessage() != null) {
                    description += "\n" + e.getMessage();
                }
                error = HttpError.build(code, description, null);

                logger.error("Error processing " + verb.getName(), e);
            }

        }
        finally {

            // context cleanup
            if (proc != null) {
                // Dispose runs before the error is written, so the error output must not rely on
                // processor state.
                proc.dispose();
            }

            // emergency error output
            if (error != null) {
                try {
                    // If generateResponse already sent part of the body, this write can fail; that
                    // failure is logged and not rethrown.
                    error.toResponse(response);
                }
                catch (Throwable e) {
                    logger.error("Error during error response generation", e);
                }
            }

            logTermineServlet(serverName, lockMillis, verb, timeStart, timeAfterInit, timeAfterAuth, timeAfterProc, timeAfterResponse);
        }
    }

    public static void printString(HttpServletResponse response, String contentType, String dataString)
            throws IOException {
        // Always declares UTF-8, which matches the encoding of the bytes written below.
        response.setContentType(contentType +"; charset=\"UTF-8\"");
        byte[] out = dataString.getBytes(U.UTF8);
        OutputStream outputStream = response.getOutputStream();
        outputStream.write(out);
    }

    private static void logInizioServlet(String serverName, HttpServletRequest req, HttpSession session, LVerb verb) {

        int utente = 0;
        String userName = "";
        String serverIP = req.getServerName();
        String remoteIP = Web.getRealRemoteIp(req);

        if (session != null) {
            // The attribute holds an LUser; when it is missing, the user is logged as empty with
            // id 0.
            LUser lu = (LUser) session.getAttribute("TPF_USER");
            if (lu != null) {
                utente = lu.getNumericUserId();
                userName = lu.getLogin();
            }
        }

        logger.info("[{}] Processing verb_v2:{} SrvIP:{} CliIP:{} User:{} (#{})",
                serverName,
                verb.getName(),
                serverIP,
                remoteIP,
                userName,
                utente
        );
    }

    private static void logTermineServlet(String serverName, long lockTime, LVerb verb, long timeStart, long timeAfterInit, long timeAfterAuth, long timeAfterProc, long timeAfterResponse) {
        long absRunTime = System.currentTimeMillis() - timeStart;

        long dIni, dAuth, dProc, dResp;

        dIni = timeDiff(timeAfterInit, timeStart);
        dAuth = timeDiff(timeAfterAuth, timeAfterInit);
        dProc = timeDiff(timeAfterProc, timeAfterAuth);
        dResp = timeDiff(timeAfterResponse, timeAfterProc);

        // check WARN level, if needed processing was slower than...
        Level logLevel = Level.INFO;

        // Runs longer than 1000 ms in total are logged at WARN; the phase timings are still all
        // logged.
        final int maxAllowedTimeForProcessing = 1000; // <-- soglia modificabile !!

        if (absRunTime > maxAllowedTimeForProcessing) {
            logLevel = Level.WARN;
        }

        logger
                .atLevel(logLevel)
                .log("[{}] Total run time for verb v2 '{}': {} ms (lock:{} init/jdbc:{} auth:{} proc:{} resp:{})",
                        serverName,
                        verb.getName(),
                        absRunTime, lockTime,
                        dIni, dAuth, dProc, dResp
                );
    }

    private static long timeDiff(long timeAfter, long timeBefore) {
        if (timeBefore == -1 || timeAfter == -1) {
            return 0;
        }
        else {
            return timeAfter - timeBefore;
        }
    }

    /** returns a fake "sessionId" with the "NO-SESS-" static prefix */
    public static String getFakeSessionId() {
        // Twelve characters are drawn from the 37-character set given here (the digit 0 appears
        // twice in it).
        return Str.str("NO-SESS-", Str.getRandomString("ABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890", 12));
    }
}
