/*
 * Serves a point-in-time snapshot of the Presentialist singleton as a downloadable JSON file, but
 * only when the request parameter selects it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class downloadPresentialist implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest req, ServletContext app, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sess = req.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");

        // Any other TPF_XPAR1 value, compared case-insensitively, ends the request without
        // producing a download.
        if (!ctx.getS("TPF_XPAR1").equalsIgnoreCase("presentialist")) {
            return;
        }

        Presentialist pr = Presentialist.getInstance();
        // The snapshot is taken at the current wall-clock time in milliseconds and converted to
        // JSON, and its takenAt field becomes part of the file name.
        Presentialist.Snapshot snapshot = pr.takeSnapshot(System.currentTimeMillis());
        String json = Presentialist.snapshotToJson(snapshot);

        FA.downloadText(ctx, json, "presentialist-" + snapshot.takenAt + ".json");
    }   
}
