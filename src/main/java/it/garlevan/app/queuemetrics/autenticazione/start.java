/*
 * Makes sure the session holds a context, a decoder and a user, then chooses SYS_DESTINAZIONE from
 * a chain of checks taken in order. An HTMX fragment gets a direct 500 reply and no destination.
 * An outdated database schema sends to DBTEST, an unapproved license to LICENZA and an expired
 * activation key to EXPKEY; otherwise the destination is blank. Any TechException raised during
 * these checks also sends to DBTEST.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics._tpf_staging.Htmx;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class start implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(start.class);
	/**
	 * Questa e' la classe che setta sia il contesto che il decoder sui quali la gerarchia dei processori di routing opera. 
	 */
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException {

		HttpSession session = request.getSession();
		String selectedLang=request.getHeader("Accept-Language");
		initOggettiContesto(session, servletContext, selectedLang);
		
		LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user = (LUser) session.getAttribute("TPF_USER");
		
		// Read before the try so the catch branch can log it too; a stored version_id below this
		// value means the schema needs updating.
		int v = dbUpdater.getMaximumUpdateVersion();
		try {
			// Checked first, so an HTMX fragment never triggers the database queries below.
			if (Htmx.isHtmxFrag(request)) {
				FA.directPrintUtf8(contesto, 500, "text/html", "No reply for HTMX fragments");
				logger.error("Cannot load full frame in HTMX fragment");
				
			} else if (U.cint(SQL.selectScalare(conn, "SELECT version_id FROM dbversion LIMIT 1")) < v) {
				logger.info("*** Esce DBTEST -  Max upd ver {}",v);
				contesto.putS("SYS_DESTINAZIONE", "DBTEST");
			} else if (!currentLicenseIsApproved(conn)) {
				logger.info("*** Esce LICENZA -  Max upd ver {}",v);
				contesto.putS("SYS_DESTINAZIONE", "LICENZA");
			} else if (isActivationKeyExpired(contesto.getS("SYS_LIC_scad"))) {
				logger.info("*** Esce EXPKEY -  Max upd ver {}",v);
				contesto.putS("SYS_DESTINAZIONE", "EXPKEY");
			} else {
				// Tutto regolare
				logger.info("*** Esce Blank -  Max upd ver {}",v);
				contesto.putS("SYS_DESTINAZIONE", "");
			}
		} catch(TechException tecEx) {
				// A failing query on dbversion lands here and is handled the same way as an
				// outdated schema.
				logger.info("*** Esce DBTEST ma in errore  -  Max upd ver {}",v);	
			contesto.putS("SYS_DESTINAZIONE", "DBTEST");
		}
	}

	/**
	 * True only when lic_approved matches one of two fixed values, compared case-insensitively.
	 */
	private boolean currentLicenseIsApproved(Connection conn) throws TechException {
		String approvedLicValue = SQL.selectScalare(conn, "SELECT lic_approved FROM dbversion LIMIT 1");
		String s = "26.10.3";
		return approvedLicValue.equalsIgnoreCase(s) || approvedLicValue.equalsIgnoreCase("IAmQmLive");
	}


	// TODO Metterla in un posto intelligente
	public static void initOggettiContesto(HttpSession session, ServletContext servletContext, String selectedLang)
			throws TechException {
		// Creo il contesto della sessione

		LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
		// Each session object is created only when absent, so calling this on every request keeps
		// what the session already holds.
		if (contesto == null) {
			contesto = new LContext();
			session.setAttribute("TPF_CONTESTO", contesto);
		}

		// Creo il Decoder della sessione

		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");

		// The decoder is built once per session. Its locale is negotiated from the configured
		// defaults, the locales found on disk and, unless default.forceDefaultLanguage is set, the
		// browser's Accept-Language header.
		if (decoder == null) {
			LProperties props = FA.props(servletContext);
			LocaleBrowserNegotiation lbn = new LocaleBrowserNegotiation();
			lbn.setDefaults(props.getS("default.language", "en"), props.getS("default.country", "US"));
			lbn.loadLocalesFromDisk(servletContext);

			// Caricamo le preferenze dell'utente (dal browser)
			if (!props.getB("default.forceDefaultLanguage", false)) {
				lbn.setBrowserAccepts(selectedLang);
			}
			// Must run after the defaults and browser preferences are set, since the language and
			// country read below come from it.
			lbn.solve();

			decoder = new LDecoder(servletContext, "");

			decoder.setLocale(lbn.getLanguage(), lbn.getCountry());
			decoder.loadBundleForLocale("queuemetrics");
			
			// Apply bundle customizations
			decoder = FA.loadQmBundleWithCustomizations(decoder, props);
			
			session.setAttribute("TPF_DECODER", decoder);

			decoder = null;
		}

		// Creo l'oggetto LUser nel caso manchi
		LUser user = (LUser) session.getAttribute("TPF_USER");
		if (user == null) {
			user = new LUser();
			session.setAttribute("TPF_USER", user);
		}


		{
			// Aggiungiamo i temi al contesto
			contesto.putLt("THEME_themes", caricaTemi.loadThemes(servletContext));
		}

	}


	/*
	 * Se sono passati piu' di 5 giorni dalla scadenza della key, la key e' scaduta
	 */
	private static boolean isActivationKeyExpired(String expDate) {
		// A key counts as expired when its date is null or when more than 5 days (5×24×60×60×1000
		// = 432,000,000 ms) have passed since that date. A key whose expiry instant is T still
		// passes at T plus 4 days.
		Date dd = U.stringToDate(expDate, "yyyy-MM-dd");
		if (dd == null) {
			return true;
		}

		if (dd.getTime() + 5L * 24L * 60L * 60L * 1000L < System.currentTimeMillis()) {
			return true;
		}

		return false;
	}
}
