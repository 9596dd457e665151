/*
 * Stands in for an HTTP request when code runs without a container. Callers fill it through the
 * extra setters: parameters, headers, method, URI, body, request URL and session. The getters read
 * these back, and the body is served both as a UTF-8 byte stream and as a reader. getSession
 * creates a CR_FakeHttpSession on demand, and the session-id calls then report that session.
 * Network, locale and protocol details are fixed to a local plain-HTTP call, the async calls
 * throw, and the authentication calls report no user.
 */
package it.garlevan.tpf.transaction.DummyObjects;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * An HttpServletRequest outside a servlet container, for running processor classes: it holds
 * attributes, parameters and the session it was given.
 */
public class CR_FakeRequest implements HttpServletRequest {
    /**
     * A concurrent map cannot store null values, which is why setAttribute removes the name
     * instead.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    /**
     * Keeps insertion order, so getParameterNames lists names in the order they were first set;
     * setting a name again replaces all of its values.
     */
    private final Map<String, String[]> parameters = new LinkedHashMap<>();
    private HttpSession session = null;
    private String characterEncoding = "UTF-8";
    /**
     * Keys are case-insensitive, so "authorization" finds a header set as "Authorization". Only
     * one value is kept per name, and a second setHeader replaces the first.
     */
    private final Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The defaults describe a GET with no URI and an empty body, so getInputStream and getReader
     * work before setCall is made.
     */
    private String method = "GET", requestURI = null, body = "";

    /** Sets a header, as a caller sends it (e.g. "Authorization"). */
    public void setHeader(String name, String value) { headers.put(name, value); }
    /** Sets the method, the URI (e.g. "/QueueMetrics/QmStats/jsonStatsApi.do") and the body of the call. */
    public void setCall(String method, String uri, String body) { this.method = method; requestURI = uri; this.body = body; }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    /**
     * Values are stored as given. With no values, getParameter returns null, while
     * getParameterValues returns the empty array.
     */
    public void setParameter(String name, String... values) {
        parameters.put(name, values);
    }

    @Override
    public HttpSession getSession(boolean create) {
        // A session is created only when create is true, so getSession(false) returns null until
        // then. After that, the same session is returned, whether it was set or created.
        if (session == null && create) {
            session = new CR_FakeHttpSession();
        }
        return session;
    }

    @Override public HttpSession getSession() { return getSession(true); }

    @Override
    public String getParameter(String name) {
        String[] v = parameters.get(name);
        // Returns the first value only. For example, setParameter("id", "3", "4") gives "3".
        return v == null || v.length == 0 ? null : v[0];
    }

    @Override public Enumeration<String> getParameterNames() { return Collections.enumeration(parameters.keySet()); }
    @Override public String[] getParameterValues(String name) { return parameters.get(name); }
    /**
     * A read-only view over the live map, so later setParameter calls show through it.
     */
    @Override public Map<String, String[]> getParameterMap() { return Collections.unmodifiableMap(parameters); }
    @Override public Object getAttribute(String name) { return attributes.get(name); }
    @Override public Enumeration<String> getAttributeNames() { return Collections.enumeration(attributes.keySet()); }

    @Override
    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override public void removeAttribute(String name) { attributes.remove(name); }
    @Override public String getCharacterEncoding() { return characterEncoding; }
    @Override public void setCharacterEncoding(String env) { characterEncoding = env; }
    /**
     * The id of whichever session is held, whether set by setSession or made by getSession.
     */
    @Override public String getRequestedSessionId() { return session == null ? null : session.getId(); }
    @Override public boolean isRequestedSessionIdValid() { return session != null; }

