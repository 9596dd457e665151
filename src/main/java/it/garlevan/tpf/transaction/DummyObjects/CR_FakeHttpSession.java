/*
 * Stands in for an HTTP session when code runs without a container. Attributes live in a
 * concurrent map, the id is a random UUID, and the creation time is taken when the object is
 * built. The current attribute methods and the deprecated value methods share the same map. The
 * session never expires and never records access; invalidate only empties the attributes.
 */
package it.garlevan.tpf.transaction.DummyObjects;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * An HttpSession outside a servlet container, for running processor classes: it holds its
 * attributes in memory.
 */
@SuppressWarnings("deprecation")
public class CR_FakeHttpSession implements HttpSession {
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    /**
     * A random UUID, so each instance gets its own id.
     */
    private final String id = UUID.randomUUID().toString();
    private final long created = System.currentTimeMillis();
    /**
     * In seconds; it is stored and returned but never acted on.
     */
    private int maxInactive = 1800;

    @Override public long getCreationTime() { return created; }
    @Override public String getId() { return id; }
    /**
     * Access is not tracked, so this is always the creation time.
     */
    @Override public long getLastAccessedTime() { return created; }
    @Override public ServletContext getServletContext() { return null; }
    @Override public void setMaxInactiveInterval(int interval) { maxInactive = interval; }
    @Override public int getMaxInactiveInterval() { return maxInactive; }
    @Override public HttpSessionContext getSessionContext() { return null; }

    @Override public Object getAttribute(String name) { return attributes.get(name); }
    @Override public Object getValue(String name) { return getAttribute(name); }
    @Override public Enumeration<String> getAttributeNames() { return Collections.enumeration(attributes.keySet()); }
    @Override public String[] getValueNames() { return attributes.keySet().toArray(new String[0]); }

    /** A null value removes the attribute, as in a container. */
    @Override
    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override public void putValue(String name, Object value) { setAttribute(name, value); }
    @Override public void removeAttribute(String name) { attributes.remove(name); }
    @Override public void removeValue(String name) { attributes.remove(name); }
    /**
     * Only clears the attributes; the object stays usable and keeps its id.
     */
    @Override public void invalidate() { attributes.clear(); }
    @Override public boolean isNew() { return false; }
}
