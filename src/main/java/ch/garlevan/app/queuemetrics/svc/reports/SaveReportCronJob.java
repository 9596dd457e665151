/*
 * Creates a report export job and then a cronjob that runs it, and returns both new ids.
 * processRequest calls saveExportJob first, because the cronjob's job name embeds the export job
 * id. Each save clones the session's LContext, fills TABREPORTS_EXPORT_ or TABCRONJOBS_ keys with
 * a verb, and installs the clone as the session's TPF_CONTESTO. It then runs the matching cfg2
 * processor and reads the new id back from the clone. Errors from either step become an ERROR
 * reply with a localized message and are reported to the error tracker.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCronjobs;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptReportsExport;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service to create an export job and a Cronjob for a report, returning 2 IDs
 */
public class SaveReportCronJob
    extends JsonSvcV2_InSessionSvc<SaveReportCronJob.SaveCronJobInput>
    implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(SaveReportCronJob.class);
  private final ptReportsExport reportsExport = new ptReportsExport();
  private final ptCronjobs cronjobs = new ptCronjobs();
  private HttpServletRequest httpRequest = null;

  @Override
  public String[] withSecurityKeys() {
    // The caller must hold both the export-edit and cronjob-edit keys.
    return new String[] { "USR_REPORTS_EXPORT_EDIT", "USR_CRONJOBS_EDIT"};
  }

  @Override
  public Object processRequest()
      throws TechException {

    SaveCronJobResponse out = new SaveCronJobResponse();

    SaveCronJobInput input = null;


    String mess = "";
    Exception exception = null;

    try {
    	// OK is set first and is only replaced when an error message is built below.
    	out.setup(OutputReply.Status.OK, 0);

      input = getInput();
      logger.info("Creating export Job: {}",input );

      // The ids are copied into the reply only after both saves return, so if the cronjob step
      // fails, both reply ids keep their default of -1.
      int exportId = saveExportJob(input);
      int cronJobId = saveCronJob(input, exportId);

      out.exportJobId = exportId;
      out.cronJobId = cronJobId;

    } catch (UserException | OptiLockException e) {
      // For user and optimistic-lock errors, the message uses the exception's own text.
      mess = getDecoder().k("reports_exportjob_error_create") + ": " + e;
      exception = e;

    } catch(Exception e) {
      // Any other exception is added with its full stringified form.
      mess = getDecoder().k("reports_exportjob_error_create") + ": " + U.stringifyException(e);
      exception = e;
    }

    // The two checks are separate: the reply status follows the message, and tracking follows the
    // stored exception.
    if( !mess.isEmpty() ) {
      out.setup(OutputReply.Status.ERROR, 0, mess);
    }
    if( exception != null )
      QmErrorTracker.notifyError(exception, getLContext());

    return out;
  }


  @Override
  public void setRequest(HttpServletRequest request)
      throws TpfException {

    httpRequest = request;
    doLoadFromJsonParm(request, "parameters", SaveCronJobInput.class);
  }

  /**
   * Stores the request and binds its session without parsing a JSON "parameters" value.
   */
  public void setRequestWithoutInput(HttpServletRequest request)
      throws TpfException {

    httpRequest = request;
    setHttpSession(request.getSession(), false);
  }

  /**
   * This body is empty; the work is done in processRequest through the two save methods.
   */
  @Override
  public void doRun(HttpServletRequest r, ServletContext application,
                    Connection conn)
      throws UserException, OptiLockException, TechException {
  }


  protected int saveExportJob(SaveCronJobInput input)
      throws UserException, OptiLockException, TechException {

    HttpSession session = httpRequest.getSession();
    LContext oc = (LContext) session.getAttribute("TPF_CONTESTO");
    // A copy is edited, so the original context object is not changed; the session is pointed at
    // the copy below.
    oc = cloneOC(oc);
    // An id carried over in the session context is removed before the edit verb runs; the same key
    // is read back after the run as the new id.
    oc.remove("TABREPORTS_EXPORT_id");
    oc.put("TPF_VERBO", "qm_cfg2_reports_export_edit");
    oc.put("TPF_XPAR1", "S");
    oc.put("TABREPORTS_EXPORT_name", input.title);
    oc.put("TABREPORTS_EXPORT_report_id", input.reportId);
    oc.put("TABREPORTS_EXPORT_export_type", input.reportType);
    oc.put("TABREPORTS_EXPORT_orientation", input.orientation);
    oc.put("TABREPORTS_EXPORT_security_key", input.visibilityKeys);
    oc.put("TABREPORTS_EXPORT_email_list", input.emails);

    // The processor is run with the request, and the copy is installed in the session before that
    // run; the new id is then read from the copy.
    session.setAttribute("TPF_CONTESTO", oc);
    reportsExport.doRun(httpRequest, httpRequest.getServletContext(), getConnection());
    int newId = oc.getI("TABREPORTS_EXPORT_id");
    return newId;
  }


  protected int saveCronJob(SaveCronJobInput input, int exportJobId)
      throws UserException, OptiLockException, TechException {

    //Cronjob after export job creation
    HttpSession session = httpRequest.getSession();
    LContext oc = (LContext) session.getAttribute("TPF_CONTESTO");
    // A fresh copy of the session context, which now holds the export job copy, is edited again.
    oc = cloneOC(oc);
    // Drops every TABCRONJOBS_ key left in the context, so old cronjob fields cannot mix into the
    // new record.
    oc.eliminaPrefisso("TABCRONJOBS_");
    oc.put("TPF_VERBO", "qm_cfg2_cronjobs_edit");
    oc.put("TPF_XPAR1", "S");
    oc.putI("TABCRONJOBS_is_recurring", 0);
    oc.put("TABCRONJOBS_description", input.description);
    oc.put("TABCRONJOBS_enabled", "1");
    oc.put("TABCRONJOBS_hour", input.time);
    // The job name links the cronjob to the export job, for example "REPORTS/12" for export id 12.
    oc.put("TABCRONJOBS_job_name", "REPORTS/" + exportJobId);

    // sostituisco l' "HH:MM" nel formato "HHMMSS"
    String hour_fixed = input.time;
    // The time is split on ":" for the fixed form; a value without a colon is stored unchanged.
    List<String> lst =  Str.split(input.time, ":");

    // "08:30" splits into "08" and "30" and joins to "0830"; its length of 4 is under 5, so
    // seconds are added, giving "083000". "08:30:15" joins to "083015" and is left as it is.
    if( lst.size() > 1 ) {
       hour_fixed =  String.join("", lst);


       if( hour_fixed.length() < 5 )
         hour_fixed += "00";

    }

    oc.put("TABCRONJOBS_hour_fixed", hour_fixed);

    //The job runs as the current user
    oc.putI("TABCRONJOBS_as_user", getUser().getNumericUserId());

    session.setAttribute("TPF_CONTESTO", oc);
    cronjobs.doRun(httpRequest, httpRequest.getServletContext(), getConnection());
    int newId = oc.getI("TABCRONJOBS_cron_id");
    return newId;
  }


  /**
   * Shallow copy: every key is copied into a new LContext, but the values are the same objects as
   * in src.
   */
  private static LContext cloneOC(LContext src) {
    LContext dst = new LContext();
    for (String el : src.keySet()) {
      dst.put(el, src.get(el));
    }
    return dst;
  }

  public static class SaveCronJobResponse extends OutputReply implements Serializable {
    /**
     * -1 stays in a reply when that id was never assigned.
     */
    public int exportJobId = -1;
	public int cronJobId = -1;

    public void setup(Status s, int runtime, String mess) {
      status = s;
      runTimeMs = runtime;
      message = mess;
      srvTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
      return "SaveCronJobResponse{" + "cronJobId=" + cronJobId + ", " +
             "status=" + status + ", " +
             "runTimeMs=" + runTimeMs + ", " +
             "srvTime=" + srvTime + ", " +
             "message='" + message + '\'' + ", " +
             "exportJobId=" + exportJobId + '}';
    }
  }

  public static class SaveCronJobInput implements Serializable {
    public String title;
    public String reportId;
    public String reportType;
    public String orientation;
    public String visibilityKeys;
    public String emails;

    public String description;
    public String time;

    @Override
    public String toString() {
      return "SaveCronJobInput{" + "title='" + title + '\'' + ", reportId='" +
             reportId + '\'' + ", reportType='" + reportType + '\'' +
             ", orientation='" + orientation + '\'' + ", visibilityKeys='" +
             visibilityKeys + '\'' + ", emails='" + emails + '\'' + ", " +
             "description='" + description + '\'' + ", time='" + time + '\'' +
             '}';
    }
  }
}
