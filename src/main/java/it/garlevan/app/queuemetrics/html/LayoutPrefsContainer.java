/*
 * Holds the layout settings for a page: logo and splash texts from the properties with $WEBAPP and
 * $REFERER replaced, a secure-mode flag, and a licence expiry warning built from the session
 * context. All values are computed once in the constructor, and the getters only return them. In
 * secure mode, securedString and safeLogError keep detail off the page, and safeLogError logs the
 * full error text under a random code instead.
 */
package it.garlevan.app.queuemetrics.html;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.ExpWarning;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayoutPrefsContainer implements Serializable {
    private String logo;
    private String splashMsg;
    private String expiryMessage;
    private boolean secureMode;

    private final static Logger logger = LoggerFactory.getLogger(LayoutPrefsContainer.class);

    /**
     * Any exception is logged and swallowed: fields assigned before the failure keep their values,
     * and the rest stay null or false. A null session context, for example, only fails at the
     * expiry lookup, after logo, splash and secure mode are set.
     */
    public LayoutPrefsContainer(ServletContext context, HttpServletRequest request) {
        try {
            LProperties props = FA.props(context);
            LContext ctx = (LContext) request.getSession().getAttribute( "TPF_CONTESTO" );

            logo = sanitize(request, Props.layoutLogo(props));
            splashMsg = sanitize(request, Props.layoutSplash(props));
            secureMode = Props.layoutSecureMode(props);
            if ( Props.layoutNoLicenseWarning(props) )
                expiryMessage = "";
            else
                expiryMessage = ExpWarning.showWarning( ctx.getS("SYS_LIC_user"), ctx.getS("SYS_LIC_scad") );

        } catch (Exception e) {
            logger.error( "Error loading layout preferences", e );
        }
    }

    private String sanitize(HttpServletRequest req, String value) {
        // $WEBAPP becomes the web app prefix and $REFERER the HTML-encoded Referer header; with no
        // Referer header, null is passed as the replacement.
        value = U.subst(value,  "$WEBAPP",  Web.getWebApp(req) );
        String referer = req.getHeader( "referer" );
        value = U.subst(value, "$REFERER", referer == null ? null : XssFilter.encodeToHtml( referer ));
        return value;
    }

    public String getLogo() {
        return logo;
    }

    public String getSplash() {
        return splashMsg;
    }

    /**
     * With no expiry message, the splash is returned unchanged; otherwise the message follows it
     * in bold, after a paragraph tag.
     */
    public String getSplashWithExpiryMessage() {
        if ( Str.s( expiryMessage ).isEmpty() )
            return getSplash();
        else
            return Str.str(
                getSplash(),
                "<p>",
                "<b>",
                expiryMessage,
                "</b>"
            );
    }

    public boolean isSecureMode() {
        return this.secureMode;
    }

    /**
     * Given the secure mode status, it will return one or the other string
     * @param cNormalCaseValue
     * @param cSecureCaseValue
     */
    public String securedString( String cNormalCaseValue, String cSecureCaseValue ) {
        return isSecureMode() ? cSecureCaseValue : cNormalCaseValue;
    }

    /**
     * Given the secure mode status, it will return one or empty string
     * @param cNormalCaseValue
     */
    public String securedString( String cNormalCaseValue ) {
        return securedString(cNormalCaseValue, "");
    }

    /**
     * Un errore puo' contenere traccia di dati e stati interni. Se siamo in modalita'
     * 'secure' questo dump va loggato ma non mostrato.
     * @param cErrorTrace
     */
    public String safeLogError( String cErrorTrace ) {
        // In secure mode, the trace goes only to the log under a code such as ERR-xxxxx-xxxxx,
        // made from two random five-character strings, and the page receives just that code;
        // otherwise the page receives the HTML-encoded trace.
        if ( isSecureMode() ) {
            String errCode = "ERR-" + U.getRandomString(5) + "-" + U.getRandomString(5);
            logger.error( "Error not displayed on JSP: " + errCode + "\n" + cErrorTrace );
            return "Error code: <b>" + errCode + "</b>";
        } else {
            return XssFilter.encodeToHtml( cErrorTrace );
        }
    }


}
