/*
 * Lets subclasses send or route requests elsewhere, using rules they register on a DoFilter in
 * configure(), which init() calls once. Each request's servlet path and query string go to
 * DoFilter.process; a null result lets the request continue down the chain. MOVED and REDIRECTED
 * both send a client redirect to action.url, FORWARD dispatches inside the application, and any
 * other mode continues the chain.
 */
package ch.garlevan.web.common.redir;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet filter that redirects or forwards requests according to
 * the rules set up by subclasses in configure().
 */
public abstract class GarlevanRedirectFilter implements Filter {

    /**
     * One instance is shared by every request and filled once during init().
     */
    DoFilter del = new DoFilter();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        configure(del);
    }

    public abstract void configure(DoFilter del);

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // The servlet path leaves out the context path, and the query string is null when the URL
        // has none.
        String rq = request.getServletPath();
        String qs = request.getQueryString();

       DoFilter.Action action = del.process(rq, qs);

        if (action == null) {
            // Standard process
            chain.doFilter(req, res);
        } else {
            switch (action.mode) {
                case MOVED:
                    response.sendRedirect(action.url);
                    break;
                case REDIRECTED:
                    response.sendRedirect(action.url);
                    break;
                case FORWARD:
                    String redirectTo = action.url;
                    // ServletContext dispatch paths must begin with "/", so "page.jsp" becomes
                    // "/page.jsp".
                    if (!redirectTo.startsWith("/")) {
                        redirectTo = "/" + redirectTo;
                    }
                    // getSession() creates a session if the request has none, so each forward
                    // leaves the client with a session.
                    ServletContext ctx = request.getSession().getServletContext();
                    ctx.getRequestDispatcher(redirectTo).forward(req, res);
                    break;
                default:
                    chain.doFilter(req, res);
            }
        }
    }

    @Override
    public void destroy() {
        // Once destroy() has run, del is null.
        del = null;
    }

    public enum Fwd {
        MOVED,
        REDIRECTED,
        FORWARD,
        UNDEFINED
    }
}
