package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Google driver using the authorization code flow: the browser returns a code, which is exchanged
 * server side for an access token before the profile is read.
 */
public class AuthGoogle extends AuthBase {

  /**
   * Class private logger
   */
  private static final Logger logger = LoggerFactory.getLogger(AuthGoogle.class);

  public static final String NAME = "google";

  public static final String WEBSVC_URI_USERINFO =
    "https://www.googleapis.com/oauth2/v3/userinfo";

  public static final String WEBSVC_AUTH_EP =
    "https://accounts.google.com/o/oauth2/auth";

  public static final String WEBSVC_TOKEN_EP =
    "https://oauth2.googleapis.com/token";


  /**
   * Constructor
   */
  public AuthGoogle() {
  }

  /**
   * Get the link information for the homepage
   *
   * @return the html link
   */
  @Override
  public HomepageLink getHomepageLink() {
    HomepageLink th = new HomepageLink();
    th.linkUrl = "qm_sso_start.do?SSO_driver=google";
    th.linkText = Props.ssoGLoginMessage(props);
    th.imageUrl = absUrl(Props.ssoGLoginIcon(props));
    return th;
  }

  /**
   * Get the nonce we expect back
   * @return the nonce unique to this class
   */
  @Override
  public String getNonce() {
    // The random part is fixed per instance, so the value only matches across requests if the same
    // driver instance, or an equal stored value, is used to check the returned state.
    return Str.str("g00g-" + aRandomNonce);
  }

  /**
   * Build the initial redirect URL to the identity provider
   * @return an url
   */
  @Override
  public String getInitialUrl() {
    String redirectUrl = getRedirectUrl();
    String clientId = Props.ssoGClientId(props);
    String authUri = Props.ssoGAuthUri(props);
    String nonce = getNonce();

    // Offline access with forced consent asks Google for a refresh token on each login; the
    // trailing random parameter only makes each url distinct.
    return Str.str(
      authUri,
      "?access_type=offline",
      "&prompt=consent",
      "&response_type=code",
      "&client_id=", Str.urlencode(clientId),
      "&redirect_uri=", Str.urlencode(redirectUrl),
      "&scope=", Str.urlencode(getScope()),
      "&state=", Str.urlencode(nonce),
      "&cache_breaker=", U.getRandomString(8)
    );
  }

  /**
   * Read the return variables from the request
   * @param req servlet request
   * @return the data we received
   */
  @Override
  public SsoReturnVals getReturnVariables(HttpServletRequest req) {
    // The "code" parameter goes into accessToken although it is an authorization code;
    // validateToken exchanges it for the real token.
    String knownSecret = Web.getE(req, "state");
    String atoken = Web.getE(req , "code");
    String profile = Web.getE(req, "profile");

    SsoReturnVals srv = new SsoReturnVals();
    srv.accessToken = atoken;
    srv.knownSecret = knownSecret;

    return srv;
  }

  /**
   * Given an access token, download the user profile and return it, after mapping it
   *
   * @param token our token
   * @param log place where to log operations, if necessary
   * @return the resulting profile
   * @throws TechException if anything does not work as expected
   * @throws ConsentFailedTechException raised in case authentication failed
   * @throws ProfileFailedTechException raised in case we cannot download
   */
  @Override
  public AuthResult validateToken(String token, SysLog log) throws TechException {

    // Token exchange failures are reported as consent failures, separately from profile download
    // failures below.
    GoogleToken gt = null;
    try {
      gt = getGoogleToken(token);
    } catch (TechException t) {
      logger.error("Obtaining Google token:", t);
      throw new ConsentFailedTechException(t.getMessage());
    }

    GoogleUser user = null;
    try {
      user = getGoogleUser(gt.access_token);
    } catch (TechException t) {
      logger.error("Obtaining Google profile:", t);
      throw new ProfileFailedTechException(t.getMessage());
    }

    AuthResult ar = new AuthResult();
    ar.driverName = NAME;
    ar.remoteId = user.sub;
    ar.fullName = user.name;
    ar.qmEmail = user.email;
    // The QueueMetrics user is derived from the email, so a missing email in the profile yields a
    // user name from a null value.
    ar.qmUser = this.emailToQmUser(user.email);

    return ar;
  }

  /**
   * Aquire a Google token by exchanging "code" via web services
   * @param code the code we got from the IdP
   * @return the token
   * @throws TechException if anything goes wrong
   */
  private GoogleToken getGoogleToken(String code) throws TechException {

    GarlevanHttpClient c = new GarlevanHttpClient();
    // Redirect uri and client data must match those sent in the initial url, or Google rejects the
    // exchange.
    c.addParm("code", code);
    c.addParm("redirect_uri", getRedirectUrl());
    c.addParm("scope", getScope());
    c.addParm("grant_type", "authorization_code");
    c.addParm("client_id", Props.ssoGClientId(props));
    c.addParm("client_secret", Props.ssoGPassword(props));

    c.setUrl(Props.ssoGTokenUri(props), GarlevanHttpClient.Request.POST);
    c.setVerbose(Props.ssoVerbose(props));
    c.connect();

    return readObject(GoogleToken.class, c.getHttpResult());
  }

  /**
   * Download user data from google
   * @param accessToken access token
   * @return the user data
   * @throws TechException in case download fails
   */
  private GoogleUser getGoogleUser(String accessToken) throws TechException {

    GarlevanHttpClient c = new GarlevanHttpClient();
    c.setBearerToken(accessToken);

    c.setUrl(Props.ssoGProfileUri(props), GarlevanHttpClient.Request.GET);
    c.setVerbose(Props.ssoVerbose(props));
    c.connect();

    return readObject(GoogleUser.class, c.getHttpResult());
  }

  public String getScope() {
    return "openid email profile";
  }

  /**
   * Jackson mapping of the Google token response
   */
  private static class GoogleToken {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String scope;
    public String token_type;
    public String id_token;

    @Override
    public String toString() {
      return "GoogleToken{" +
        "access_token='" + access_token + '\'' +
        ", expires_in=" + expires_in +
        ", refresh_token='" + refresh_token + '\'' +
        ", scope='" + scope + '\'' +
        ", token_type='" + token_type + '\'' +
        ", id_token='" + id_token + '\'' +
        '}';
    }
  }

  /**
   * Mapping of json object returned in case of success
   */
  private static class GoogleUser {
    public String sub;
    public String name;
    public String email;
    public String picture;

    @Override
    public String toString() {
      return "GoogleUser{" +
        "sub='" + sub + '\'' +
        ", name='" + name + '\'' +
        ", email='" + email + '\'' +
        ", picture='" + picture + '\'' +
        '}';
    }
  }
}
