/*
 * Deletes one wallboard for the session user. setRequest binds the "parameters" JSON into
 * DeleteWallboardInput, and processRequest looks the id up through
 * SvcListWallboards.loadPossibleWallboardById. Only when exactly one visible wallboard matches
 * does it read the title, delete the rt3_wallboards row, drop cached entries starting with "WB_",
 * reply OK and record the deletion in the system log. Otherwise it logs the match count and
 * returns it in an ERROR reply.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes a wallboard after checking that the user
 * actually has the rights
 *
 */
public class Rt3DeleteWallboard extends JsonSvcV2_InSessionSvc<Rt3DeleteWallboard.DeleteWallboardInput> {

    private static final Logger logger =
            LoggerFactory.getLogger(Rt3DeleteWallboard.class);

    HttpServletRequest request;
    SysLog lSL = new SysLog();

    @Override
    public String[] withSecurityKeys() {
        String s[] = {"WALLBOARD_ADD"};
        return s;
    }

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.request = request;
        doLoadFromJsonParm(request, "parameters", DeleteWallboardInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        LContext x = getLContext();
        Connection c = getConnection();
        LUser oU = getUser();
        // The SysLog must be initialised with user, request and servlet context before
        // logWallboardDeleted runs at the end.
        lSL.init(oU, request, getServletContext());

        // The id is parsed to an int before it is placed in the SELECT and DELETE statements.
        int wwbId = U.cint(getInput().wallboardId);

        // Reuses the listing visibility rule: public or created by the user, and holding the
        // security key. That rule, with the WALLBOARD_ADD key, decides the right to delete.
        List<SvcListWallboards.WBEntry> matches = SvcListWallboards.loadPossibleWallboardById(oU, c, wwbId);

        DeleteWallboardResponse res = new DeleteWallboardResponse();

        // Zero matches means the wallboard does not exist, is private to another user, or needs a
        // key the user lacks; the row is deleted only on exactly one match.
        if (matches.size() == 1) {

            // Load the wallboard title
            LTitledTable wbl = SQL.selectLtt(c, "SELECT wallboard_id, title from rt3_wallboards WHERE wallboard_id = " + wwbId);
            // The title is read before the DELETE, since the row is gone afterwards; it stays
            // empty if no row is found.
            String sWbTitle= "";
            if (wbl.numRows() > 0) {
                sWbTitle = wbl.getS(0, "title");
            }


            String sql = "DELETE FROM rt3_wallboards WHERE wallboard_id = " + wwbId;
            SQL.execSql(c, sql);

            // Clear the Wallboard Cache
            x.eliminaPrefisso("WB_");

            res.setup(OutputReply.Status.OK, 0, "");

            // Logged after the delete with the title captured earlier, so the entry names the
            // board that was removed.
            lSL.logWallboardDeleted(c, Str.s(wwbId), sWbTitle);
        } else {
            // For example: Trying to delete wallboard id #12 got 0 matches for user #5.
            String m = "Trying to delete wallboard id #" + wwbId + " got " + matches.size() + " matches for user #" + oU.getNumericUserId();
            logger.error(m);
            res.setup(OutputReply.Status.ERROR, 0, m);
        }

        return res;

    }



    // ------------------------------------------------------------- output and input formats

    public static class DeleteWallboardInput implements Serializable {
        public String wallboardId;
    }

    public static class DeleteWallboardResponse extends OutputReply implements Serializable {

        public void setup(OutputReply.Status st, int rtms, String mess) {
            super.status = st;
            super.runTimeMs = rtms;
            super.message = mess;
            super.srvTime = System.currentTimeMillis();
        }
    }
}
