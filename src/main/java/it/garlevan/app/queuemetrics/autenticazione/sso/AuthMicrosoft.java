package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Microsoft driver using the implicit flow: the access token arrives directly in the callback
 * post, so no code exchange step exists.
 */
public class AuthMicrosoft extends AuthBase {

  /**
   * Class private logger
   */
  private static final Logger logger = LoggerFactory.getLogger(AuthMicrosoft.class);

  public static final String NAME = "microsoft";

  public static final String WEBSVC_URI_USERINFO =
    "https://graph.microsoft.com/v1.0/me";

  public static final String WEBSVC_AUTH_EP_MULTITENANT =
    "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";

  /**
   * Constructor
   */
  public AuthMicrosoft() {
  }

  /**
   * Get the link information
   * @return the html link
   */
  @Override
  public HomepageLink getHomepageLink() {
    HomepageLink th = new HomepageLink();
    th.linkUrl = "qm_sso_start.do?SSO_driver=microsoft";
    th.linkText = Props.ssoMsLoginMessage(props);
    th.imageUrl = absUrl(Props.ssoMsLoginIcon(props));
    return th;
  }

  /**
   * Return the nonce we expect back
   * @return the nonce unique to this class
   */
  @Override
  public String getNonce() {
    // Prefix keeps the state value distinct from the Google driver's.
    return Str.str("ms-" + aRandomNonce);
  }

  /**
   * Return scope needed by this driver
   */
  public String getScope() {
    return "openid User.Read";
  }

  /**
   * Build the URL the identity provider redirects back to
   * @return the return url
   */
  @Override
  protected String getRedirectUrl() {
    // Replace 127.0.0.1 with "localhost"
    String ret = super.getRedirectUrl();
    // The redirect uri must match one registered with Microsoft, which is expected to use
    // "localhost" rather than the loopback address.
    ret = Str.replace(ret, "127.0.0.1", "localhost");
    return ret;
  }

  /**
   * Return the URL to go to
   * @return the initial url we redirect user to
   */
  @Override
  public String getInitialUrl() {
    String redirectUrl = getRedirectUrl();
    String clientId = Props.ssoMsApplicationId(props);
    String nonce = getNonce();
    String nonce_time = Str.str("nonce-ms-", U.getRandomString(16));
    String authUri = Props.ssoMsAuthUri(props);

    // Response mode form_post makes the token arrive as POST parameters read in
    // getReturnVariables; a fresh random OpenID nonce is sent on every call and is not kept.
    return Str.str(authUri,
      "?state=", Str.urlencode(nonce),
      "&nonce=", Str.urlencode(nonce_time),
      "&response_type=token",
      "&response_mode=form_post",
      "&client_id=", Str.urlencode(clientId),
      "&redirect_uri=", Str.urlencode(redirectUrl),
      "&scope=", Str.urlencode(getScope())
    );
  }

    /**
     * Read the return variables from the request
     * @param req servlet request
     * @return the data we received
     */
  @Override
  public SsoReturnVals getReturnVariables(HttpServletRequest req) {

    Map raw = req.getParameterMap();
    logger.error("All fing parms;:" + raw.keySet());

    String knownSecret = Web.getE(req, "state");
    String atoken = Web.getE(req , "access_token");
    String errorCode = Web.getE(req, "error");
    String errorTxt = Web.getE(req, "error_description");
    // An error from the provider is recorded in the result; callers check inError before using the
    // token.
    if (!errorCode.isEmpty()) {
      logger.error("Error from driver: Microsoft - " + errorTxt);
    }

    SsoReturnVals srv = new SsoReturnVals();
    srv.accessToken = atoken;
    srv.knownSecret = knownSecret;
    srv.error = errorTxt;

    return srv;
  }

  /**
   * Given an access token, download the user profile and return it, after mapping it
   *
   * @param token our token
   * @param log place where to log operations, if necessary
   * @return the resulting profile
   * @throws TechException if anything does not work as expected
   * @throws ProfileFailedTechException raised in case we cannot download profile
   */
  @Override
  public AuthResult validateToken(String token, SysLog log) throws TechException {

    MicrosoftUser user = null;
    try {
      user = getMsUser(token);
    } catch (TechException t) {
      logger.error("Obtaining MS profile:", t);
      throw new ProfileFailedTechException(t.getMessage());
    }

    AuthResult ar = new AuthResult();
    ar.driverName = NAME;
    ar.remoteId = user.id;
    ar.fullName = user.displayName;
    ar.qmEmail = user.mail;
    // If the profile has no mail, the field keeps its "" default and the user becomes "Agent/"
    // with an empty name.
    ar.qmUser = this.emailToQmUser(user.mail);

    return ar;
  }

  /**
   * Call the ms backend to retrieve a user (using the access token obtained previously)
   * @param token access token
   * @return either a valid user or raise an exception
   * @throws TechException in case of problems
   */
  private MicrosoftUser getMsUser(String token) throws TechException {

    GarlevanHttpClient c = new GarlevanHttpClient();
    c.setBearerToken(token);
    c.setUrl(Props.ssoMsProfileUri(props), GarlevanHttpClient.Request.GET);
    c.setVerbose(Props.ssoVerbose(props));
    c.connect();

    return readObject(MicrosoftUser.class, c.getHttpResult());
  }

  /**
   * Mapping of json object returned in case of success
   */
  private static class MicrosoftUser {
    /**
     * Defaults of "" keep absent JSON fields from producing null values.
     */
    public String id = "";
    public String mail = "";
    public String displayName = "";
  }
}
