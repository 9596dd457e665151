/*
 * Deletes a whole report by id and writes an audit entry. processRequest initializes the SysLog
 * field with the current user and request. It looks the report up through
 * ReportsStorage.fetchCompleteReportById, deletes the first report found, and logs its id and
 * title. If the lookup returns no reports, the reply is ERROR and names the requested id.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteReport extends JsonSvcV2_InSessionSvc<DeleteReport.DeleteReportInput> {

    /**
     * Created along with the service and initialized at the start of each processRequest, so its
     * entries carry that request's user.
     */
    private SysLog syslog=new SysLog();
    private static final Logger logger = LoggerFactory.getLogger(DeleteReport.class);
    HttpServletRequest      httpRequest            = null;

    @Override
    public String[] withSecurityKeys() { return new String[]{"USR_REPORTS"}; }



    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {

        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", DeleteReportInput.class);

    }


    @Override
    public Object processRequest() throws TechException {
        syslog.init(getUser(), httpRequest, getServletContext());

        getLContext();
        getConnection();

        DeleteReportInput input = getInput();
        DeleteReportResponse response = new DeleteReportResponse();

        ReportsStorage s = ReportsStorage.build(getConnection(),getUser(),getProps(),getLContext(),getDecoder());
        // reportId arrives as a string and is converted with U.cint before the lookup.
        ReportsStorage.ManyReports allReportsFound = s.fetchCompleteReportById(U.cint(input.reportId));

        if (allReportsFound.reports.size() > 0) {
            // Only the first match is deleted; the log entry reads id and title from this fetched
            // object after delete has returned.
            Report report = allReportsFound.reports.get(0);

            s.delete(report);

            syslog.logReportDeleted(getConnection(), report.getReportId(), report.getTitle());

            response.setup(OutputReply.Status.OK, 0, "");
        }
        else {
            // The message echoes the id string exactly as sent, e.g. "42" gives "Error Deleting
            // Report. Report with ID: 42 does not exist."
            response.setup(OutputReply.Status.ERROR, 0, "Error Deleting Report. Report with ID: " + input.reportId + " does not exist.");

        }

        return response;
    }

    
    public static class DeleteReportInput implements Serializable {
        public String reportId;
    }

    
    public static class DeleteReportResponse  extends OutputReply implements Serializable {
        /**
         * Copies status, run time and message into the reply and stamps srvTime with the current
         * time in ms.
         */
        public void setup( Status s, int i, String message ){
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }

    }


}
