/*
 * Composite key pairing a string with a set of strings. Equality and hash use both parts, and set
 * equality follows Set.equals, so the order of elements does not matter.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.CompositeKey;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class StringStringsetKey extends CompositeKey {
    
    public final String k1;
    public final Set<String> k2;

    public StringStringsetKey(String k1, Set<String> k2) {
        this.k1 = k1;
        // The unmodifiable view stops the key from changing its own set, but changes made through
        // the caller's set still show through and alter the hash, so callers must not modify the
        // set afterwards; k2 must not be null.
        this.k2 = Collections.unmodifiableSet(k2);
    }
    
    
    @Override
    public int keyHashCode() {
        int hash = 7;
        // Objects.hashCode contributes 0 when k1 is null.
        hash = 23 * hash + Objects.hashCode(k1);
        hash = 23 * hash + Objects.hashCode(k2);
        return hash;
    }

    @Override
    public boolean keyEquals(CompositeKey key) {
        if (key == null) return false;
        if (getClass() != key.getClass()) return false;
        final StringStringsetKey other = (StringStringsetKey) key;        
        if (!Objects.equals(k1, other.k1)) return false;
        if (!Objects.equals(k2, other.k2)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "StringStringsetKey{" + "k1=" + k1 + ", k2=" + k2 + '}';
    }
    
}
