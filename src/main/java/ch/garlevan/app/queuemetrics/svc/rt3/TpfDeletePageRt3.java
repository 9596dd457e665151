/*
 * Deletes one wallboard row for the logged-in user. It takes the context, decoder and user from
 * the HTTP session and reads the wallboard id from the context. It checks the id against
 * SvcListWallboards.loadPossibleWallboardById before deleting. The session attributes must already
 * be set, since they are cast and used without checks.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpfDeletePageRt3 implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger( TpfDeletePageRt3.class );

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession httpSession = request.getSession();
        LContext lc = (LContext) httpSession.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) httpSession.getAttribute("TPF_DECODER");
        LUser tpfUser = (LUser) httpSession.getAttribute("TPF_USER" );

        // The target wallboard id comes from the context parameter TPF_XPAR1.
        int wallboardId = lc.getI("TPF_XPAR1" );
        List ll = SvcListWallboards.loadPossibleWallboardById(tpfUser, connection, wallboardId);
        // Deletion happens only when the lookup for this user returns exactly one match. Zero or
        // several matches are logged as an error and nothing is deleted.
        if(ll.size() == 1) {
            SQL.execSql(connection, "DELETE FROM rt3_wallboards WHERE wallboard_id = " + wallboardId);
            // After the delete, eliminaPrefisso is called on the context with "WB_".
            lc.eliminaPrefisso("WB_");
        } else {
            logger.error("Trying to delete wallboard id #" + wallboardId + " got " + ll.size() + " matches for user #" + tpfUser.getNumericUserId());
        }
    }
}
