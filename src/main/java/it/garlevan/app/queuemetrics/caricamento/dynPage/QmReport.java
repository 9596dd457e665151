package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts.QmPageChart;
import it.garlevan.tpf.Str;

/** Class that describes a QM report */
public class QmReport {

  /** Data type concerned */
  private String stDataObject = "";
  /** Method to invoke to get the data */
  private String stMethod = "";
  /** Report name ID */
  private String stReportName = "";
  /** Description */
  private String stReportDescription = "";
  /** Default title */
  private String stDefaultTitle = "";
  /** .report, .rt, .rep*/
  private String reportType = "";
  /** What properties go in the combos */
  private String stProperties = "";
  /** chart provider name */
  private String graphProvider = "";
  /** chart provider parms */
  private String graphParms = "";
  /** Does it appear in the totals ? */
  private boolean inAll = false;
  /** Can the report be sent by mail ? */
  private boolean exportable = true;
  /** The default config, used with prev-reports */
  private String defaultScreenAutocfg = "";
  /** If set, use this as short code */
  private String shortCodeManual = "";
  /** If set, the recipe to create a graph */
  private ReactGraphRecipe reactGraphRecipe = null;
  /** If set, the recipe to create a grouping data table */
  private GroupingRecipe groupingRecipe = new GroupingRecipe();
  /** Can this report be seen in lists */
  private boolean visibleInReports = true;


  /**
   * Empty constructor
   */
  public QmReport() {}

  /**
   * Constructor
   * @param adataO
   * @param amet
   * @param arepn
   * @param adesc
   * @param adeft
   * @param atipo
   * @param aprps
   * @param agprv
   * @param agparm
   * @param ain
   */
  public QmReport(String adataO, String amet, String arepn, String adesc, String adeft, String atipo, String aprps, String agprv, String agparm, boolean ain) {
    setStDataObject(adataO);
    setStMethod(amet);
    setStReportName(arepn);
    setStReportDescription(adesc);
    setStDefaultTitle(adeft);
    setReportType(atipo);
    setStProperties(aprps);
    setGraphProvider(agprv);
    setGraphParms(agparm);
    setInAll(ain);
    setDefaultScreenAutocfg("");
  }

  public QmReport(String adataO, String amet, String arepn, String adesc, String adeft, String atipo, String aprps, String agprv, String agparm, boolean ain, String defScreen) {
    setStDataObject(adataO);
    setStMethod(amet);
    setStReportName(arepn);
    setStReportDescription(adesc);
    setStDefaultTitle(adeft);
    setReportType(atipo);
    setStProperties(aprps);
    setGraphProvider(agprv);
    setGraphParms(agparm);
    setInAll(ain);
    setDefaultScreenAutocfg(defScreen);
  }

  public QmReport(String adataO, String amet, String arepn, String adesc,
          String adeft, String atipo, String aprps, String agprv, String agparm,
          boolean ain, String defScreen, boolean exportable) {
    setStDataObject(adataO);
    setStMethod(amet);
    setStReportName(arepn);
    setStReportDescription(adesc);
    setStDefaultTitle(adeft);
    setReportType(atipo);
    setStProperties(aprps);
    setGraphProvider(agprv);
    setGraphParms(agparm);
    setInAll(ain);
    setDefaultScreenAutocfg(defScreen);
    setIsExportable(exportable);
  }


  /* **********************************************************************
   * Builders
   */

  /**
   * Build a new QmReport based on a Data Object, and method
   * @param dataObject
   * @param method
   * @param title
   * @param shortCode
   * @return
   */
  public static QmReport buildWithCode(String dataObject, String method, String title, String shortCode) {
    // The report name joins object and method with a space, as in "QueueDO stats" from "QueueDO"
    // and "stats"; type is "rep", it counts in the totals and the default screen config is "?".
    QmReport rep = new QmReport(
            dataObject, method, Str.str(dataObject," ",method), "",
            title, "rep", "", "",
            "", true, "?").setShortCode(shortCode);
    return rep;
  }


