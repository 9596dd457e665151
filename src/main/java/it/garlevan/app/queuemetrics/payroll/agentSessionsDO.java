/*
 * Builds the tables shown on the payroll session pages: a period and filter header, a per-agent
 * session summary, one agent's session details, an agent header for the edit page, and an editable
 * grid of session times. init must run first. It lets BasicDO set up the shared context oC,
 * decoder oDec and user oU, then captures two session tables and two flags from them. Callers ask
 * dispatch for a SmartTable, or dispatchWithUI for a GridSmartTable, by one of the name constants.
 * Each builder stores its result in the inherited field T before returning it, so every call
 * replaces the previous table.
 */
package it.garlevan.app.queuemetrics.payroll;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.HourTimeStampGridSmartTableDecor;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.TextBoxGridSmartTableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pausePayableBillableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.payroll.editSessionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.payroll.payRollNotesFlag;
import it.garlevan.app.queuemetrics.smartTableDecorators.payroll.payRollTimestampDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators.payrollSessionDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;

/**
 * Data object to extract session data
 *
 */
public class agentSessionsDO extends BasicDO {

  /**
   * Prefix of every table id built here; each builder appends its own name constant, e.g.
   * PayRollAGSessDO plus SessionsAggregated gives PayRollAGSessDOSessionsAggregated.
   */
  public static final String THIS_DO = "PayRollAGSessDO";
  public static final String SESSIONS_PAGE_HEADER = "SessionsPageHeader";
  public static final String SESSIONS_AGGREGATED = "SessionsAggregated";
  public static final String SESSIONS_DETAIL_RAW = "SessionDetailsRaw";
  public static final String SESSIONEDIT_PAGE_HEADER = "SessionEditHeader";
  public static final String SESSIONEDIT_DETAIL = "SessionEditDetail";
  /**
   * Both tables are read from the context once, in init; if the context later gets new tables
   * under these keys, this object keeps showing the old ones until init runs again.
   */
  private LTable ltAggregatedSessions = null;
  private LTable ltRawSessionDetails = null;
  /**
   * Both flags are computed once in init; together they decide whether the raw detail table gets
   * an edit column.
   */
  private boolean userCanEditSession = false;
  private boolean hotdeskEnabled = false;

  /**
   * Build the object.
   * 
   * @param o_ctx
   * @param o_dec
   * @param user
   * @param conf
   * @param hash_parametri
   */
  @Override
  public void init(LContext o_ctx, LDecoder o_dec, LUser user, LProperties conf, String hash_parametri, SearchQuery sq, Connection cn) {
    super.init(o_ctx, o_dec, user, conf, hash_parametri, sq, cn);
    ltAggregatedSessions = oC.getLt("PAYROLL_AgentSessions_Agg");
    ltRawSessionDetails = oC.getLt("PAYROLL_AgentSessionDetails");
    // Calculate a few other things
    userCanEditSession = oU.hasKey("QLOG_EDIT");
    // The hotdesking setting from conf both hides the session edit column and adds a notice line
    // to the sessions page header.
    hotdeskEnabled = Props.isHotdesking(conf);
  }

  /**
   * Actually return the requested object
   * @return
   */
  public SmartTable dispatch(String objToReturn, String filtro) throws TechException {
    // Names are compared by calling equals on objToReturn, so a null name throws
    // NullPointerException; an unknown name falls through to the TechException below.
    if (objToReturn.equals(SESSIONS_PAGE_HEADER)) {
      return getSessionsPageHeader();
    } else if (objToReturn.equals(SESSIONS_AGGREGATED)) {
      return getAggregatedSessions();
    } else if (objToReturn.equals(SESSIONS_DETAIL_RAW)) {
      return getRawSessionDetails();
    } else if (objToReturn.equals(SESSIONEDIT_PAGE_HEADER)) {
      return getSessionEditPageHeader();
    }
    throw new TechException("Invalid report");
  }

  /**
   * Kept apart from dispatch because the session edit grid is a GridSmartTable, not a SmartTable;
   * SESSIONEDIT_DETAIL is the only name accepted.
   */
  public GridSmartTable dispatchWithUI(String objToReturn) throws TechException {
    if (objToReturn.equals(SESSIONEDIT_DETAIL)) {
      return getSessionEditDetail();
    }
    throw new TechException("Invalid report");
  }

