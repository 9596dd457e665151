package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;
import ch.garlevan.app.queuemetrics.svc.general.TpfUtils;

import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Performance Tracking Page
 */

public class TpfLoadPageAT implements TpfProcessorInterface {

	// logger
    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageAT.class);

	// ---------------------------------------------------------------------------------------------------------------------------------------
	// MAIN Routine
	// ---------------------------------------------------------------------------------------------------------------------------------------

	HttpServletRequest request;
	
    /**
     * This is the main loading. We try to read a valid session. If this is
     * present the user is identified, and a proper __AUTH page is loaded
     * Otherwise the user is directed to a _NOAUTH page.
     *
     * If the '&agent=xxxx' is given, it is passed on in the page settings.
     */

    @Override
    public void doRun(HttpServletRequest request, ServletContext context,
		    Connection conn) throws UserException, OptiLockException,
		    TechException {
		
    	this.request = request;
		HttpSession s = request.getSession();

		// Load context, decoder and user info
        LContext cx = (LContext) s.getAttribute("TPF_CONTESTO");
        // The decoder is only used once the user is logged in; the user object itself must be
        // present, as its id is read without a null check.
        LDecoder ld = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser utente = (LUser) s.getAttribute("TPF_USER");

        String webAppUrl = Web.getWebappURI(request);

		// If the user is not logged in, print messages
		// and enforce that a login is mandatory
        if (utente.getNumericUserId() == 0) {

			logger.info("User not logged on");

            // Redirection data goes into the context before the NOAUTH destination is chosen, so
            // the login page can send the user back here.
            UrlSignature.setupRedirectionInContext(
                cx,
                webAppUrl);
    		cx.putS("SYS_DESTINAZIONE", "NOAUTH");
        } else {
			
            // Go under __AUTH
        	cx.putS("SYS_DESTINAZIONE", "AUTH");

            // ----------------------------------------------------

            // Load data from the language table
    		Map map = ld.getCompleteTranslation();

			// Built per request, so the agent and lists of one user never leak into another's
			// page.
			final ATSystemSettings atSystemSettings = new ATSystemSettings();
            // Page-specific settings
			atSystemSettings.setupUser(utente);

			// obtain the agent from the request
			String strParam = TpfUtils.decodeURIComponent(cx.getS("TPF_XPAR1"));
			// An empty TPF_XPAR1 splits into one empty string, which the length check below
			// discards, leaving the map empty.
			String[] paramsPairs = strParam.split("\\&");
			Map<String,String> pMap = new HashMap<String,String>();
			for(String ppair : paramsPairs) {
				// Pairs without exactly one "=" are dropped, so "agent" alone or "agent=a=b" never
				// reach the map.
				String[] parts = ppair.split("=");
				if ( parts.length == 2 ) {
					// A later duplicate key overwrites an earlier one, so "agent=1&agent=2" yields
					// "2".
					pMap.put(parts[0], parts[1]);
				}
			}
			// Holds null when no "agent=" pair arrived, replacing the "" default; the client
			// config then carries null.
			atSystemSettings.agent = pMap.get("agent");

			// Preload pause codes, agents, and queues
			atSystemSettings.pauseCodes = TpfLoadPageReports.preloadPauseCodes(cx);
			atSystemSettings.availableAgents = TpfLoadPageReports.preLoadAvaialableAgentsForUser(utente, conn);
			atSystemSettings.availableQueues = TpfLoadPageReports.preloadAvailableQueuesForUser(utente, conn, cx);

            // Stuff this in the context
			cx.putS("AT_LanguageLabels", BaseJsonService.toJson(map));
			// The agent and the preloaded lists must be set before this point, since later changes
			// to the settings object are not serialised.
			cx.putS("AT_cfg", BaseJsonService.toJson(atSystemSettings));

            // ----------------------------------------------------

            // Run configuration classes
    		ClassRunnerLite clr = new ClassRunnerLite();
    		// The runner is initialised before the date keys are written, but the classes only run
    		// after both are in the context.
    		clr.init(this.request, this.request.getServletContext(), conn);
      		// date range, falling back to the defaults
      		String s1 = cx.getS("QA_PERFTRACK_dtFrom");
      		// An empty QA_PERFTRACK_dtFrom means no range was chosen, so the default start is
      		// used; the same rule applies to the end date below.
      		cx.putS("CODA_dtInizio", s1.length() > 0 ? s1 : cx.getS("CODA_dtInizioDefault"));
      		String s2 = cx.getS("QA_PERFTRACK_dtTo");
      		cx.putS("CODA_dtFine"   , s2.length() > 0 ? s2 : cx.getS("CODA_dtFineDefault"));
      		// run classes
      		clr.runClasses(Arrays.asList(new Class[]{
      				caricaDatiIniziali.class,
      				AnalisiCoda.class
      				}));

            // ----------------------------------------------------
        }
    }

    // The settings sent to the client
    public static class ATSystemSettings extends BaseSystemSettings {
		public String agent = "";
		public List<TpfLoadPageReports.AgentInfo> availableAgents = Collections.emptyList();
		public List<TpfLoadPageReports.QueueInfo> availableQueues = Collections.emptyList();
		public List<TpfLoadPageReports.PauseCode> pauseCodes = Collections.emptyList();
    }
}