    @Override public String getAuthType() { return null; }
    @Override public Cookie[] getCookies() { return null; }
    /**
     * Always -1, as for an absent header, whatever was set with setHeader.
     */
    @Override public long getDateHeader(String name) { return -1; }
    @Override public String getHeader(String name) { return headers.get(name); }
    /**
     * At most one value per name, since the map holds a single string.
     */
    @Override public Enumeration<String> getHeaders(String name) { return Collections.enumeration(headers.containsKey(name) ? List.of(headers.get(name)) : List.of()); }
    @Override public Enumeration<String> getHeaderNames() { return Collections.enumeration(headers.keySet()); }
    @Override public int getIntHeader(String name) { return -1; }
    @Override public String getMethod() { return method; }
    @Override public String getPathInfo() { return null; }
    @Override public String getPathTranslated() { return null; }
    @Override public String getContextPath() { return ""; }
    @Override public String getQueryString() { return null; }
    @Override public String getRemoteUser() { return null; }
    @Override public boolean isUserInRole(String role) { return false; }
    @Override public Principal getUserPrincipal() { return null; }
    @Override public String getRequestURI() { return requestURI; }
    /**
     * Kept apart from requestURI; setCall does not fill it.
     */
    private String requestURL = null;
    /** The URL a container would give; without one the code takes a null URL as running outside a container (AGAW mode). */
    public void setRequestURL(String url) { requestURL = url; }
    @Override public StringBuffer getRequestURL() { return requestURL == null ? null : new StringBuffer(requestURL); }
    /** The context path is "", so the servlet path of a *.do call is its URI. */
    @Override public String getServletPath() { return requestURI == null ? "" : requestURI; }
    /**
     * No new id is issued: the current one is returned, or null when there is no session.
     */
    @Override public String changeSessionId() { return getRequestedSessionId(); }
    @Override public boolean isRequestedSessionIdFromCookie() { return false; }
    @Override public boolean isRequestedSessionIdFromURL() { return false; }
    @Override @Deprecated public boolean isRequestedSessionIdFromUrl() { return false; }
    @Override public boolean authenticate(HttpServletResponse response) { return false; }
    @Override public void login(String username, String password) { }
    @Override public void logout() { }
    @Override public Collection<Part> getParts() { return Collections.emptyList(); }
    @Override public Part getPart(String name) { return null; }
    @Override public <T extends HttpUpgradeHandler> T upgrade(Class<T> c) { return null; }
    @Override public int getContentLength() { return -1; }
    @Override public long getContentLengthLong() { return -1; }
    @Override public String getContentType() { return null; }
    @Override public ServletInputStream getInputStream() {
        // The body is encoded on each call, so every call returns a fresh stream that starts at
        // the beginning of the body.
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new ServletInputStream() {
            @Override public int read() { return in.read(); }
            // Finished once every byte of the body has been read.
            @Override public boolean isFinished() { return in.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(javax.servlet.ReadListener l) { }
        };
    }
    @Override public String getProtocol() { return "HTTP/1.1"; }
    @Override public String getScheme() { return "http"; }
    @Override public String getServerName() { return "localhost"; }
    @Override public int getServerPort() { return 80; }
    /**
     * Reads the body text directly and does not share position with getInputStream; each call
     * starts over.
     */
    @Override public BufferedReader getReader() { return new BufferedReader(new StringReader(body)); }
    @Override public String getRemoteAddr() { return "127.0.0.1"; }
    @Override public String getRemoteHost() { return "localhost"; }
    /**
     * The JVM's default locale is used for both getLocale and getLocales.
     */
    @Override public Locale getLocale() { return Locale.getDefault(); }
    @Override public Enumeration<Locale> getLocales() { return Collections.enumeration(Collections.singletonList(Locale.getDefault())); }
    @Override public boolean isSecure() { return false; }
    @Override public RequestDispatcher getRequestDispatcher(String path) { return null; }
    @Override @Deprecated public String getRealPath(String path) { return null; }
    @Override public int getRemotePort() { return 0; }
    @Override public String getLocalName() { return "localhost"; }
    @Override public String getLocalAddr() { return "127.0.0.1"; }
    @Override public int getLocalPort() { return 80; }
    @Override public ServletContext getServletContext() { return null; }
    /**
     * Async processing is not available here, and isAsyncSupported below reports false to match.
     */
    @Override public AsyncContext startAsync() { throw new IllegalStateException("No async outside a container"); }
    @Override public AsyncContext startAsync(ServletRequest rq, ServletResponse rs) { throw new IllegalStateException("No async outside a container"); }
    @Override public boolean isAsyncStarted() { return false; }
    @Override public boolean isAsyncSupported() { return false; }
    @Override public AsyncContext getAsyncContext() { throw new IllegalStateException("No async outside a container"); }
    @Override public DispatcherType getDispatcherType() { return DispatcherType.REQUEST; }
}
