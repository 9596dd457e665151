/*
 * Puts the list of installed themes into the session's LContext as THEME_themes, a two-column
 * table of code and description sorted by description. loadThemes caches the table built by
 * loadThemesFromDisk in a static field on the first call and hands every caller a fresh copy, so
 * edits to the returned table do not reach the cache. loadThemesFromDisk finds each
 * theme.properties file under /img/esbuild/ and turns it into a Theme by JSON parsing.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.TextFile;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carica l'elenco dei temi disponibili e lo mette nel contesto.
 */
public class caricaTemi implements TpfProcessorInterface {
	
	private static final Logger logger = LoggerFactory.getLogger(caricaTemi.class);

	/**
	 * Null until the first loadThemes call; nothing in this class resets it, so themes added on
	 * disk afterwards are not picked up by later calls.
	 */
	private static LTable currentThemes = null;
	private static final String PATH_THEMES = "/img/esbuild/";
	
	
	@Override
	public void doRun(HttpServletRequest q, ServletContext p, Connection c)
			throws UserException, OptiLockException, TechException 
			{

		// Retrieve TPF objects
		HttpSession dSes = q.getSession();
		LContext dContesto = (LContext) dSes.getAttribute("TPF_CONTESTO");
		LDecoder dDec = (LDecoder) dSes.getAttribute("TPF_DECODER");
		LUser dUser = (LUser) dSes.getAttribute("TPF_USER");
		
		LTable t = loadThemes(p);
		dContesto.putLt("THEME_themes", t);
			}
	
	/**
	 * Returns a copy of the theme list from cache. If it is unavailable, the
	 * themes are loaded from disk.
	 * 
	 * @throws TechException 
	 */
	public static synchronized LTable loadThemes(ServletContext p) throws TechException {
		// Because the method is synchronized, concurrent first requests scan the disk only once.
		if (currentThemes == null) {
			// Load from disk
			long nowTs = System.currentTimeMillis();
			currentThemes = loadThemesFromDisk(p);
			long timeSpent = System.currentTimeMillis() - nowTs;
			logger.warn("Themes loaded from disk. {} themes found. Scanning took {} ms", currentThemes.numRows(), timeSpent);
		}
		// Copying through concat keeps callers from changing the shared cached table.
		LTable copyOfLt = new LTable();
		copyOfLt.concat(currentThemes);
		return copyOfLt;
	}
	
	/**
	 * The theme list is parsed from disk by looking to what folders contain a
	 * readable theme.properties file.
	 * 
	 * @throws TechException 
	 */
	public static LTable loadThemesFromDisk(ServletContext p) throws TechException {
		ArrayList ll = U.listFiles(p.getRealPath(PATH_THEMES), "theme.properties");
		LTable lt = new LTable();
		for (int i=0;i<ll.size();++i) {
			String thProps = (String) ll.get(i);
			// A null Theme is skipped, so that file produces no row.
			caricaTemi.Theme t = Theme.loadFromFile(thProps);
			if (t != null) {
				int u =lt.numRows();
				lt.putS(u, 0, t.getCode());
				lt.putS(u, 1, t.getDescription());
			}
		}
		// Rows are ordered by the description column rather than by code.
		lt.sort(1, true);
		return lt;
	}
	
	
	/**
	 * Utility class to store theme information.
	 */
	public static class Theme {
		String code = "";
		String description = "";
		
		public void setCode(String code) {
			this.code = code;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getCode() {
			return code;
		}
		
		public String getDescription() {
			return description;
		}
 
		/**
		 * Receives the full path of one theme.properties file; its whole text is deserialized as
		 * JSON into a Theme.
		 */
		public static Theme loadFromFile(String dir) throws TechException {
			return GarlevanJsonSerializer.fromJson(TextFile.loadFileAsLargeString(dir), Theme.class);
		}
	}

}
