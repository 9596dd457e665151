/*
 * Saves one report together with its pages and data block views, and its query, through
 * ReportsStorage.intelligentCommit. The JSON input is wrapped in a ManyReports holding a single
 * report. After a successful commit, a report-created or report-saved entry goes to the system
 * log, and the reply carries the commit's old-to-new key map plus the pages and views from that
 * ManyReports. Any exception becomes an ERROR reply instead of being thrown.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It creates a new report or saves an existing one
 */
public class SaveReport
    extends JsonSvcV2_InSessionSvc<SaveReport.SaveReportInput> {

  private SysLog syslog = new SysLog();
  private static final Logger logger = LoggerFactory.getLogger(SaveReport.class);
  
  /**
   * Stored by setRequest and used for syslog.init in processRequest, so setRequest has to be
   * called first.
   */
  HttpServletRequest httpRequest = null;
  
  public SaveReport() {
  }

  @Override
  public String[] withSecurityKeys() {
    return new String[] { };
  }

  @Override
  public void setRequest(HttpServletRequest request)
      throws TpfException {
    
    httpRequest = request;
    doLoadFromJsonParm(request, "parameters", SaveReport.SaveReportInput.class);
  }

  @Override
  public Object processRequest()
      throws TechException {
  
    syslog.init(getUser(), httpRequest, getServletContext());
    
    SaveReportInput input = getInput();
    SaveReportResponse out = new SaveReportResponse();
    
    Report ar = input.report;
    // Decided before the commit, because the report id may be replaced during it; an id that
    // converts to zero or less counts as new.
    boolean isNew = U.cint(input.report.getReportId()) <= 0;
    List<Page> pages = input.pages;
    List<DataBlockView> dataBlockViews = input.dataBlockViews;

    //Setup della query
    ar.setQuery(input.query);
    
    ReportsStorage.ManyReports mr;
    try {
      // A single report is wrapped so that the multi-report storage path can be reused, with the
      // input's pages and views attached.
      mr = new ReportsStorage.ManyReports();
      
      ArrayList<Report> reports = new ArrayList<>();
      reports.add(ar);
      
      mr.reports = reports;
      mr.pages = pages;
      mr.dataBlockViews = dataBlockViews;

      ReportsStorage sa = ReportsStorage.build(
          getConnection(),
          getUser(),
          getProps(),
          getLContext(),
          getDecoder());
      
      // Update the DB
      sa.intelligentCommit(mr);


      // Runs only after a successful commit; the log uses the report's id and title as they stand
      // after it.
      if( isNew ) {
        syslog.logReportCreated(getConnection(), ar.getReportId(), ar.getTitle());
      }
      else {
        syslog.logReportSaved(getConnection(), ar.getReportId(), ar.getTitle());
      }

      out.setup(OutputReply.Status.OK, 0);
      // The reply returns the key map and the lists held by mr, so the client gets them as they
      // stand after the commit.
      out.old2newKeys = mr.old2newKeys;
      out.dataBlockViews = mr.dataBlockViews;
      out.pages = mr.pages;
    } catch (Exception e) {
      
      // Every exception, runtime ones included, is reported and turned into an ERROR reply;
      // old2newKeys then keeps its empty default.
      QmErrorTracker.notifyError(e, getLContext());
      out.setup(OutputReply.Status.ERROR, 0, e.toString());
    }


    // Set outside the try block, so even an ERROR reply carries the report's current id.
    out.reportId = ar.getReportId();
    return out;
  }
  
  
  public static class SaveReportResponse extends OutputReply implements Serializable {
    public String reportId = "";
    public Report report;
    public List<Page> pages;
    public List<DataBlockView> dataBlockViews;
    public Query query;
    /**
     * Defaults to an empty map, so the field is never null in a reply that failed before the copy.
     */
    public Map<String, String> old2newKeys = Collections.EMPTY_MAP;

    public void setup(Status s, int runtime, String mess) {
      status = s;
      runTimeMs = runtime;
      message = mess;
      srvTime = System.currentTimeMillis();
    }   
  }
  
  public static class SaveReportInput implements Serializable {
    public Report report;
    public List<Page> pages;
    public List<DataBlockView> dataBlockViews;
    public Query query;
  }
}
