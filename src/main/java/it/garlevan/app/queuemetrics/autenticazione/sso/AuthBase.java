package it.garlevan.app.queuemetrics.autenticazione.sso;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper base class for all the SSO drivers
 *
 */
public abstract class AuthBase implements SsoDriver {

  /**
   * Class private logger
   */
  private static final Logger logger_base = LoggerFactory.getLogger(AuthBase.class);

  /**
   * Shared by every driver; unknown JSON fields are ignored, so extra fields in a provider
   * response do not fail the mapping into the small result classes.
   */
  private static final ObjectReader objReader =
    GarlevanJsonSerializer
      .getMapper()
      .reader()
      .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  /**
   * Properties
   */
  LProperties props = null;

  /**
   * Random nonce that we generate wit the class
   */
  String aRandomNonce = U.getRandomString(20);

  /**
   * Base url for this app
   */
  String baseUrl = "";

  /**
   * Generic setup operation
   * @param props properties
   * @param baseUrl public base url
   */
  @Override
  public void setup(LProperties props, String baseUrl) {
    this.props = props;
    this.baseUrl = baseUrl;
  }

  /**
   * Basic deserialization method
   * @param cls deserialize to this class
   * @param jsonString string with json data
   * @return an object or throw if it doesn't work
   * @param <T> target class for deserialization
   * @throws TechException in case of errors
   */
  public <T> T readObject(Class<T> cls, String jsonString) throws TechException {
    // Any failure, including runtime errors from Jackson, is logged and rethrown as a
    // TechException whose message carries the raw JSON input.
    T ret = null;
    try {
      ret = objReader
        .forType(cls)
        .readValue(jsonString);
    } catch (Throwable t) {
      logger_base.error("Error deserializing " + cls, t);
      throw new TechException("Cannot read object " + cls + " from '" + jsonString + "'");
    }
    return ret;
  }

  /**
   * Transform an email in the corresponding qm username
   * @param email email adddress
   * @return a string with userID in the format "Agent/username"
   */
  public String emailToQmUser(String email) {
    return "Agent/" + Str.splitInTwo(email, "@").first;
  }

  /**
   * Return the URL the identity provider redirects back to
   */
  protected String getRedirectUrl() {
    // The base url has no trailing slash when built by SsoFactory, so the path segment here
    // supplies the only slash.
    return baseUrl + "/qm_sso_return.do";
  }

  /**
   * Replace base url in given url
   * @param url raw url string
   * @return an url where the dummy base is replaced with the public url, if supported
   */
  protected String absUrl(String url) {
    // Every "$WEBAPP" placeholder is replaced with the public base url, so an icon configured as
    // "$WEBAPP/img/g.png" resolves against this installation.
    return Str.replace(url, "$WEBAPP", baseUrl);
  }

  /**
   * Raised in case we cannot succeed in obtaining a token
   */
  public class ConsentFailedTechException extends TechException {
    public ConsentFailedTechException(String what) {
      super(what);
    }
  }

  /**
   * Raised in case something fails during the profile downloading
   */
  public class ProfileFailedTechException extends TechException {
    public ProfileFailedTechException(String what) {
      super(what);
    }
  }
}
