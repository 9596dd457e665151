package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

/**
 * A simple provider that delegates to the Interner with a ConcurrentHashmap
 *
 */
public class ChmInterner implements StringInternProvider {

    /**
     * All instances share the one static Interner map, so strings interned here stay cached until
     * Interner.reset() is called.
     */
    public String mkUnique(String s) {
        return Interner.intern(s);
    }

}
