/*
 * Holds the configuration a servlet needs, filled by init. init reads init parameters and
 * tpf.properties, then the JDBC settings and plex id. While SysProps is unverified it checks the
 * activation keys, then loads every verb XML into a read-only map and publishes the JDBC and SMTP
 * settings as context attributes. checkAct fills the licence fields, and getCurrLState reports
 * them.
 */
package it.garlevan.tpf.transaction.servlets.common;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.db.LLHandler;
import it.garlevan.tpf.transaction.servlets.NLH;
import it.garlevan.tpf.transaction.servlets.ParamList;
import it.garlevan.tpf.transaction.servlets.ParseVerboXml;
import it.garlevan.tpf.transaction.servlets.ValidaAttivazione;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Di questo oggetto è richiesta l'immagazzinabilità in una sessione.
// Evito quindi di lasciare il riferimento alla servlet.
// Sopravvive alla servlet, ma non abbiamo problemi in sessione di
// serializzazione, come se ce fosse stata mantenuta
public class ServletEnvironment implements Serializable {
    static final Logger logger = LoggerFactory.getLogger(ServletEnvironment.class);
    /**
     * Verb name to definition. It stays empty until init replaces it with an unmodifiable map.
     */
    public Map<String, LVerb> hmVerbi = Collections.emptyMap();

    public String stJdbcUrl = "";
    public String stJdbcDriver = "";
    public String stLicAppl = "";
    public String stLicUtente = "";
    public String stLicChiavi = "";
    public String stLicDataScad = "";
    public String stPlexId = "";
    public String stTransazioneDiPartenza = "";
    public String stEncodingRequest = "";
    public String stProductVersion = "";
    /**
     * Null until init runs.
     */
    public Set<String> safeHosts = null;

    public void init(HttpServlet servlet) throws ServletException {
        ServletContext ctx;
        ParamList pl;
        String stV;
        String stLicAll;
        String stVersionTag;
        LLHandler h;

        logger.warn("Servlet startup - 518p/P");

        ctx = servlet.getServletContext();

        pl = new ParamList();
        Enumeration<String> p = servlet.getInitParameterNames();
        while(p.hasMoreElements()) {
            stV = p.nextElement();
            pl.setServletParm(stV, servlet.getInitParameter(stV));
        }
        pl.loadFromFile(ctx.getRealPath("/WEB-INF/tpf.properties"));

        stJdbcDriver = pl.getS("JDBC_DRIVER");
        stJdbcUrl = pl.getS("JDBC_URL");

        //----- No driver configured: derive the class name from the URL
        if (stJdbcDriver.isEmpty()) {
            stJdbcDriver = SQL.getDriverClassFromUri(stJdbcUrl);
        }

        h = new LLHandler();
        h.process(stJdbcDriver, stJdbcUrl);
        // The plex id has to be set before checkAct, which hands it to NLH.
        stPlexId = h.getPlexId();

        stProductVersion = pl.getS("PRODUCT_VERSION");

        stVersionTag = System.getProperty("tpf.versionTag");
        if (!Str.isEmpty(stVersionTag)) {
            // For example, PRODUCT_VERSION "5.2" with tag " beta " gives "5.2/beta".
            stProductVersion += "/" + stVersionTag.trim();
        }

        safeHosts = Web.parseSafeHosts(System.getProperty("tpf.safeHosts"));

        SysProps propInfo = SysProps.getInstance();
        // The activation check runs only while SysProps is unverified.
        if (!propInfo.isVerified()) {

            //-- allow for older and newer
            var everything = new ArrayList<>(pl.getAll("LICENZA_ARCHITETTURA_DB"));
            everything.addAll(pl.getAll("LICENZA_ARCHITETTURA"));

            // Values from both parameter names are tried, and empty ones are dropped. An empty
            // result from checkAct means a key was accepted.
            stLicAll = checkAct(everything.stream().map(t -> t.value).filter(Str::notEmpty).toArray(String[]::new));

            if (Str.notEmpty(stLicAll)) {
                // On failure, init blocks for about 30 minutes and then fails with a
                // ServletException.
                attemptErrorRecovery(stLicAll, 30 * 60);
            }
        }

        stV = ctx.getRealPath("/WEB-INF/LVerbs/");
        // getRealPath returns null when the container cannot map the path to a directory on disk.
        if (stV == null)
            throw new ServletException("The directory /WEB-INF/LVerbs/ does not exist ");

        if (stV.isEmpty())
            throw new ServletException("The directory /WEB-INF/LVerbs/ has no length ");

        Map<String, LVerb> hm = new HashMap<>();

        // A file that fails to parse is logged and skipped without failing init. Two files with
        // the same verb name leave only the one put last.
        for (String stNomeFileVerboTemp : U.listFiles(stV, ".xml")) {
            LVerb lv;
            lv = ParseVerboXml.parseVerbo(stNomeFileVerboTemp);
            if (lv != null) {
                hm.put(lv.getName(), lv);
            } else {
                logger.warn("The verb in " + stNomeFileVerboTemp + " is incorrect");
            }
        }

        hmVerbi = Collections.unmodifiableMap(hm);

        ctx.setAttribute("JDBC_DRIVER", stJdbcDriver);
        ctx.setAttribute("JDBC_URL", stJdbcUrl);

        String stHost = pl.getS("SMTP_HOST");
        String stAuth = pl.getS("SMTP_AUTH");
        String stMailUser = pl.getS("SMTP_USER");
        String stMailPassword = pl.getS("SMTP_PASSWORD");
        ctx.setAttribute("SMTP_HOST", stHost);
        ctx.setAttribute("SMTP_AUTH", stAuth);
        ctx.setAttribute("SMTP_USER", stMailUser);
        ctx.setAttribute("SMTP_PASSWORD", stMailPassword);

        SysProps.TpfInfo ti = propInfo.getTpfInfo();
        // TpfInfo is loaded from the context only while the shared instance is a dummy, so it is
        // replaced once.
        if (ti.isDummy()) {
            logger.info("{} New TpfInfo", "[TPFInfo-6927] ");
            ti = new SysProps.TpfInfo();
            ti.load(ctx);
            propInfo.setTpfInfo(ti);
            logger.info("{} New value: {}", "[TPFInfo-6927] ", ti.toString());
        }

        stTransazioneDiPartenza = pl.getS("START_TRANSACTION");
        // Defaults to UTF-8 when PAGE_ENCODING is not configured.
        stEncodingRequest = pl.getS("PAGE_ENCODING", "UTF-8");
    }

