package it.garlevan.app.queuemetrics.autenticazione.sso;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.http.HttpServletRequest;

/**
 * An SSO driver will define an SSO source and provide the data
 * needed to implement the authentication battle
 *
 */
public interface SsoDriver {

  /**
   * Set up the driver with the app properties and the public base url
   *
   * @param props app properties
   * @param baseUrl public base url
   */
  public void setup(LProperties props, String baseUrl);

  /**
   * Get the static info to show on homepage
   * @return the proper html fragment for homepage
   */
  public HomepageLink getHomepageLink();

  /**
   * Get the initial URL to visit
   * @return a valid IdP url
   */
  public String getInitialUrl();

  /**
   * Get the nonce we expect back
   * @return a unique string
   */
  public String getNonce();

  /**
   * Capture all the variables we need from the web request
   * @param req incoming request
   * @return the variables captured
   */
  public SsoReturnVals getReturnVariables(HttpServletRequest req);

  /**
   * Validate the access token we got from the user and return his id
   * @param token raw token from request
   * @param log log where to store access events
   * @return an authentication result (if it didn't fail)
   * @throws TechException in case of failures
   */
  public AuthResult validateToken(String token, SysLog log) throws TechException;

  /**
   * Represent the link to be shown on homepage
   */
  public static class HomepageLink {
    public String imageUrl = "";
    public String linkText = "";
    public String linkUrl = "";

    @Override
    public String toString() {
      return "HomepageLink{" +
        "imageUrl='" + imageUrl + '\'' +
        ", linkText='" + linkText + '\'' +
        ", linkUrl='" + linkUrl + '\'' +
        '}';
    }
  }

  /**
   * Results from the SSO library just after the call.
   * The secret must be checked against what we kept, and the access token must be validated
   * against the backend to get the user code.
   */
  public static class SsoReturnVals {
    public String accessToken = "";
    public String knownSecret = "";
    public String error = "";

    /**
     * Any non-empty error text marks the result as failed, even when a token is present.
     */
    public boolean inError() {
      return error.length() > 0;
    }

    @Override
    public String toString() {
      return "SsoReturnVals{" +
        "accessToken='" + accessToken + '\'' +
        ", knownSecret='" + knownSecret + '\'' +
        ", error='" + error + '\'' +
        '}';
    }
  }

  /**
   * Class to represent the authentication result
   */
  public static class AuthResult {
    public String driverName = "?";
    public String remoteId = "?";
    public String qmEmail = "";
    public String qmUser = "";
    public String fullName = "";

    @Override
    public String toString() {
      return "AuthResult{" +
        "driverName='" + driverName + '\'' +
        ", remoteId='" + remoteId + '\'' +
        ", qmEmail='" + qmEmail + '\'' +
        ", qmUser='" + qmUser + '\'' +
        ", fullName='" + fullName + '\'' +
        '}';
    }

    /**
     * Returns true if this authentication result can be allowed on a given memebr
     * @param drivers the property from which we read ... #DRIVER1 #DRIVER2 ...
     * @return true if the driver or this remote id is enabled
     */
    public boolean isEnabledFor(String drivers) {
      String may1 = Str.str(driverName, ":*");
      String may2 = Str.str(driverName, ":", remoteId);

      // Matching is a plain substring test: "google:*" enables every Google account, "google:123"
      // just one remote id; a shorter id contained in a longer entry also matches.
      if (drivers.contains(may1) || drivers.contains(may2)) {
        // found either <any> profile from driverName, or <one> of remoteId
        return true;
      } else {
        // authentication allowed only to other ids
        return false;
      }
    }

    /**
     * Same "driver:remoteId" form that isEnabledFor looks for, so the returned value can be added
     * to a drivers list.
     */
    public String asDriversToken() {
      return Str.str(driverName, ":", remoteId);
    }
  }

}
