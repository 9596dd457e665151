/*
 * Static helpers for servlet requests. Two deprecated getters forward to Web, formNameVal builds
 * the name and value attribute text for an HTML form field from the submitted value, and
 * getReqParms copies all request parameters, plus the client IP and the current time, into a new
 * map.
 */
package it.garlevan.tpf.web;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Rq {
    @Deprecated // usare it.garlevan.tpf.Web
    public static String getS(HttpServletRequest req, String parmName) {
         return Web.get(req, parmName);
    }

    @Deprecated // usare it.garlevan.tpf.Web
    public static int getI(HttpServletRequest req, String parmName) {
        return Web.getI(req, parmName);
    }

    public static String formNameVal(HttpServletRequest req, String fieldName) {
        // The value goes through Str.safeHtml; the leading and trailing spaces let the text sit
        // between other attributes in a tag.
        return " name=\"" + fieldName + "\" value=\"" + Str.safeHtml(Rq.getS(req, fieldName)) + "\" ";
    }

    public static final String REQUEST_IPADDR = "req_ipaddr";
    public static final String REQUEST_TIME = "req_time";

    public static Map<String, String> getReqParms(HttpServletRequest req) {
        Map<String, String> parms = new HashMap<>();
        for (String key : Collections.list(req.getParameterNames())) {
            // Each name is read through Web.get, so the map holds one value per name, as Web.get
            // returns it.
            parms.put(key, Web.get(req, key));
        }
        // These keys are added after the request parameters, so a submitted parameter named
        // req_ipaddr or req_time is overwritten.
        parms.put(REQUEST_IPADDR, Web.getRealRemoteIp(req));
        parms.put(REQUEST_TIME, "" + new Date());
        return parms;
    }

}
