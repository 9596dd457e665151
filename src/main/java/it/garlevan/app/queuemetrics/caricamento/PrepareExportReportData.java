/*
 * Checks that the session user may export a report, then has ReportsExportHelper fill the session
 * context with what the export run needs. A request marked as external must carry a recent
 * timestamp and the user must hold the ROBOT key, while every request needs USR_REPORTS_EXPORT.
 * Any failed check throws TechException before the context is touched.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.configurazione.ReportsExportHelper;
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
 * This is where the FRE query makes the QM context contain all required details
 * for exporting a report.
 */
public class PrepareExportReportData implements TpfProcessorInterface {

    public void doRun(HttpServletRequest req, ServletContext sc, Connection c) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder codeDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        
        int authRequired = 1;
        // "0" means no external authentication took place. Any other value is parsed as epoch
        // milliseconds, and a non-numeric value makes Long.parseLong throw.
        String timeStampString = contesto.getS("AUTH_fromexternal_was_required");
        if (timeStampString.compareTo("0") != 0) {
            // The external request must be at most 30 seconds old and not in the future
            Long mCurrDate = Calendar.getInstance().getTime().getTime();
            Long mRequest = Long.parseLong(timeStampString);
            // Example: with now at 1,000,000 ms, a request stamped 975,000 passes (25,000 ms old),
            // while 960,000 (40,000 ms old) or 1,000,500 (in the future) is rejected.
            if ((mCurrDate-mRequest > 30000) || (mRequest > mCurrDate)){
                throw new TechException("Invalid auth information when trying to export a report. Process aborted.");
            }
        } else {
            authRequired = 0;
        }
        if ((authRequired != 0) && !user.hasKey("ROBOT")) {
            throw new TechException("The user must be holding the key ROBOT in order to export a report from an external query");
        }
        if (!user.hasKey("USR_REPORTS_EXPORT")) {
            throw new TechException("The user must be holding the key USR_REPORTS_EXPORT in order to export a report from an external query");
        }
        
        // Reached only after every check above has passed.
        ReportsExportHelper.populateContextWithInfoForExportRun(contesto, user, c);
        
    }

}
