/*
 * Lists the enabled cron jobs attached to the exports of one report, for a user who holds the
 * export-edit and cron-edit security keys. The report id from the request JSON is checked, then
 * one SQL join over export_reports and cron_jobs is run, filtered by the user's visibility keys.
 * Each result row is mapped to an ExportCronJob, and the array is returned in a reply. Failures
 * are caught in one place, turn the reply into ERROR with a message, and are passed to the error
 * tracker.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves name and description of cron jobs associated with a report
 *
 */
public class GetExportCronJobs extends JsonSvcV2_InSessionSvc<GetExportCronJobs.GetExportCronJobsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetExportCronJobs.class);

    private static final TimeFormat DATA_FORMAT = TimeFormat.DATA_MYSQL;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // The two security keys this service declares.
        return new String[]{"USR_REPORTS_EXPORT_EDIT", "USR_CRONJOBS_EDIT"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", GetExportCronJobsInput.class);
    }

    /**
     * Reads one row by the column aliases set in the SELECT; renaming an alias there breaks this
     * mapping.
     */
    private static ExportCronJob exportCronJobFromTable(LTitledTable table,int rowNumber) {
        return ExportCronJob.build(
                table.getI(rowNumber, "export_id"),
                table.getS(rowNumber, "name"),
                table.getI(rowNumber, "cron_id"),
                table.getS(rowNumber, "description"),
                table.getS(rowNumber, "last_run_end"),
                table.getS(rowNumber, "last_run_state"));
    }

    /**
     * Maps rows 0 to numRows-1 in order, so the SQL ordering carries through to the array.
     */
    private static List<ExportCronJob> getExportCronJobsFromLTitledTable(LTitledTable table) {
        return IntStream.range(0, table.numRows())
                .mapToObj(rowNumber -> exportCronJobFromTable(table, rowNumber))
                .collect(Collectors.toList());
    }

    @Override
    public Object processRequest() throws TechException {
        GetExportCronJobsResponse response = new GetExportCronJobsResponse();
        String errMsg = "";
        Exception handledException = null;

        try {
            GetExportCronJobsInput input = getInput();
            int report_id = U.cint(input.reportId);

            // A reportId that is missing, non-numeric or not positive is expected to reach this
            // check as a value of zero or less and is rejected as a UserException.
            if(report_id <= 0) throw new UserException("Report ID is not valid");

            // Set to OK before the query; the error branch below overwrites it if anything later
            // throws.
            response.setup(OutputReply.Status.OK, 0);

            // May be empty, in which case no extra AND condition is added.
            String securityClause = SQL.getClauseVisibilityKeys("security_key",getUser());

            // Newest first by the latest of last run end, creation date and modification date.
            String query = "SELECT R.id AS export_id, R.name," +
                    "C.cron_id,C.description,C.last_run_end,C.last_run_state " +
                    "    FROM export_reports R" +
                    "     JOIN cron_jobs C on R.id = C.job_id" +
                    "    WHERE (R.report_id = "+report_id +
                    "     AND  C.is_enabled = 1 ) " +
                    (securityClause.isEmpty() ? "" : " AND "+securityClause)+
                    "ORDER BY  GREATEST(C.last_run_end,R.sys_dt_creazione,R.sys_dt_modifica) DESC";

            LTitledTable exportCron = SQL.selectLtt(getConnection(),query);

            // An empty result gives an empty array.
            response.exportCronJobs = getExportCronJobsFromLTitledTable(exportCron).toArray(new ExportCronJob[0]);

        } catch(UserException ex) {
            errMsg = ex.toString();
            handledException = ex;
        } catch(Exception ex) {
            errMsg = U.stringifyException(ex);
            handledException = ex;
        }

        // A UserException reports its toString; any other exception reports a stringified form
        // from U.stringifyException.
        if(!errMsg.isEmpty()) {
            response.setup(OutputReply.Status.ERROR, 0, errMsg);
        }

        // Both user errors and technical errors are sent to the error tracker.
        if(handledException != null) {
            QmErrorTracker.notifyError(handledException, getLContext());
        }

        return response;
    }

    public static class GetExportCronJobsInput implements Serializable {
        public String reportId;
    }

    public static class GetExportCronJobsResponse extends OutputReply implements Serializable {
        public ExportCronJob[] exportCronJobs;

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Serialised field names form the JSON contract with the client; lastRun carries the
     * last_run_end column.
     */
    public static class ExportCronJob implements Serializable {
        public int exportId;
        public int cronId;
        public String name;
        public String description;
        public String lastRun;
        public String lastRunState;

        public static ExportCronJob build(int exportId,
                                          String name,
                                          int cronId,
                                          String description,
                                          String lastRun,
                                          String lastRunState) {
            ExportCronJob cj = new ExportCronJob();
            cj.exportId = exportId;
            cj.name = name;
            cj.cronId = cronId;
            cj.description = description;
            cj.lastRun = lastRun;
            cj.lastRunState = lastRunState;
            return cj;
        }
    }
}
