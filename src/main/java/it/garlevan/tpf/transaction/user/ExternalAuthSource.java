/*
 * Chooses and configures the external authentication module and defines the Result that
 * AuthModule.authOverRpc returns. factory reads auth.externalSource, builds the JSON or LDAP
 * module for a matching name, and calls its setup before returning it. A Result carries a login, a
 * one-letter AuthType code and optional user details. It is built either by parsing a server's
 * code or through the fixed success, forbidden and delegate builders.
 */
package it.garlevan.tpf.transaction.user;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;

/**
 * Classes to query an external source for user authentication.
 */
public class ExternalAuthSource {
	public static final String PROPERTY_EXTERNAL_AUTH = "auth.externalSource";
	public static final String PROPERTY_EXTERNAL_AUTH_VERBOSE = "auth.verboseLog";

	/**
	 * Returns null when the property is missing or empty, so callers must treat null as "no
	 * external source". A non-empty unknown name throws.
	 */
	public static AuthModule factory(LProperties configuration) {
		final String type = Str.lc(configuration.getS(PROPERTY_EXTERNAL_AUTH, ""));
		AuthModule am = null;
		if(type.equalsIgnoreCase(AuthOverJson.MODULE_NAME)) {
			am = new AuthOverJson();
		} else if (type.equalsIgnoreCase(AuthOverLDAP.MODULE_NAME)) {
			am = new AuthOverLDAP();
		} else {
			if(!type.isEmpty()) {
				throw new IllegalArgumentException("Cannot build auth module of type '"+ type +"'");
			}
		}

		// setup runs here, so configuration errors such as a missing URL surface as exceptions
		// from factory.
		if(am != null) {
			am.setup(configuration);
		}

		return am;
	}

	public interface AuthModule {
		void setup(LProperties configuration);
		Result authOverRpc(String username, String password, String id) throws Exception;
	}

	/**
	 * Each constant is tied to the one-letter code a server sends in its response field.
	 */
	public enum AuthType {
		RESPONSE_AUTHORITATIVE_OK("A"),
		RESPONSE_SUCCESS_OK("S"),
		RESPONSE_DELEGATE_KO("D"),
		RESPONSE_FORBIDDEN_KO("F");

		public final String textualCode;

		AuthType(final String responseCode) {
			textualCode = responseCode;
		}

		/**
		 * Matching ignores case, so "s" yields RESPONSE_SUCCESS_OK; a null or unknown code throws
		 * IllegalArgumentException.
		 */
		static AuthType build(String code) {
			for(AuthType at : values()) {
				if(at.textualCode.equalsIgnoreCase(code)) {
					return at;
				}
			}

			throw  new IllegalArgumentException("Cannot build an AuthType with string '" + code + "'");
		}
	}

	/**
	 * All fields are final and the constructor is private, so instances come only from the static
	 * builders and do not change after creation.
	 */
	public static class Result {
		public final String login;
		public final AuthType type;
		public final String realName;
		public final String email;
		public final String userClass;
		public final String userKeys;

		private Result(String _login, AuthType type, String realName, String email, String userClass, String userKeys) {
			this.login = _login;
			this.type = type;
			this.realName = realName;
			this.email = email;
			this.userClass = userClass;
			this.userKeys = userKeys;
		}

		public static Result build(String login, String response, String realName, String email, String userClass, String userKeys) {
			// This will throw an exception if response cannot be parsed
			final AuthType type = AuthType.build(response);

			return new Result(login, type, realName, email, userClass, userKeys);
		}

		/**
		 * Shared by the fixed-outcome builders, which carry no user details and fill those four
		 * fields with empty strings.
		 */
		private static Result buildNoDate(String login, AuthType type) {
			return new Result(login, type, "", "", "", "");
		}

		public static ExternalAuthSource.Result buildSuccess(String login) {
			return buildNoDate(login, AuthType.RESPONSE_SUCCESS_OK);
		}

		public static ExternalAuthSource.Result buildForbidden(String login) {
			return buildNoDate(login, AuthType.RESPONSE_FORBIDDEN_KO);
		}

		public static ExternalAuthSource.Result buildDelegateFailure(String login) {
			return buildNoDate(login, AuthType.RESPONSE_DELEGATE_KO);
		}

		@Override
		public String toString() {
			return "Result{" +
					"login='" + login + '\'' +
					", type=" + type +
					", realName='" + realName + '\'' +
					", email='" + email + '\'' +
					", userClass='" + userClass + '\'' +
					", userKeys='" + userKeys + '\'' +
					'}';
		}
	}
}
