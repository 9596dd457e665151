/*
 * Answers a JSON request about one report with the current user's rights on it. setRequest must
 * run first: it parses the request's "parameters" value into an UpdatePermissionsInput, which
 * processRequest then reads through getInput. processRequest loads the report and derives
 * ownership, edit, publish and create flags from the user's keys and the report's owner. It
 * returns them in an UpdatePermissionsResponse. Any exception on the way is reported to
 * QmErrorTracker and sets the reply's status to ERROR, and flags not yet computed keep their false
 * defaults.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Based on a reportId; calculate which permissions apply to the report
 */
public class UpdatePermissions extends JsonSvcV2_InSessionSvc<UpdatePermissions.UpdatePermissionsInput> {

    private static final Logger logger = LoggerFactory.getLogger(UpdatePermissions.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    @Override
    public void setRequest(HttpServletRequest req) throws TpfException {
        httpRequest = req;
        doLoadFromJsonParm(req, "parameters", UpdatePermissionsInput.class);
    }

    @Override
    public Object processRequest() {
        UpdatePermissions.UpdatePermissionsInput input = getInput();
        String reportId =input.reportId;
        UpdatePermissionsResponse rsp = new UpdatePermissionsResponse();
        try
        {
            LUser user = getUser();
            LContext context = getLContext();
            Connection conn = getConnection();
            ReportsStorage rst = ReportsStorage.build(conn, user, getProps(), getLContext(), getDecoder());
            ReportsStorage.ManyReports mr = rst.fetchCompleteReportById(U.cint(input.reportId));
            Report rep = null;
            // Only the first fetched report is used. A null or empty list leaves rep null and
            // leads to the TechException below, which the catch turns into an ERROR reply.
            if(mr.reports!=null && mr.reports.size()>0)
                rep = mr.reports.get(0);
            if(rep==null) throw new TechException("No report found for ID: "+reportId);

            rsp.currentUser = Str.s(user.getNumericUserId());
            rsp.isSSAR = FA.isSelfServiceReportingEnabled(user, context);
            // Ownership compares the numeric user id with the owner id, which FA.getReportOwner
            // returns as a string and U.cint converts.
            rsp.isOwner = user.getNumericUserId()== U.cint(FA.getReportOwner(reportId, conn));
            // && binds tighter than ||, so this reads owner OR (USR_REPORTS AND the report's
            // editing key). For example, a non-owner holding USR_REPORTS but not the editing key
            // gets false.
            rsp.canEdit = rsp.isOwner || user.hasKey("USR_REPORTS") && user.hasKey(rep.getEditingKey());
            rsp.canPublish = user.hasKey("SQUERY_FORALL");
            rsp.canCreate = (user.hasKey("SQUERY_ADD") || user.hasKey("USR_REPORTS"));

            rsp.setup(OutputReply.Status.OK, 0);
        }
            catch(Exception ex)
            {
                QmErrorTracker.notifyError(ex,getLContext());

                rsp.setup(OutputReply.Status.ERROR, 0, ex.toString());
            }

        return rsp;
    }


    public static class UpdatePermissionsResponse extends OutputReply implements Serializable {
        public String currentUser = "";
        public boolean isSSAR = false;
        public boolean isOwner = false;
        public boolean canCreate = false;
        public boolean canEdit = false;
        public boolean canPublish = false;



        /**
         * Three-argument form used here for error replies; it also stamps srvTime with the server
         * clock in milliseconds.
         */
        public void setup(Status stat, int time, String msg)
        {
            status = stat;
            runTimeMs = time;
            message = msg;
            srvTime = System.currentTimeMillis();
        }

    }

    public static class UpdatePermissionsInput implements Serializable {
        public String reportId;

    }

}
