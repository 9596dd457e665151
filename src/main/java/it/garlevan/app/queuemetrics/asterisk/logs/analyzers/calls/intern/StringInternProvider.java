package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

/**
 * This interface acts as a single-function interface to do various kind of string 
 * interning, e.g. System.intern() or a simple ConcurrentHashMap,
 * so that we can switch the implementation easily.
 *
 */
public interface StringInternProvider {
	
	/**
	 * Returns a canonical instance equal to s; callers may then compare results by reference.
	 */
	public String mkUnique(String s);

}