  /**
   * Builds a realtime report
   * @param dataObject
   * @param method
   * @return
   */
  public static QmReport buildRealtime(String dataObject, String method) {
    // Realtime reports use type "rt", are kept out of the totals, and use the data object name as
    // their default screen config.
    QmReport rep = new QmReport(
            dataObject, method, dataObject + " " + method, "",
            "", "rt", "", "",
            "", false, dataObject);
    return rep;
  }
  /**
   * Builds a report based on a custom block
   * @param cb
   * @param shortCode
   * @return
   */
  public static QmReport buildFromCustomBlock(CustomBlkDO.CustomDataBlock cb, String shortCode) {
    // The dispatch name must split on dots into exactly two parts, as in "a.b"; any other count
    // makes this method return null, so callers must handle a null report.
    String parts[] = cb.getSourceBlockDispatchName().split("\\.");


    // The literal "ERROR" in the source fields means no column list, so VIEWCOLS is left out;
    // sorting lines may still be added, leaving a leading newline.
    String views = cb.getSourceFields().equals("ERROR") ? "" : "VIEWCOLS=" + cb.getSourceFields();
    if (cb.getSourceSorting() != null) {
      views += "\nVIEWSORTBY=" + cb.getSourceSorting().field + "\nVIEWSORTDIR=" + cb.getSourceSorting().direction;
    }

    if (parts.length == 2) {
      QmReport rep = new QmReport(
            "CustomBlkDO", cb.blockId, "CustomBlkDO " + cb.blockId, "",
            cb.title, "cb", views, cb.graphProvider.getGraphProvider(),
            cb.graphParms, false, "CustomBlkDO");

      // Description and short code are set directly after construction, since no constructor takes
      // them.
      rep.stReportDescription = cb.description;
      rep.shortCodeManual = shortCode;
      // A React recipe is only parsed when the provider is "react", in any case; otherwise the
      // recipe stays null.
      rep.reactGraphRecipe = cb.graphProvider.getGraphProvider().equalsIgnoreCase("react")  ?
        ReactGraphRecipe.buildFromSourceString(cb.graphParms)
       : null;

      return rep;
    } else {
      return null;
    }
  }


  /* *********************************************************
   * Configuration methods
   */

  /**
   * Sets if the report is visible in various lists
   * @param vis
   * @return
   */
  public QmReport setVisibleInReports(boolean vis) {
    this.visibleInReports = vis;
    return this;
  }
  public QmReport hidden() { return setVisibleInReports(false); }

  /**
   * Assigns a short code to this report
   * @param code
   * @return
   */
  public QmReport setShortCode(String code) {
    this.shortCodeManual = code;
    return this;
  }

  /**
   * Sets the ReactGraphRecipe for this report
   * @param recipe
   * @return
   */
  public QmReport setReactGraphRecipe(ReactGraphRecipe recipe) {
    this.reactGraphRecipe = recipe;
    return this;
  }
  /**
   * Sets the GroupingRecipe for this report
   * @param grec
   * @return
   */
  public QmReport setGroupingRecipe(GroupingRecipe grec) {
    this.groupingRecipe = grec;
    return this;
  }


  /* ********************************************************
   * Methods to manage the class
   */

  /**
   * Imposta il nome del report
   * @param full Nome completo di archivio.metodo
   */
  public void impostaNomeCompleto(String full) {
    // Splits on the first dot only, so "A.b.c" gives object "A" and method "b.c"; a name with no
    // dot leaves both fields unchanged.
    int p = full.indexOf(".");
    if (p>-1) {
      setStDataObject(full.substring(0, p));
      setStMethod(full.substring(p+1));
    }
  }

  public String getShortCode() {
    return shortCodeManual;
  }


  /** Nome del report */
  public String getStReportName() {
    return stReportName;
  }

