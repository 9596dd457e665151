/*
 * Stands in for a servlet context when code runs without a container. Attributes and init
 * parameters live in two concurrent maps. Every resource lookup goes through getRealPath, which
 * joins the requested path onto a base folder (the working directory by default), so
 * getResourceAsStream, getResource and getResourcePaths read plain files from disk. Logging goes
 * to an SLF4J logger. Servlet, filter, listener, dispatcher and session-configuration calls do
 * nothing: they return null, empty collections or fixed values.
 */
package it.garlevan.tpf.transaction.DummyObjects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ServletContext outside a servlet container, for running processor classes: it holds
 * attributes and init parameters, and maps paths onto a webapp folder on disk.
 */
public class CR_FakeContext implements ServletContext {
    private static final Logger logger = LoggerFactory.getLogger(CR_FakeContext.class);

    /**
     * Concurrent maps let several threads read and write at once, but they refuse null values, so
     * setAttribute removes a name instead of storing null.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    /**
     * Filled only through setInitParameter, which keeps the first value set for a name.
     */
    private final Map<String, String> initParameters = new ConcurrentHashMap<>();
    private String webappBasePath = ".";

    /** The folder the webapp paths are read from. */
    public void setWebappBasePath(String path) {
        // A null or empty path falls back to the working directory, so getRealPath always has a
        // parent folder.
        webappBasePath = path == null || path.isEmpty() ? "." : path;
    }

    /** The file under the webapp folder for a path such as "/WEB-INF/tpf.properties". */
    @Override
    public String getRealPath(String path) {
        // A null path resolves to the base folder itself. With base "webapp", "/WEB-INF/x" gives
        // webapp/WEB-INF/x on Unix, because File joins a child that starts with a slash onto the
        // parent.
        return new File(webappBasePath, path == null ? "" : path).getPath();
    }

