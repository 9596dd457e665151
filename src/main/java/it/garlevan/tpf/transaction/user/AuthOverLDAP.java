/*
 * Authenticates a user with an LDAP simple bind whose principal, server URL, search base and
 * filter are templates filled with the login, password and system id. setup must run before
 * authOverRpc; it requires a URL and a bind template. Each value is escaped to fit the template it
 * goes into. A successful bind alone gives success with the given username, unless a login
 * attribute is configured; then the filter must match exactly one entry, and that entry's
 * attribute supplies the returned login. Failures go through buildForError, which yields a
 * delegate or a forbidden result depending on configuration.
 */
package it.garlevan.tpf.transaction.user;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthOverLDAP implements ExternalAuthSource.AuthModule {
	public static final String PROPERTY_LDAP_AUTH_URL = "auth.ldapServerUrl";
	public static final String PROPERTY_LDAP_AUTH_BND = "auth.ldapBind";
	public static final String PROPERTY_LDAP_LOGIN_BND = "auth.ldapLoginAttr";
	public static final String PROPERTY_LDAP_BASE_SEARCH = "auth.ldapBase";
	public static final String PROPERTY_LDAP_QUERY = "auth.ldapQuery";
	public static final String PROPERTY_LDAP_AUTH_FAIL_DELEGATE = "auth.ldapFailureDelegates";
	public static final String PROPERTY_LDAP_ALWAYS_DELEGATED = "auth.ldapIgnoreUsers";

	public static final String MODULE_NAME = "ldap";
	private static final Logger logger = LoggerFactory.getLogger(AuthOverLDAP.class);

	/**
	 * ldapLogin names the attribute read after binding, and a non-empty value enables the search.
	 */
	protected String ldapUrl = "";
	protected String ldapBind = "";
	protected String ldapBase = "";
	protected String ldapQuery = "";
	protected String ldapLogin = "";
	protected String ldapAlwaysDelegated = "";
	protected boolean verbose = false;
	protected boolean delegateOnFailure = false;


	@Override
	public void setup(LProperties configuration) {
		ldapUrl = configuration.getS(PROPERTY_LDAP_AUTH_URL, "");
		ldapBind = configuration.getS(PROPERTY_LDAP_AUTH_BND, "");
		ldapLogin = configuration.getS(PROPERTY_LDAP_LOGIN_BND, "");
		// With no explicit base, the search starts from the bind template itself.
		ldapBase = configuration.getS(PROPERTY_LDAP_BASE_SEARCH, ldapBind);
		ldapQuery = configuration.getS(PROPERTY_LDAP_QUERY, "");

		verbose = configuration.getB(ExternalAuthSource.PROPERTY_EXTERNAL_AUTH_VERBOSE, false);
		delegateOnFailure = configuration.getB(PROPERTY_LDAP_AUTH_FAIL_DELEGATE, false);
		ldapAlwaysDelegated = configuration.getS(PROPERTY_LDAP_ALWAYS_DELEGATED, "");

		if(ldapUrl.isEmpty()) {
			throw new IllegalArgumentException("LDAP queries need a LDAP URL set: " + PROPERTY_LDAP_AUTH_URL);
		}

		if(ldapBind.isEmpty()) {
			throw new IllegalArgumentException("LDAP queries need a LDAP Bind query set: " + PROPERTY_LDAP_AUTH_BND);
		}
	}

	@Override
	public ExternalAuthSource.Result authOverRpc(String username, String password, String systemid) throws Exception {
		// The list check runs before the password check, so listed users are delegated even when
		// the password is empty.
		if(isUserAlwaysDelegated(username, ldapAlwaysDelegated)) {
			if(verbose) {
				logger.error("User '{}' is always delegated no matter what.", username);
			}
			return ExternalAuthSource.Result.buildDelegateFailure(username);
		}

		// an empty password would turn the simple bind into an anonymous one
		if(password == null || password.isEmpty()) {
			logger.error("LDAP auth failed for '{}': empty password", username);
			return buildForError(username);
		}

		// Keys are the placeholder names the templates may use. A null systemid stays null in
		// every map.
		final Map<String, String> vars = new HashMap<String, String>();
		vars.put("password", password);
		vars.put("login", username);
		vars.put("systemid", systemid);

		final Map<String, String> dnVars = new HashMap<String, String>();
		final Map<String, String> filterVars = new HashMap<String, String>();
		final Map<String, String> urlVars = new HashMap<String, String>();
		// Values are escaped per context: Rdn.escapeValue for DN templates, escapeFilterValue for
		// the filter and encodeUrlValue for the URL. For example, the login a*b becomes a\2ab in
		// the filter and a%2Ab in the URL, but stays a*b in a DN.
		for (Map.Entry<String, String> entry : vars.entrySet()) {
			final String value = entry.getValue();
			dnVars.put(entry.getKey(), value == null ? null : Rdn.escapeValue(value));
			filterVars.put(entry.getKey(), value == null ? null : escapeFilterValue(value));
			urlVars.put(entry.getKey(), value == null ? null : encodeUrlValue(value));
		}

		final String ldapBinding = Str.replaceVars(ldapBind, dnVars, true);
		final String ldapUrlParsed = Str.replaceVars(ldapUrl, urlVars, true);
		final String ldapBaseParsed = Str.replaceVars(ldapBase, dnVars, true);
		// The constant filter (cn=*) is passed to Str.first as the alternative to the filled query
		// template.
		final String ldapQueryParsed = Str.first(Str.replaceVars(ldapQuery, filterVars, true), "(cn=*)");

		if(verbose) {
			logger.error("LDAP: Binding '{}' on '{}'", ldapBinding, ldapUrlParsed);
		}

		final Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapUrlParsed);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, ldapBinding);
		// The raw password is the credential, because escaping applies only to text placed inside
		// templates.
		env.put(Context.SECURITY_CREDENTIALS, password);

		// Stays the given username when no login attribute is configured, since then the bind
		// alone decides.
		String resultLogin = username;
		DirContext itemContext = null;
		try {
			int count = 0;
			itemContext = new InitialDirContext(env);
			if(!ldapLogin.isEmpty()) {
				final NamingEnumeration answer = itemContext.search(ldapBaseParsed, ldapQueryParsed, getSimpleSearchControls());
				// Every entry is counted, and the login kept comes from the last one. That only
				// matters when exactly one entry matches.
				while (answer.hasMore()) {
					++count;
					final SearchResult sr = (SearchResult)answer.next();
					resultLogin = queryLdapAttribute(sr.getAttributes(), ldapLogin, "");
				}
				answer.close();

				// Zero matches and several matches are both failures, so the filter must pin down
				// exactly one entry.
				if(count == 0) {
					logger.error("No matches for query '{}' on '{}'", ldapQueryParsed, ldapBaseParsed);
					return buildForError(username);
				}

				if(count > 1) {
					logger.error("Too many matches for query '{}' on '{}': {} matches", ldapQueryParsed, ldapBaseParsed, count);
					return buildForError(username);
				}
			}

		} catch (AuthenticationException authEx) {
			logger.error("LDAP auth failed for '{}'", username, authEx);
			return buildForError(username);
		} catch (NamingException namingEx) {
			logger.error("LDAP attribute reading failed for '{}': base '{}' query '{}'", username, ldapBaseParsed, ldapQueryParsed, namingEx);
			return buildForError(username);
		} finally {
			if (itemContext != null) {
				itemContext.close();
			}
		}

		// An entry without the login attribute yields the empty default from queryLdapAttribute
		// and is refused here.
		if(resultLogin.isEmpty()) {
			logger.error("LDAP login appears to be empty - aborting ");
			return buildForError(username);
		}

		return ExternalAuthSource.Result.buildSuccess(resultLogin);
	}

	/**
	 * Escapes the five characters that have meaning in a search filter as a backslash plus two hex
	 * digits; for example, (a*) becomes \28a\2a\29.
	 */
	private static String escapeFilterValue(String value) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes every UTF-8 byte outside letters, digits and -._~; for example, a space
	 * gives %20 and é gives %C3%A9.
	 */
	private static String encodeUrlValue(String value) {
		final StringBuilder sb = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so the mask keeps 0xC3 at 195 instead of a negative value
			// before the range tests and formatting.
			final int c = b & 0xff;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~') {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

	private SearchControls getSimpleSearchControls() {

		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// The limit is in milliseconds, so a search may run for up to 30 seconds.
		searchControls.setTimeLimit(30000);
		return searchControls;
	}

	/**
	 * auth.ldapFailureDelegates chooses a delegate result over a forbidden one for every failure
	 * path.
	 */
	private ExternalAuthSource.Result buildForError(String username) {
		if(delegateOnFailure) {
			return ExternalAuthSource.Result.buildDelegateFailure(username);
		}

		return ExternalAuthSource.Result.buildForbidden(username);
	}

	/**
	 * Returns a value of the attribute as text, or defVal when the attribute is absent or reading
	 * it throws.
	 */
	private String queryLdapAttribute(Attributes answerSet, String attributeName, String defVal) {
		try {
			final Attribute ldapAttr = answerSet.get(attributeName);
			if(ldapAttr == null) {
				logger.error("LDAP attribute '{}' not found on selected entry, using default '{}'",  attributeName, defVal);
				return defVal;
			}

			final String ret = ldapAttr.get() + "";
			if(verbose) {
				logger.error("LDAP: Attribute '{}' is set to '{}'", attributeName, ret);
			}

			return ret;
		} catch (Throwable t) {
			logger.error("Cannot read attribute '{}' - returning default '{}': {}", attributeName, defVal, t);
			return defVal;
		}
	}

	@Override
	public String toString() {
		return "AuthOverLDAP{" +
				"ldapUrl='" + ldapUrl + '\'' +
				", ldapBind='" + ldapBind + '\'' +
				", ldapBase='" + ldapBase + '\'' +
				", ldapQuery='" + ldapQuery + '\'' +
				", ldapLogin='" + ldapLogin + '\'' +
				", ldapAlwaysDelegated='" + ldapAlwaysDelegated + '\'' +
				", verbose=" + verbose +
				", delegateOnFailure=" + delegateOnFailure +
				'}';
	}

	/**
	 * An empty list means nobody is listed, so no splitting happens. Otherwise both the list and
	 * the username pass through Str.lc before the comma split and the set lookup, so an entry must
	 * equal the processed username.
	 */
	public static boolean isUserAlwaysDelegated(String username, String allNonRpcUsers) {
		if(allNonRpcUsers.isEmpty()) {
			return false;
		}

		final HashSet<String> ignoredUsers = new HashSet<String>(Str.split(Str.lc(allNonRpcUsers), ","));
		return ignoredUsers.contains(Str.lc(username));
	}
}