  public void setStReportName(String stReportName) {
    this.stReportName = stReportName;
  }

  /** Descrizione del report */
  public String getStReportDescription() {
    return stReportDescription;
  }

  public void setStReportDescription(String stReportDescription) {
    this.stReportDescription = stReportDescription;
  }

  /** Caption di default */
  public String getStDefaultTitle() {
    return stDefaultTitle;
  }

  public void setStDefaultTitle(String stDefaultTitle) {
    this.stDefaultTitle = stDefaultTitle;
  }

  /** Tipo "rep" per report normale, "rt" per real-time, "lst" per liste e "dsp" per display */
  public String getReportType() {
    return reportType;
  }

  public void setReportType(String reportType) {
    this.reportType = reportType;
  }

  /** TRUE se appartiene al report generico "All" */
  public boolean isInAll() {
    return inAll;
  }

  public void setInAll(boolean inAll) {
    this.inAll = inAll;
  }

  /** Can the report be exported to PDF through the job spooler ? */
  public boolean isExportable() {
    return exportable;
  }

  /**
   * Private, so exportability can only be chosen through the twelve-argument constructor; all
   * other reports stay exportable.
   */
  private void setIsExportable(boolean e) {
    this.exportable = e;
  }

  /** Tipologia di dati che e' il report */
  public String getStDataObject() {
    return stDataObject;
  }

  public void setStDataObject(String stDataObject) {
    this.stDataObject = stDataObject;
  }

  /** Nome del metodo che produce il report */
  public String getStMethod() {
    return stMethod;
  }

  public void setStMethod(String stMethod) {
    this.stMethod = stMethod;
  }

  /** Proprieta' lunghe da nascondere dai menu */
  public String getStProperties() {
    return stProperties;
  }

  public void setStProperties(String stProperties) {
    this.stProperties = stProperties;
  }


  /** Stringa con prefisso per evitare conflitti */
  public String getGraphProvider() {
    return graphProvider;
  }

  public void setGraphProvider(String graphProvider) {
    this.graphProvider = graphProvider;
  }

  /** Parametri per definire in modo flessibile come disegnare il grafico */
  public String getGraphParms() {
    return graphParms;
  }

  public void setGraphParms(String gp) {
    this.graphParms = gp;
  }


  /** Does the report appear in the report list ? */
  public boolean isVisibleInReports() {
    return visibleInReports;
  }


  /**
   * Create a new QmPageChart object
   * @return
   */
  public QmPageChart getGraphObject() {
    // Builds a fresh chart on every call, so parameters and table id set on it are not kept in
    // this report.
    return QmPageChart.factory(getGraphProvider(), getGraphParms());
  }

  /**
   * True if this object is a real thing
   * @return
   */
  public boolean exists() {
    // A report exists only when both object and method are non-empty; a null field here throws
    // instead of returning false.
    if (getStDataObject().length()>0 && getStMethod().length()>0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True if this report has a parsable graph object
   * @return
   */
  public boolean hasGraph() {
    // Any non-empty provider counts, even one the chart factory does not know, which then yields a
    // chart drawing nothing.
    if (getGraphProvider().length()>0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * $$future Get the graph recipe as a react object
   * @return
   */
  public ReactGraphRecipe getReactGraphRecipe() {
    return reactGraphRecipe;
  }

  /**
   * $$future Get the default format to group rows
   * @return
   */
  public GroupingRecipe getGroupingRecipe() {
    return groupingRecipe;
  }


  /**
   * Return a DoMethodTuple which stores the class / method couple
   * @return
   */
  public DoMethodTuple getDoMethod() {
    return DoMethodTuple.factory(getStDataObject(), getStMethod());
  }


  public String getDefaultScreenAutocfg() {
    return defaultScreenAutocfg;
  }

  public void setDefaultScreenAutocfg(String defaultScreenAutocfg) {
    this.defaultScreenAutocfg = defaultScreenAutocfg;
  }
}
