package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

/**
 * A simple provider that delegates to the Java String.intern()
 *
 */
public class SystemIntern implements StringInternProvider {

    public String mkUnique(String s) {
        // String.intern() cannot be called on null, so null is returned unchanged.
        if (s == null) return null;
        return s.intern();
    }

}