  /**
   * Returns the header for the session detail page.
   * This contains data about the current time period and the active filters
   * @return
   */
  private SmartTable getSessionsPageHeader() {
    // Two-column table with the label in column 0 and the value in column 1; rows 0 and 1 always
    // hold the period start and end as raw context strings.
    LTable lt = new LTable();

    lt.putS(0, 0, oDec.k("prl_header_startperiod"));
    lt.putS(0, 1, oC.getS("PAYROLL_dtInizio"));

    lt.putS(1, 0, oDec.k("prl_header_endperiod"));
    lt.putS(1, 1, oC.getS("PAYROLL_dtFine"));

    int agentGroup = oC.getI("PAYROLL_idAgentGroupFilter");
    int location = oC.getI("PAYROLL_idLocationFiltro");
    int supervisor = oC.getI("PAYROLL_idSupervisorFilter");
    // Filter lines start at row 2, and row advances once per line written, so the lines stay
    // contiguous whatever subset of filters is set.
    int row = 2;

    // A filter id of 0 means that filter is off. The filtered-by label sits only in column 0 of
    // the first filter row. Example: group 5 and supervisor 3 set, location 0, gives row 2 with
    // the label and the group, and row 3 with the supervisor and an empty column 0.
    if ((agentGroup != 0) || (location != 0) || (supervisor != 0)) {
      lt.putS(row, 0, oDec.k("prl_header_filteredby"));
      if (agentGroup != 0) {
        LTable ltGroups = oC.getLt("DATI_agentgroups_selectable");
        String agentGroupName = FA.renderAgentGroupNameAndIconFromId(ltGroups, agentGroup);
        lt.putS(row, 1, oDec.k("rt_agentgroup") + " - " + agentGroupName);
        row++;
      }
      if (location != 0) {
        String locationName = FA.decodificaLocation(location + "", oC.getLt("DATI_locations_selectable"));
        // Location and supervisor names go through escapeHtml because both columns are rendered by
        // DangerouslySetHTMLDecor.
        lt.putS(row, 1, oDec.k("rt_location") + " - " + escapeHtml(locationName));
        row++;
      }
      if (supervisor != 0) {
        String supervisorName = FA.decodificaSupervisorName(supervisor + "", oC.getLt("DATI_supervisors"));
        lt.putS(row, 1, oDec.k("prl_supervisor") + " - " + escapeHtml(supervisorName));
        row++;
      }
    }
    // Add information about hotdesking
    if (hotdeskEnabled) {
      // The hotdesking notice takes the next free row: row 2 if no filter is set, otherwise the
      // row right after the last filter line.
      lt.putS(row, 1, oDec.k("prl_disabled_hotdesking"));
      row++;
    }

    T = new SmartTable(THIS_DO + SESSIONS_PAGE_HEADER, lt);
    T.setDecoder(oDec);

    T.addColumn(" ", 0, "100", new DangerouslySetHTMLDecor());
    T.addColumn(" ", 1, "200", new DangerouslySetHTMLDecor());


    return T;
  }

  /**
   * Creates the table that shows the aggregated sessions per agent
   * @return
   */
  private SmartTable getAggregatedSessions() {
    T = new SmartTable(THIS_DO + SESSIONS_AGGREGATED, ltAggregatedSessions);
    T.setDecoder(oDec);

    // Columns are added in display order, each pointing at a data column of ltAggregatedSessions
    // by index (0, 1, 7, 2, 8, 9, 12); reordering these calls changes the layout, not which data
    // is read.
    T.addSortableColumn(oDec.k("prl_agent_name"), 0, "250",
            new agentiDecor(oC.getLt("DATI_agenti")).withLink(),"T");

    T.addColumn(oDec.k("prl_session_number"), 1, "100",
            new DangerouslySetHTMLDecor());

    T.addColumn(oDec.k("prl_session_npauses"), 7, "100",
            new DangerouslySetHTMLDecor());

    T.addColumn(oDec.k("prl_total_duration"), 2, "100",
            new secondDecor());

    T.addColumn(oDec.k("prl_net_billable"), 8, "100",
            new secondDecor());

    T.addColumn(oDec.k("prl_net_payable"), 9, "100",
            new secondDecor());

    T.addColumn(" ", 12, "50",
            new payRollNotesFlag(0));

    return T;
  }

