/*
 * Base class for the home-page box generators. setup stores the properties, connection and
 * request, and reads the user, context and decoder from the HTTP session. The subclasses shown
 * read these package-visible fields inside createInfoBox, so setup must be called first. The base
 * createInfoBox only throws UnsupportedOperationException, and destroyInfoBox has nothing to
 * release.
 */
package ch.garlevan.app.queuemetrics.homepage;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericInfoBoxGenerator implements InfoBoxGenerator {

    private static final Logger logger = LoggerFactory.getLogger(GenericInfoBoxGenerator.class);
    LProperties props;
    Connection conn;
    HttpServletRequest request;
    LContext oC;
    LUser oU;
    LDecoder oDec;

    
    @Override
    public void setup(LProperties props, Connection conn, HttpServletRequest request) {
        this.props = props;
        this.conn = conn;
        this.request = request;

        // When the request is null, only an error is logged and oU, oC and oDec stay null. Every
        // subclass shown here calls oDec.k in createInfoBox, so each would then fail with
        // NullPointerException.
        if (null != this.request) {
            oU = (LUser) this.request.getSession().getAttribute("TPF_USER");
            oC = (LContext) this.request.getSession().getAttribute("TPF_CONTESTO");
            oDec = (LDecoder) this.request.getSession().getAttribute("TPF_DECODER");
        } else {
            logger.error("The request received by the InfoBoxGenerator is null, cannot retrieve user and context.");
        }
    }

    @Override
    public InfoBox createInfoBox(String queryFilter) throws TechException {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public void destroyInfoBox() {
        // default do nothing
    }
    
}
