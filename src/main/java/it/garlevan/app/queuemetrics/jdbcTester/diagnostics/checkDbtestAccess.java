/*
 * Guards the database test pages: doRun reads default.viewTechInfo from the application properties
 * and throws a TechException when it is false, otherwise returning without changing anything.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class checkDbtestAccess implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection c) throws UserException, OptiLockException, TechException {

        final HttpSession sess     = request.getSession();
        final LContext contesto    = (LContext) sess.getAttribute( "TPF_CONTESTO");
        final LDecoder decoder     = (LDecoder) sess.getAttribute( "TPF_DECODER");
        final LUser user           = (LUser) sess.getAttribute("TPF_USER");

        final LProperties props = FA.props(sc);
        // A missing property counts as true, so access is refused only when the property is
        // present and reads as false.
        if ( ! props.getB( "default.viewTechInfo", true ) ) {
            throw new TechException( "DBTEST - default.viewTechInfo is not enabled" );
        }
    }
}
