package ch.garlevan.tpf.dbcreator;

import it.garlevan.tpf.common.containers.LContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Reading of request parameters for the database creation pages.
 */
public class HttpTools {

    /**
     * The request parameter name, or "" if it is missing.
     */
    public static String read(HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        return v == null ? "" : v;
    }

    /**
     * The request parameter name, which is also stored in the context; if the request lacks it,
     * the value already in the context.
     */
    public static String read(HttpServletRequest request, String name, LContext ctx) {
        // Only a missing parameter falls back to the context. A parameter that is present but
        // empty is stored and returned, and it replaces the earlier value.
        String v = request.getParameter(name);
        if (v == null) {
            return ctx.getS(name);
        }
        ctx.putS(name, v);
        return v;
    }
}
