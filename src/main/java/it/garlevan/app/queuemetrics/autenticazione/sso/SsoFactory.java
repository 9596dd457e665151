package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Basic creator of drivers
 *
 */
public class SsoFactory {


  /**
   * Get an SSO driver and initialize with token
   *
   * @param driver name of the driver
   * @param props properties
   * @param req the request object
   * @return the initialized driver
   * @throws IllegalArgumentException if the driver is unknown
   */
  public static SsoDriver build(String driver, LProperties props, HttpServletRequest req) {

    SsoDriver xsd = null;
    // Names are trimmed and compared ignoring case, so " Google " selects the Google driver.
    String drivName = driver.trim();

    if (drivName.equalsIgnoreCase(AuthGoogle.NAME)) {
      // GMail
      xsd = new AuthGoogle();
    } else if (drivName.equalsIgnoreCase(AuthMicrosoft.NAME)) {
      // Office365
      xsd = new AuthMicrosoft();
    }

    if (xsd == null) {
      throw new IllegalArgumentException("Unknown SSO driver: '" + driver + "'");
    }

    // Without a request the base url is "?", so redirect urls built from it are not usable; that
    // is enough for homepage links only.
    String pubbase = req != null ? FA.getPublicQmBaseUrlWithSlash(req, props) : "?";
    // Trailing slash is removed because drivers append paths that start with "/".
    pubbase = Str.ensureDoesntEndWith(pubbase, "/");
    xsd.setup(props, pubbase);

    return xsd;
  }

  /**
   * Return the authentications allowed on this page
   * @param props app properties
   * @param request servlet request (can be null)
   * @return the list of all links found
   */
  public static List<SsoDriver.HomepageLink> getAllowedLinks(LProperties props, HttpServletRequest request) {

    List<SsoDriver.HomepageLink> links = new ArrayList<>();

    List<String> sds = Props.ssoDriver(props);
    for (String driver : sds) {
      // Unknown driver names in the configuration are skipped so one bad entry does not hide the
      // other login links.
      try {
        SsoDriver sd = SsoFactory.build(driver, props, request);
        SsoDriver.HomepageLink hl = sd.getHomepageLink();
        links.add(hl);
      } catch (IllegalArgumentException e) {
        // ignore it
      }
    }

    return links;
  }

  /**
   * Return the links for SSO peopels
   * @param dec i18n decoder
   * @param props app properties
   * @param request servlet request (can be null)
   * @return a simple html fragment with 0 to N drivers
   */
  public static String getHomepageHtml(LDecoder dec, LProperties props, HttpServletRequest request) {

    List<SsoDriver.HomepageLink> links = getAllowedLinks(props, request);
    // No configured drivers means no SSO block at all on the page.
    if (links.isEmpty()) {
      return "";

    } else {
      StringBuffer buf = new StringBuffer();

      String html =
        "<div class=\"hrtext\">\n" +
        "      <div class=\"hrbefore\">\n" +
        "        <hr>\n" +
        "      </div>\n" +
        "\n" +
        "      <div class=\"hrcontent\">\n" +
        "        <h5>"+dec.k("logon_ssoLogInWith")+"</h5>\n" +
        "      </div>\n" +
        "\n" +
        "      <div class=\"hrafter\">\n" +
        "        <hr>\n" +
        "      </div>\n" +
        "    </div>\n";

      buf.append(html);

      for (SsoDriver.HomepageLink link : links) {
        // Link text and urls come from configuration and are inserted into the HTML without
        // escaping.
        buf.append("" +
          "<div class=\"oauth-container\">\n" +
          "    <a href='" + link.linkUrl + "'>\n" +
          "      <div class=\"oauth-btn oauth-btn-default\">" +
          "<img id=\"oauth-image\"         src=\""+link.imageUrl+"\" class=\"x-icon\"></img> \n" +

          "  <div class=\"oauth-text\">    " + link.linkText + "      </div></div></a>\n" +
          "    </div>");
      }
      return buf.toString();
    }
  }
}
