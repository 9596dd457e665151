package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carica le lingue ammesse nei vari templates del programma. <br>
 * Questa classe carica alcune variabili di contesto utili alla pagina di login
 * in cui viene richiesto di scegliere il tipo di lingua.
 */
public class caricaLingueAmmesse implements TpfProcessorInterface {
	
	private static final Logger logger = LoggerFactory.getLogger(caricaLingueAmmesse.class);

	@Override
	public void doRun(HttpServletRequest q, ServletContext p, Connection c)
			throws UserException, OptiLockException, TechException 
			{

		// Retrieve TPF objects
		HttpSession dSes = q.getSession();
		LContext dContesto = (LContext) dSes.getAttribute("TPF_CONTESTO");
		LDecoder dDec = (LDecoder) dSes.getAttribute("TPF_DECODER");
		
		// Get startup properties
		LProperties dProps = FA.props(p);
		
		// Scan every file in the i18n directory to
		// determine which languages it supports.
		List ll = U.listFiles(p.getRealPath("/WEB-INF/LIntl/"), ".properties");
		LTable lt = new LTable();
		// Each .properties file becomes a row of locale code and display name; files whose name
		// has no locale are skipped.
		for (int i=0;i<ll.size();++i) {
			String fullNameLoc = (String) ll.get(i);
			String shortNameLoc = getLocaleFromFileName(fullNameLoc);
			// The bundle is loaded before the locale check, so an unreadable file aborts the whole
			// page with TechException even if it would have been skipped.
			String sDescriz = getAttribute(fullNameLoc, "00-LanguageName");
			if (!shortNameLoc.equals(NO_LOCALE_FOUND)) {
				int u =lt.numRows();
				lt.putS(u, 0, shortNameLoc);
				lt.putS(u, 1, sDescriz);
			}
		}
		// Sorted by display name, not by code, so the language list reads alphabetically to the
		// user.
		lt.sort(1, true);
		dContesto.putLt("LANG_languages", lt);
		
		// Let the page know the current language
		dContesto.putS("AUTH_language", dDec.getLocale().toString());
		
			
		// Single sign-on HTML for the home page
		dContesto.putS("AUTH_sso_html", SsoFactory.getHomepageHtml(dDec, dProps, q));
		
			}
	
	/**
	 * Se il nome del locale può essere estratto parsando la stringa indicata,
	 * viene tornato (XX_XX), altrimenti NO_LOCALE_FOUND.
	 */
	private static Pattern patLocaleDaFilename = Pattern.compile(".+(\\w{2}_\\w{2})[\\.\\x5C\\x2f].*");
	/**
	 * Sentinel compared by equals; it cannot match the pattern, so it never collides with a real
	 * locale.
	 */
	public static final String NO_LOCALE_FOUND = "??-??-??-??";
	
	protected static String getLocaleFromFileName(String fullNameLoc){
		Matcher mm = patLocaleDaFilename.matcher(fullNameLoc);
		if (mm.matches()) {
			return mm.group(1);
		} else {
			logger.info("Could not get name of locale from {}", fullNameLoc);
		}
		return NO_LOCALE_FOUND;
	}

	/**
	 * Tries to extract a property value from a properties file. If the
	 * property is missing, the locale name taken from the file name is
	 * returned instead.
	 * 
	 * @throws TechException if the file cannot be loaded
	 */
	private String getAttribute(String fileName, String property) throws TechException {
		String sRet="";
		ResourceBundle rb = loadBundleForLocale(fileName);
		try {
			sRet = rb.getString(property);
		} catch (MissingResourceException mre) {
			// Try to give a little info if a particular language is not loaded
			sRet  = getLocaleFromFileName(fileName);
		}
		return sRet;
	}

	/**
	 * Loads a bundle from the i18n directory, based on a file name
	 * 
	 * @throws TechException if the bundle cannot be loaded
	 */
	private ResourceBundle loadBundleForLocale(String fullNameLoc)
			throws TechException {
		FileInputStream fin = null;
		PropertyResourceBundle pr = null;

		try { 
			fin = new FileInputStream(fullNameLoc);
			pr  = new PropertyResourceBundle(fin);
		} catch (FileNotFoundException fnf) {
			logger.error("loadBundleForLocale: " + fnf.toString());
		} catch (IOException ioe) {
			logger.error("loadBundleForLocale: " + ioe.toString());
		} catch (SecurityException ex) {
			logger.error("loadBundleForLocale: " + ex.toString());
		} finally {
			// The stream is closed on every path, including after a read error.
			U.close(fin);
			fin = null;
		}

		// All load errors are only logged above; the exception here is what reaches the caller.
		if (pr == null) {
			throw new TechException(
					"Impossibile caricare bundle: " + fullNameLoc);
		}

		return pr;
	}

}
