/*
 * Authenticates a user by sending the login, password and system id as JSON to a configured HTTP
 * service and turning the JSON answer into an ExternalAuthSource.Result. setup must run first: it
 * reads the URL, the GET/POST choice, verbose logging and a comma-separated list of users that are
 * never sent to the server. authOverRpc checks that list, serializes a JsonAuthRequest, sends it,
 * and reads the reply into a JsonAuthResponse, whose toResult maps the response code to an
 * AuthType. HTTP and parsing failures are not caught here, so they reach the caller as exceptions.
 */
package it.garlevan.tpf.transaction.user;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auth over JSON module
 *
 * auth.jsonPost=POST
 * auth.jsonServerUrl
 * auth.jsonIgnoreUsers=user.1,user.2
 *
 * The server answers with a JSON object holding the fields
 * response, login, realname, email, classname and keys.
 */
public class AuthOverJson implements ExternalAuthSource.AuthModule {
	private static final Logger logger = LoggerFactory.getLogger(AuthOverJson.class);

	public static final String PROPERTY_JSON_AUTH_URL = "auth.jsonServerUrl";
	public static final String PROPERTY_JSON_REQUEST_TYPE = "auth.jsonPost";
	public static final String PROPERTY_JSON_ALWAYS_DELEGATED = "auth.jsonIgnoreUsers";

	public static final String MODULE_NAME = "json";

	/**
	 * Built from the shared mapper with unknown-property failures turned off, so extra fields in
	 * the server's answer are ignored rather than rejected.
	 */
	private final ObjectReader objReader = GarlevanJsonSerializer.getMapper().reader().without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	private String url = "";
	private boolean isPost = false;
	private boolean verbose = false;
	/**
	 * Comma-separated users that authOverRpc never sends to the server, matched through
	 * AuthOverLDAP.isUserAlwaysDelegated.
	 */
	protected String jsonAlwaysDelegated = "";

	@Override
	public void setup(LProperties configuration) {
		url = configuration.getS(PROPERTY_JSON_AUTH_URL, "");
		// Any value other than POST, in any letter case, selects GET.
		isPost = configuration.getS(PROPERTY_JSON_REQUEST_TYPE).equalsIgnoreCase("POST");

		verbose = configuration.getB(ExternalAuthSource.PROPERTY_EXTERNAL_AUTH_VERBOSE, false);
		jsonAlwaysDelegated = configuration.getS(PROPERTY_JSON_ALWAYS_DELEGATED, "");

		// The check runs after every field is read, so a missing URL makes setup, and therefore
		// ExternalAuthSource.factory, throw.
		if(url.isEmpty()) {
			throw new IllegalArgumentException("You must specify a " + PROPERTY_JSON_AUTH_URL);
		}
	}

	@Override
	public ExternalAuthSource.Result authOverRpc(String username, String password, String systemID) throws Exception {
		// Listed users get a delegate (D) result at once, with no network call.
		if(AuthOverLDAP.isUserAlwaysDelegated(username, jsonAlwaysDelegated)) {
			if(verbose) {
				logger.error("User '{}' is always delegated no matter what.", username);
			}
			return ExternalAuthSource.Result.buildDelegateFailure(username);
		}

		Object writer = null;

		// build the query to send to the server
		JsonAuthRequest requestData = new JsonAuthRequest();
		requestData.login = username;
		requestData.password = password;
		requestData.systemId = systemID;

		// Build the (json) query to send to to the other service
		final String queryOUT = GarlevanJsonSerializer.toJson(requestData);
		// The whole JSON request travels as the single parameter named query, and the reply body
		// comes back as a string.
		final String resp = new GarlevanHttpClient().setUrl(url, isPost ? GarlevanHttpClient.Request.POST : GarlevanHttpClient.Request.GET)
				.setAccept("application/json")
				.setVerbose(verbose)
				.addParm("query", queryOUT)
				.connect()
				;

		// Deserialize and return the object
		final JsonAuthResponse responseData = objReader.forType(JsonAuthResponse.class).readValue(resp);
		// A reply without a response field keeps the empty default, which AuthType.build rejects
		// with an IllegalArgumentException that reaches the caller.
		return responseData.toResult(username);
	}

	@Override
	public String toString() {
		return "AuthOverJson{" +
				"objReader=" + objReader +
				", url='" + url + '\'' +
				", isPost=" + isPost +
				", verbose=" + verbose +
				", jsonAlwaysDelegated='" + jsonAlwaysDelegated + '\'' +
				'}';
	}

	private static class JsonAuthResponse {
		public String response;
		public String login;
		public String realname;
		public String email;
		public String classname;
		public String keys;

		/**
		 * Empty defaults stand for fields the reply leaves out, because the reader only sets
		 * fields that are present.
		 */
		public JsonAuthResponse() {
			response = "";
			login = "";
			realname = "";
			email = "";
			classname = "";
			keys = "";
		}

		/**
		 * Str.first receives the server's login before the caller's username. Result.build parses
		 * the response code, so an unknown code throws here.
		 */
		public ExternalAuthSource.Result toResult(String defaultLogin) {
			return ExternalAuthSource.Result.build(
					Str.first(login, defaultLogin),
					response,
					realname,
					email,
					classname,
					keys
			);
		}

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();
			sb.append("JsonAuthResponse");
			sb.append("{response='").append(response).append('\'');
			sb.append(", login='").append(login).append('\'');
			sb.append(", realname='").append(realname).append('\'');
			sb.append(", email='").append(email).append('\'');
			sb.append(", classname='").append(classname).append('\'');
			sb.append(", keys='").append(keys).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Request body filled by authOverRpc and serialized with GarlevanJsonSerializer.toJson.
	 */
	private static class JsonAuthRequest {
		public String login;
		public String password;
		public String systemId;

		public JsonAuthRequest() {
			login = "";
			password = "";
			systemId = "";
		}

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();
			sb.append("JsonAuthRequest");
			sb.append("{login='").append(login).append('\'');
			sb.append(", password='").append(password).append('\'');
			sb.append(", systemId='").append(systemId).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}
}