    @Override
    public InputStream getResourceAsStream(String path) {
        try {
            // A missing file gives null rather than an exception.
            return new FileInputStream(getRealPath(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String path) throws MalformedURLException {
        File f = new File(getRealPath(path));
        // Null when the file is absent; otherwise a file: URL.
        return f.exists() ? f.toURI().toURL() : null;
    }

    /** The entries of a folder, folders ending with "/", as a container lists them. */
    @Override
    public Set<String> getResourcePaths(String path) {
        // listFiles gives null when the path is not a folder or cannot be read, and the method
        // then returns null.
        File[] files = new File(getRealPath(path)).listFiles();
        if (files == null) {
            return null;
        }
        // The requested path becomes the prefix of each entry. For example, "/WEB-INF" holding a
        // file a.txt and a folder lib gives "/WEB-INF/a.txt" and "/WEB-INF/lib/".
        String base = path.endsWith("/") ? path : path + "/";
        // The TreeSet keeps the entries sorted by name, so the listing order does not depend on
        // the file system.
        Set<String> out = new TreeSet<>();
        for (File f : files) {
            out.add(base + f.getName() + (f.isDirectory() ? "/" : ""));
        }
        return out;
    }

    /**
     * Guesses from the file name's extension only; an unknown extension gives null.
     */
    @Override public String getMimeType(String file) { return URLConnection.guessContentTypeFromName(file); }
    @Override public Object getAttribute(String name) { return attributes.get(name); }
    @Override public Enumeration<String> getAttributeNames() { return Collections.enumeration(attributes.keySet()); }

    @Override
    public void setAttribute(String name, Object value) {
        // A null value removes the name because the concurrent map cannot hold null.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override public void removeAttribute(String name) { attributes.remove(name); }
    @Override public String getInitParameter(String name) { return initParameters.get(name); }
    @Override public Enumeration<String> getInitParameterNames() { return Collections.enumeration(initParameters.keySet()); }
    /**
     * Returns false and keeps the old value when the name is already set.
     */
    @Override public boolean setInitParameter(String name, String value) { return initParameters.putIfAbsent(name, value) == null; }
    /**
     * Plain messages are logged at info level; the two overloads with a throwable log at error
     * level.
     */
    @Override public void log(String msg) { logger.info(msg); }
    @Override public void log(Exception e, String msg) { logger.error(msg, e); }
    @Override public void log(String msg, Throwable t) { logger.error(msg, t); }
    /**
     * An empty context path, as for an application deployed at the root.
     */
    @Override public String getContextPath() { return ""; }
    @Override public String getServletContextName() { return "ClassRunner"; }
    @Override public String getServerInfo() { return "CR_FakeContext"; }
    @Override public ClassLoader getClassLoader() { return getClass().getClassLoader(); }

    /**
     * The lines below are container-management calls that do nothing: lookups give null or empty
     * results and setters change nothing.
     */
    @Override public ServletContext getContext(String uripath) { return null; }
    /**
     * Reports servlet API 4.0, both as declared and as effective version.
     */
    @Override public int getMajorVersion() { return 4; }
    @Override public int getMinorVersion() { return 0; }
    @Override public int getEffectiveMajorVersion() { return 4; }
    @Override public int getEffectiveMinorVersion() { return 0; }
    @Override public RequestDispatcher getRequestDispatcher(String path) { return null; }
    @Override public RequestDispatcher getNamedDispatcher(String name) { return null; }
    @Override @Deprecated public Servlet getServlet(String name) { return null; }
    @Override @Deprecated public Enumeration<Servlet> getServlets() { return Collections.emptyEnumeration(); }
    @Override @Deprecated public Enumeration<String> getServletNames() { return Collections.emptyEnumeration(); }
    @Override public ServletRegistration.Dynamic addServlet(String name, String className) { return null; }
    @Override public ServletRegistration.Dynamic addServlet(String name, Servlet servlet) { return null; }
    @Override public ServletRegistration.Dynamic addServlet(String name, Class<? extends Servlet> c) { return null; }
    @Override public ServletRegistration.Dynamic addJspFile(String name, String jspFile) { return null; }
    @Override public <T extends Servlet> T createServlet(Class<T> c) { return null; }
    @Override public ServletRegistration getServletRegistration(String name) { return null; }
    @Override public Map<String, ? extends ServletRegistration> getServletRegistrations() { return Collections.emptyMap(); }
    @Override public FilterRegistration.Dynamic addFilter(String name, String className) { return null; }
    @Override public FilterRegistration.Dynamic addFilter(String name, Filter filter) { return null; }
    @Override public FilterRegistration.Dynamic addFilter(String name, Class<? extends Filter> c) { return null; }
    @Override public <T extends Filter> T createFilter(Class<T> c) { return null; }
    @Override public FilterRegistration getFilterRegistration(String name) { return null; }
    @Override public Map<String, ? extends FilterRegistration> getFilterRegistrations() { return Collections.emptyMap(); }
    @Override public SessionCookieConfig getSessionCookieConfig() { return null; }
    @Override public void setSessionTrackingModes(Set<SessionTrackingMode> modes) { }
    @Override public Set<SessionTrackingMode> getDefaultSessionTrackingModes() { return Collections.emptySet(); }
    @Override public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() { return Collections.emptySet(); }
    @Override public void addListener(String className) { }
    @Override public <T extends EventListener> void addListener(T t) { }
    @Override public void addListener(Class<? extends EventListener> c) { }
    @Override public <T extends EventListener> T createListener(Class<T> c) { return null; }
    @Override public JspConfigDescriptor getJspConfigDescriptor() { return null; }
    @Override public void declareRoles(String... roleNames) { }
    @Override public String getVirtualServerName() { return "localhost"; }
    /**
     * A fixed 30 minutes; setSessionTimeout below does not change it.
     */
    @Override public int getSessionTimeout() { return 30; }
    @Override public void setSessionTimeout(int minutes) { }
    /**
     * UTF-8 is fixed for both directions; the matching setters ignore their argument.
     */
    @Override public String getRequestCharacterEncoding() { return "UTF-8"; }
    @Override public void setRequestCharacterEncoding(String encoding) { }
    @Override public String getResponseCharacterEncoding() { return "UTF-8"; }
    @Override public void setResponseCharacterEncoding(String encoding) { }
}