  /**
   * Lists all available session details
   * @return
   */
  private SmartTable getRawSessionDetails() {
    // Period boundaries as timestamps
    int st = FA.getTstsDataMysql(oC.getS("PAYROLL_dtInizio"));
    // st and en are the period bounds converted from the start and end date strings. They feed the
    // start and end timestamp decorators, flagged true for start and false for end, and the edit
    // decorator below.
    int en = FA.getTstsDataMysql(oC.getS("PAYROLL_dtFine"));

    //
    // Create the SmartTable
    //
    T = new SmartTable(THIS_DO + SESSIONS_DETAIL_RAW, ltRawSessionDetails);

    T.setCustomRowDecorator(new payrollSessionDetailDecor(11));
    T.setDecoder(oDec);

    T.addColumn(oDec.k("prl_agent_name"), 0, "250",
            new agentiDecor(oC.getLt("DATI_agenti")));

    // Data column 10 feeds two display columns, first through pausePayableBillableDecor and then
    // through pauseCodeNameDecor, and both resolve it against DATI_pause_codes.
    T.addColumn(" ", 10, "50",
            new pausePayableBillableDecor(oC.getLt("DATI_pause_codes"),
            3,
            2));

    T.addColumn(oDec.k("prl_pause_code"), 10, "100",
            new pauseCodeNameDecor(oC.getLt("DATI_pause_codes")));



    T.addColumn(oDec.k("prl_session_duration"), 9, "80",
            new secondDecor().markZeroValuesWith(" "));

    T.addColumn(oDec.k("prl_session_start"), 3, "90",
            new payRollTimestampDecor(st, true));

    T.addColumn(oDec.k("prl_session_end"), 4, "90",
            new payRollTimestampDecor(en, false));

    //
    // The editSessionDecor column allows editing the session,
    // but if hotdesking is enabled it is not shown
    //
    if (userCanEditSession && !hotdeskEnabled) {
      // editSessionDecor gets the same period bounds and the same start and end data columns, 3
      // and 4, that the timestamp columns above display.
      T.addColumn(" ", 1, "50",
              new editSessionDecor(
              11,
              st,
              en,
              3,
              4,
              13));
    }

    return T;
  }

  /**
   * Get the header with info about the session edit page
   */
  private SmartTable getSessionEditPageHeader() {
    // This is the agent code that filterSessionDetails stores on the context when an agent's
    // details are opened.
    String agentCode = oC.getS("PAYROLL_AgentDetail");
    LTable ltAgents = oC.getLt("DATI_agenti");
    String groupName = FA.retrieveAgentGroupName(ltAgents, agentCode);
    String agentName = FA.decodificaAgente(agentCode, ltAgents);
    String loc = FA.decodificaDaLTable(agentCode, ltAgents, 0, 3, true);

    LTable lt = new LTable();

    lt.putS(0, 0, oDec.k("prl_header_agentname"));
    // Every value is escaped because both columns use DangerouslySetHTMLDecor; a null returned by
    // a lookup becomes an empty cell through escapeHtml.
    lt.putS(0, 1, escapeHtml(agentName));

    lt.putS(1, 0, oDec.k("prl_header_agentcode"));
    lt.putS(1, 1, escapeHtml(agentCode));

    lt.putS(2, 0, oDec.k("prl_header_agentgroup"));
    lt.putS(2, 1, escapeHtml(groupName));

    lt.putS(3, 0, oDec.k("prl_header_agentlocation"));
    lt.putS(3, 1, escapeHtml(loc));

    T = new SmartTable(THIS_DO + SESSIONEDIT_PAGE_HEADER, lt);
    T.setDecoder(oDec);

    T.addColumn(" ", 0, "100", new DangerouslySetHTMLDecor());
    T.addColumn(" ", 1, "200", new DangerouslySetHTMLDecor());

    return T;
  }

  /**
   * Encodes plain text so that it is shown literally in HTML.
   */
  private static String escapeHtml(String s) {
    // A null input yields an empty string rather than an exception. Each of the five characters <
    // > & " ' is replaced by its entity, and every other character is copied as is. For example,
    // Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
    if (s == null) {
      return "";
    }
    // The input length is only a starting capacity; replacements can only lengthen the output, so
    // the builder grows as needed.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        // Every '&' in the input becomes &amp;, so text that is already escaped gets escaped a
        // second time.
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Create a grid to handle session editing
   * @return
   */
  private GridSmartTable getSessionEditDetail() {
    GridSmartTable gst = new GridSmartTable(THIS_DO + SESSIONEDIT_DETAIL,
            "PAYROLL_EDT_MvI",
            "PAYROLL_EDT_ItemToMoveInfo", oC, oDec);
    //
    // Add a few attributes and columns
    gst.addColumn(" ", 0, "200");
    // Each decorator is built with gst itself, so the grid must exist before its columns are
    // added; column 0 has no decorator, and column 4 is a text box instead of a timestamp.
    gst.addColumn(oDec.k("prl_actual"), 1, "100",
            new HourTimeStampGridSmartTableDecor(gst));
    gst.addColumn(oDec.k("prl_minimum"), 2, "100",
            new HourTimeStampGridSmartTableDecor(gst));
    gst.addColumn(oDec.k("prl_maximum"), 3, "100",
            new HourTimeStampGridSmartTableDecor(gst));
    gst.addColumn(oDec.k("prl_change"), 4, "100",
            new TextBoxGridSmartTableDecor(gst));

    return gst;
  }
}
