/*
 * Collects system diagnostics for the license page and stores each result in the session's
 * LContext under LICPAGE_ keys for the page template to render. doRun is the single entry point.
 * It compares the Java and MySQL clocks, then calls retrieveStorageInfo and retrieveServerType,
 * which write their own keys. It then adds a sorted table of JVM system properties, the WEB-INF
 * path, the JDBC URL with any password masked by replacePassword, the driver, and a URL derived
 * from the url.rss property. All database access goes through the Connection passed in by the
 * caller.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carica i dati relativi ai principali parametri di sistemi
 */
public class caricaDatiPaginaLicenza implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(caricaDatiPaginaLicenza.class);

	@Override
	public void doRun(HttpServletRequest q, ServletContext p, Connection c)
			throws UserException, OptiLockException, TechException
	{
		int i;
		StringBuffer sb;
		LTable lt;

		// Retrieve TPF objects
		HttpSession dSes = q.getSession();
		LContext dContesto = (LContext) dSes.getAttribute("TPF_CONTESTO");
		LDecoder dDec = (LDecoder) dSes.getAttribute("TPF_DECODER");
		LUser dUser = (LUser) dSes.getAttribute("TPF_USER");

		// Get startup properties
		LProperties dProps = FA.props(p);

		// The flag is "1" when default.viewTechInfo is true or missing, since true is the default,
		// and an empty string otherwise.
		dContesto.putS("LICPAGE_techStuff", (dProps.getB("default.viewTechInfo", true) ? "1" : ""));

		// Check time and zone
		sb = new StringBuffer();
		Date now = new Date();
		// One query returns the database's formatted time in column 0 and its Unix seconds in
		// column 1, both read as strings from row 0.
		lt = SQL.selectLt(c, "SELECT NOW( ) , unix_timestamp( )");
		sb.append("Java Time:  ").append(U.gtData("yyyy-MM-dd HH:mm:ss", now)).append("<br>");
		sb.append("Java Time Zone:  ").append(TimeZone.getDefault().getID()).append("<br>");
		sb.append("MySQL Time: ").append(lt.getS(0, 0)).append("<br>");
		// Milliseconds are truncated to whole seconds to compare with unix_timestamp(). A
		// difference of exactly one second still counts as aligned; Java 1000 and MySQL 998 gives
		// a delta of 2 and the red warning.
		long utSys = now.getTime() / 1000L;
		long utDB = Long.parseLong(lt.getS(0, 1));
		if (Math.abs(utSys - utDB) > 1) {
			sb.append("<span style=color:red>MySQL Time is not aligned with Java Time</span> (Time delta: ").append((utSys - utDB)).append(" seconds)<br>");
		}
		else {
			sb.append("MySQL Time is aligned with Java Time<br>");
		}

		dContesto.putS("LICPAGE_ora", sb.toString());

		retrieveStorageInfo(dContesto);

		retrieveServerType(c, dContesto);

		// Build a table that has the system
		// properties
		sb = new StringBuffer();
		Properties pp = System.getProperties();
		lt = new LTable();
		// Each property is appended as a new row at index numRows(), with the name in column 0 and
		// the value in column 1.
		for (Iterator it = pp.entrySet().iterator(); it.hasNext();) {
			Map.Entry mm = (Map.Entry) it.next();
			String k = (String) mm.getKey();
			String val = (String) mm.getValue();
			i = lt.numRows();
			lt.putS(i, 0, k);
			lt.putS(i, 1, val);
		}
		lt.sort(0, true);
		dContesto.putLt("LICPAGE_ltEnv", lt);

		// Details of application
		dContesto.putS("LICPAGE_path", p.getRealPath("/WEB-INF"));

		dContesto.putS("APPROVELIC_status", "SHOW");

		// JDBC connection details
		String jdbcUrl = (String) p.getAttribute("JDBC_URL");
		String jdbcDriver = (String) p.getAttribute("JDBC_DRIVER");
		// A URL ending in "?user=a&password=secret" comes back ending in "?user=a&password=[PASS]
		// ", and a null attribute gives an empty string.
		dContesto.putS("LICPAGE_jdbcUrl", replacePassword(jdbcUrl));
		// String concatenation shows a missing driver attribute as the text "null".
		dContesto.putS("LICPAGE_jdbcDrv", "" + jdbcDriver);

		// Agaw facade URL
		String ncRssUrl = dProps.getS("url.rss", "");
		String ncAgawUrl = "";
		// The facade URL stays empty unless url.rss is set; a base B gives
		// "B/qm_agaw_facade_ajax.do".
		if (ncRssUrl.length() > 0) {
			ncAgawUrl = ncRssUrl + "/qm_agaw_facade_ajax.do";
		}
		dContesto.putS("LICPAGE_agawUrl", ncAgawUrl);
	}

	/**
	 * Given a string that could represent a JDBC connection, substitute the
	 * content of a password=xxxx token to avoid showing passwords on screen.
	 * Will handle ?, ; and & as token separators.
	 */
	private static String replacePassword(String s) {
		if (s == null) {
			return "";
		} else {
			// The lazy .+? stops at the first & or whitespace, so only the password value is
			// replaced and later parameters stay intact.
			Pattern pp = Pattern.compile("([\\?;&]password=).+?([&\\s])", Pattern.CASE_INSENSITIVE);
			// The added space guarantees a terminating character when the password is the last
			// parameter, and that space stays in the returned text.
			Matcher mm = pp.matcher(s + " "); // require one token at the end so
												// we can replace
			return mm.replaceAll("$1[PASS]$2");
		}
	}

	/**
	 * Retrieve some information about the storage in LICPAGE_ variables.
	 */
	private void retrieveStorageInfo(LContext dContesto) {
		// Check storage info
		String proto = dContesto.getS("CODA_file");
		StringBuffer modalita = new StringBuffer();
		StringBuffer dettaglio = new StringBuffer();
		// Everything after the first colon becomes the detail text: "x:abc" gives "abc", a string
		// with no colon is taken whole because indexOf returns -1, and a trailing colon gives an
		// empty detail.
		if (proto.length() > (proto.indexOf(":") + 1)) {
			modalita.append(proto.substring(proto.indexOf(":") + 1)); // name
																		// of
																		// file,
// or host list
		}
		// Any technology code other than 2 or 3 falls through to the flat-file label.
		int technology = AnalizzaLogCodeFactory.getLogTechnology(proto);
		// 2 = SQL storage, 3 = cluster
		if (technology == 2) {
			dettaglio.append("SQL Storage (Partition: ").append(modalita).append(")");
		}
		else if (technology == 3) {
			dettaglio.append("Cluster (Members: ").append(modalita).append(")");
		}
		// Default handler, shows file path
		else { 
			dettaglio.append("Flat file: (").append(modalita).append(")");
		}

		dContesto.putS("LICPAGE_storage", dettaglio.toString());

	}
	
	private void retrieveServerType(Connection c, LContext dContesto) {
		String vers = "?";
		
		try
		{
			// Columns are read by title, so only version and version_comment feed the result.
			LTitledTable lt = SQL.selectLtt(c, " SELECT \n" +
					"    VERSION() AS version,\n" +
					"    @@version_comment AS version_comment,\n" +
					"    IFNULL((SELECT 1 FROM information_schema.ENGINES WHERE ENGINE = 'Aria'), 0) AS has_aria;");
			vers = Str.str(lt.getS(0, "version"), " - ", lt.getS(0,  "version_comment"));

		} catch (TechException e) {
			// A failed query leaves "?" as the server text instead of aborting the page.
			logger.error("Could not connect to the database - continuing anyway", e);
		}
		
		dContesto.putS("LICPAGE_storage_server", vers);
	}

}