    public void destroy(HttpServlet servlet) {

        logger.warn("Destroying servlet");
    }

    /**
     * Returns "NLIC/0" when no keys are given, "" once a key is accepted, or the last exception's
     * text when every key fails. Keys are tried in order, and the first success stops the loop.
     */
    public String checkAct(String[] stArChiaviAttivazione) {
        ValidaAttivazione va;
        String stRetCod, stLS;
        NLH n;

        stRetCod = "NLIC/0";
        int what = stArChiaviAttivazione.length;
        if (what == 0)
            return stRetCod;
        stRetCod = "NLIC/1";
        //-- try each key in turn; the first valid one is used
        for (int i = 0; i < what; i++) {
            String w = stArChiaviAttivazione[i];
            try {
                va = new ValidaAttivazione();
                stLS = va.setActivationCode(w);
                logger.warn(stLS);

                stLicAppl = va.getApplicazione();
                stLicUtente = va.getUtente();
                stLicChiavi = va.getChiaviAttivazione();
                stLicDataScad = va.getDataScadenza();

                n = new NLH();
                n.setData(stLicAppl, stLicUtente, stLicChiavi, stLicDataScad, stPlexId, stProductVersion);
                // If this throws, the catch clears the fields and the next key is tried.
                n.run();

                return "";
            } catch (Exception err) {
                // Clearing the fields means a rejected key leaves no partial licence data behind.
                stLicAppl = stLicUtente = stLicChiavi = stLicDataScad = "";
                stRetCod = err.toString();
            }
        }

        return stRetCod;
    }

    public String getCurrLState() {
        // Example: application A, user U, keys K and date D give "A/U/K/D"; before any accepted
        // key this is "///".
        return stLicAppl + "/" + stLicUtente + "/" + stLicChiavi + "/" + stLicDataScad;
    }

    /**
     * Never returns normally. It logs the error on each round until goalSec seconds have passed,
     * then throws it as a ServletException.
     */
    private void attemptErrorRecovery(String error, int goalSec) throws ServletException {
        long now = System.currentTimeMillis();
        // 1000L makes the product a long; goalSec 1800 gives 1,800,000 ms.
        long doAtLeastUntil = now + (1000L * goalSec);
        int attempts = 0;
        while (System.currentTimeMillis() < doAtLeastUntil) {
            int wait = U.randomInt(7000, 18000);
            attempts += 1;
            logger.error("Error: {}", error);
            logger.error("Attempting error recovery #{}...", attempts);
            U.waitMs(wait);
        }
        throw new ServletException(error);
    }

}
