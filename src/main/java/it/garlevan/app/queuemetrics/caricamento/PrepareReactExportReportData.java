/*
 * Runs the same timestamp and key checks as the standard export processor. It then hands the
 * context, user, decoder, application properties from FA.props, servlet context, connection and
 * request to ReactReportsExportHelper to prepare a React report export. Any failed check throws
 * TechException before the helper runs.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.ReactReportsExportHelper;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is where the FRE query makes the QM context gain all required details
 * for exporting a React report.
 * 
 * This is similar, and its architecture very closely matches, "PrepareExportReportData".
 */
public class PrepareReactExportReportData implements TpfProcessorInterface {

    public void doRun(HttpServletRequest req, ServletContext sc, Connection c) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder codeDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        
        int authRequired = 1;
        String timeStampString = contesto.getS("AUTH_fromexternal_was_required");
        // Any value other than "0" marks an external request and is read as epoch milliseconds. A
        // non-numeric value fails in Long.parseLong.
        if (timeStampString.compareTo("0") != 0) {
            // The external request must be at most 30 seconds old and not in the future
            Long mCurrDate = Calendar.getInstance().getTime().getTime();
            Long mRequest = Long.parseLong(timeStampString);
            // The accepted window is 0 to 30,000 ms old: at now = 2,000,000, a stamp of 1,970,000
            // passes exactly and 1,969,999 fails.
            if ((mCurrDate-mRequest > 30000) || (mRequest > mCurrDate)){
                throw new TechException("Invalid auth information when trying to export a report. Process aborted.");
            }
        } else {
            authRequired = 0;
        }
        // ROBOT is demanded only for external requests, while USR_REPORTS_EXPORT below is demanded
        // of every caller.
        if ((authRequired != 0) && !user.hasKey("ROBOT")) {
            throw new TechException("The user must be holding the key ROBOT in order to export a report from an external query");
        }
        if (!user.hasKey("USR_REPORTS_EXPORT")) {
            throw new TechException("The user must be holding the key USR_REPORTS_EXPORT in order to export a report from an external query");
        }

        // Reached only when all checks pass. The decoder taken from the session is passed on here.
        ReactReportsExportHelper.populateContextWithInfoForExportRun(contesto, user, codeDecoder, FA.props(sc), sc, c, req);
        
    }

}
