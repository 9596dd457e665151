/*
 * Base for request-driven services that turn HTTP authentication credentials and request
 * parameters into a map of result blocks. init must run first: it stores the connection,
 * properties, request and servlet context, and it takes the LContext from the session. Subclasses
 * fill that context with inputs before runClass or runClasses hand the request to a
 * ClassRunnerLite, and they read results back from the same context afterwards. Each subclass
 * builds its map in fromJson and finishes it with setResultBlockOk or setResultBlockErr, whose
 * layout follows the jsonFormat request parameter.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.QuickUserLogin;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.RenderAsCollection;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;
import it.garlevan.tpf.transaction.servlets.auth.HttpAuth;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

public abstract class AnyService {
    /**
     * Map key under which the result block is stored; a later setResultBlock call on the same map
     * replaces the earlier block.
     */
    public static final String RESULT = "result";

    public HttpServletRequest _request;
    public ServletContext _context;
    public Connection _conn;
    public LProperties _props = null;
    /**
     * Session context read once in init from TPF_CONTESTO; getLContext returns this same object,
     * so values a subclass puts into it stay visible to later calls on this instance.
     */
    private LContext oC = null;
    private LDecoder oDec = null;
    /**
     * Empty until init sets it from Web.getWebApp on the request.
     */
    private String webappHere = "";

    public LContext getLContext() {
        return oC;
    }

    public Connection getConnection() {
        return  _conn;
    }

    public String getWebapp() {
        return webappHere;
    }

    /** Read from the session: on a new session the decoder is only made by the logon classes. */
    public LDecoder getLDecoder() { return (LDecoder)_request.getSession().getAttribute("TPF_DECODER"); }

    /**
     * Null until something has stored a user in the session under TPF_USER, as userAuthenticate
     * does.
     */
    public LUser getLUser() { return (LUser)_request.getSession().getAttribute("TPF_USER"); }

    public LProperties getProps() {
        return  _props;
    }

    public ServletContext getContext() {
        return  _context;
    }

    /**
     * Must be called before any method that touches the request, since _request stays null until
     * here and those methods would throw NullPointerException. The context is captured now, so
     * getLContext keeps returning this object even if the session attribute is later replaced.
     */
    public void init(Connection conn, LProperties props, HttpServletRequest req, ServletContext ctx) {
        _conn = conn;
        _request = req;
        _context = ctx;
        _props = props;

        HttpSession s = _request.getSession();
        oC = (LContext)s.getAttribute("TPF_CONTESTO");
        oDec = (LDecoder)s.getAttribute("TPF_DECODER");
        webappHere = Web.getWebApp(_request);
    }


    /* Run a service */
    public void runClass(Class c) throws TechException, UserException, OptiLockException {
        // Wraps the single class in a one-element list so the same runner path is used.
        runClasses(Arrays.asList(c));
    }

    /**
     * A fresh runner is made for every call and given this instance's request, servlet context and
     * connection.
     */
    public void runClasses(List<Class> classes) throws TechException, UserException, OptiLockException {
        ClassRunnerLite rl = new ClassRunnerLite();
        rl.init(_request, _context, _conn);
        rl.runClasses(classes);
    }

    /**
     * Reads jsonFormat, which defaults to classic. "simple" in any letter case selects
     * JSON_OBJECTS; every other value, including a missing one, gives ARRAY_OF_ARRAYS. For
     * example, jsonFormat=Simple gives objects and jsonFormat=xml gives arrays.
     */
    public RenderAsCollection currentTableFormat() {
        String format = reqGetS("jsonFormat", "classic");
        RenderAsCollection format_r = RenderAsCollection.ARRAY_OF_ARRAYS;
        if(Str.lc(format).equalsIgnoreCase("simple")) {
            format_r = RenderAsCollection.JSON_OBJECTS;
        }
        return format_r;
    }

    /* Add a SmartTable in a consistent way */
    public void addSmartTableToResultMap(Map r, String tableLabel, SmartTable t) {
        // A null table is logged and leaves no key in the map, so callers find the label absent
        // rather than mapped to null.
        if(t == null) {
            getLogger().warn("SmartTable {} is null - skipping it", tableLabel);
        } else {
            r.put(tableLabel, t.renderTo(this.currentTableFormat(), SmartTable.CLEANSE_CELL));
        }
    }

    /* returns a map which will be turned into xmlrpc */
    public abstract Map fromJson() throws UserException, TechException, OptiLockException;

    /**
     * The description is the stringified exception, and the full stack trace goes to the subclass
     * logger at error level.
     */
    public void setResultBlockErr(Map r, Throwable t, long startTime) {
        setResultBlock(r, "ERR", U.stringifyException(t), startTime);
        getLogger().error("Error running service", t);
    }

    /**
     * The description is empty. The logged duration is measured again after the block is written,
     * so it can be slightly above the one in the block.
     */
    public void setResultBlockOk(Map r, long startTime) {
        setResultBlock(r, "OK", "", startTime);

        long endTime = System.currentTimeMillis();
        getLogger().info("Running service - took: {} ms", endTime-startTime);
    }

    public void setResultBlock(Map r, String status, String message, long startTime) {
        // Any format other than the two handled cases is logged and falls back to the classic
        // layout.
        RenderAsCollection how = currentTableFormat();
        switch (how) {
            case JSON_OBJECTS:
                setResultBlockJsonObject(r, status, message, startTime);
                break;

            case ARRAY_OF_ARRAYS:
                setResultBlockClassic(r, status, message, startTime);
                break;

            default:
                getLogger().error("Unknown format {} - using {}", how, RenderAsCollection.ARRAY_OF_ARRAYS);
                setResultBlockClassic(r, status, message, startTime);
                break;
        }
    }

    /**
     * Builds four [label, value] pairs in fixed order: Status, Description, elapsed time and
     * version. Elapsed is now minus startTime narrowed to int, so a start at 1000 and an end at
     * 1250 gives 250.
     */
    public void setResultBlockClassic(Map r, String status, String message, long startTime) {

        long endTime = System.currentTimeMillis();

        ArrayList<ArrayList> l = new ArrayList<ArrayList>();

        ArrayList lstatus = new ArrayList();
        lstatus.add("Status");
        lstatus.add(status);
        l.add(lstatus);

        ArrayList lmessage = new ArrayList();
        lmessage.add("Description");
        lmessage.add(message);
        l.add(lmessage);
        
        ArrayList ltock = new ArrayList();
        ltock.add("Time elapsed (ms)");
        ltock.add((int)(endTime-startTime));
        l.add(ltock);

        ArrayList lVersion = new ArrayList();
        lVersion.add("QM Version");
        lVersion.add("26.10.3");
        l.add(lVersion);
        
        r.put(RESULT,l);
    }

    /**
     * Holds the same four entries as the classic block, but as keys of one map; the HashMap keeps
     * no key order.
     */
    public void setResultBlockJsonObject(Map r, String status, String message, long startTime) {
        long endTime = System.currentTimeMillis();

        Map result = new HashMap();
        result.put("Status", status);
        result.put("Description", message);
        result.put("Time elapsed (ms)", (int)(endTime-startTime));
        result.put("QM Version", "26.10.3");

        r.put(RESULT, result);
    }

    /* creates the auth block */
    public void setAuthBlock(HashMap r, String login, String status, String realname, String email, String className, String keys, String masterKey, String nLogons) {
        // Two parallel rows, header first and then data, so column i of the header names value i
        // of the data. There are eight columns, and null arguments are stored as nulls.
        ArrayList<ArrayList> l = new ArrayList<>();
        ArrayList<String> header = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        header.add("UserName");
        data.add(login);

        header.add("Status");
        data.add(status);

        header.add("FullName");
        data.add(realname);

        header.add("Email");
        data.add(email);

        header.add("Class");
        data.add(className);

        header.add("Keys");
        data.add(keys);

        header.add("Masterkey");
        data.add(masterKey);

        header.add("NLogons");
        data.add(nLogons);

        l.add(header);
        l.add(data);

        r.put("auth", l);
    }

    /**
     * A missing or failed HTTP login is rethrown as TechException carrying the UserException text.
     * Once QuickUserLogin.assertLogin has run, its user is stored in the session under TPF_USER,
     * where getLUser reads it.
     */
    public HttpCredentials userAuthenticate() throws TechException {
        HttpCredentials uac = null;
        try {
            uac = loadCredentials();
        } catch (UserException u) {
            throw new TechException(u.toString());
        }

        QuickUserLogin ql = new QuickUserLogin();
        ql.assertLogin(_conn, _props, uac.login, uac.password, null);

        LUser lu = ql.getLUser();
        _request.getSession().setAttribute("TPF_USER", lu);
        return uac;
    }

    public void setLTableAsResultBlock(HashMap r, String label, LTable lt) {
        // Copies every cell as a string, row by row, giving numRows lists of nCols entries. An
        // empty table gives an empty list, and a null table throws NullPointerException.
        ArrayList<ArrayList> out = new ArrayList<>();

        for(int i=0; i<lt.numRows(); i++) {
            ArrayList<String> row = new ArrayList<>();
            for(int j=0; j<lt.nCols(); j++) row.add(lt.getS(i,j));
            out.add(row);
        }
        r.put(label, out);
    }

    public abstract Logger getLogger();

    public String reqGetS(String paramName) {
        return reqGetS(paramName, "");
    }

    public String reqGetS(String paramName, String ifNull) {
        String paramValue = _request.getParameter(paramName);
        // Only an absent parameter takes ifNull; a parameter sent with an empty value stays "".
        if(paramValue == null) paramValue = ifNull;
        return paramValue;
    }

    public int reqGetI(String paramName) {
        // A missing parameter reaches U.cint as "".
        return U.cint(reqGetS(paramName));
    }

    public List<String> reqGetL(String paramName) {
        // Keeps all values of a repeated parameter in request order, except those
        // XssFilter.containsXss flags, which are dropped. A missing parameter gives an empty list.
        String vals[] = _request.getParameterValues(paramName);
        if(vals == null) vals = new String[0];
        List<String> l = new ArrayList<>();
        for(String s : vals) {
            if(!XssFilter.containsXss(s)) l.add(s);
        }
        return l;
    }

    /**
     * Use querystring to get a map from keys
     * @param prefix the prefix that parameter names must start with; it is stripped from the keys
     * @return the first value of each matching parameter, keyed by the name after the prefix
     */
    public Map<String,String> reqGetMap(String prefix) {
        Map<String,String> m = new HashMap<>();

        Map paramsMap = _request.getParameterMap();
        Set kk = paramsMap.keySet();
        for(Iterator i = kk.iterator(); i.hasNext(); ) {
            String k = (String)i.next();
            // Names equal to the prefix itself are skipped. With prefix f_, the query
            // f_a=1&f_a=2&f_=3&g=4 yields only a mapped to 1, its first value. Key and value both
            // pass through FA.noXss.
            if(k.startsWith(prefix) && k.length()>prefix.length()) {
                String skey = k.substring(prefix.length());
                String[] values = (String[])paramsMap.get(k);
                if(values.length>0)
                    m.put(FA.noXss(skey),FA.noXss(values[0]));
            }
        }

        return  m;
    }

    /* Use HTTP auth to get credentials */
    public HttpCredentials loadCredentials() throws UserException {
        // NONE and FAILED both raise UserException; any other credential type is returned as is.
        HttpCredentials uac = HttpAuth.getCredentials(_request);
        if(uac.type == HttpCredentials.AuthType.NONE || uac.type == HttpCredentials.AuthType.FAILED)
            throw new UserException("Http auth missing or failed");
        return uac;
    }
}
