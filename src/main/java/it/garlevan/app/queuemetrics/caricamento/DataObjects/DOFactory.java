package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.payroll.agentSessionsDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Maps data object names to instances and runs their methods, resolving "DRI.{id}" names through
 * qm_reports items.
 */
public class DOFactory {

    // -----------------------------------------------------------------------------------------------------------------
    public static final String DO_AS_REPORT_ITEM = "DRI";

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Builds a simple Data Object
     * @param doName
     * @return
     * @throws TechException
     */
    public static BasicDO buildDO(String doName) throws TechException {
        BasicDO bdo = null;

        // Names are matched without regard to case; names not listed end in the exception below.
        if (doName.equalsIgnoreCase("OkDO"))
            bdo = new CallOkDO();
        if (doName.equalsIgnoreCase("KoDO"))
            bdo = new CallKoDO();
        if (doName.equalsIgnoreCase("DistrDO"))
            bdo = new CallAcdDistribDO();
        if (doName.equalsIgnoreCase("DetailsDO"))
            bdo = new DetailsDO();
        if (doName.equalsIgnoreCase("AgentsDO"))
            bdo = new AgentsDO();
        if (doName.equalsIgnoreCase("AreaAnDO"))
            bdo = new AreaAnDO();
        if (doName.equalsIgnoreCase("RealTimeDO"))
            bdo = new RealtimeDO();
        if (doName.equalsIgnoreCase("CallDistrDO"))
            bdo = new CallDistributionDO();
        if (doName.equalsIgnoreCase("OutcomesDO"))
            bdo = new OutcomesDO();
        if (doName.equalsIgnoreCase("QualAssDO"))
            bdo = new QualityAssessmentDO();
        if (doName.equalsIgnoreCase("QualAssFormDO"))
            bdo = new QAFormDO();
        if (doName.equalsIgnoreCase("PayRollAGSessDO"))
            bdo = new agentSessionsDO();
        if (doName.equalsIgnoreCase("QAGradingDO"))
            bdo = new QAGradingDO();
        if (doName.equalsIgnoreCase("IvrDO"))
            bdo = new IvrDO();
        if (doName.equalsIgnoreCase("ExtSourceDO"))
            bdo = new ExtSourceDO();
        if (doName.equalsIgnoreCase("CallTagDO"))
            bdo = new CallTagDO();
        if (doName.equalsIgnoreCase("FcrDO"))
            bdo = new FcrDO();
        if (doName.equalsIgnoreCase("UserSessionDO"))
            bdo = new UserSessionDO();
        if (doName.equalsIgnoreCase("GroupingsDO"))
            bdo = new GroupingsDO();
        if (doName.equalsIgnoreCase(CustomBlkDO.THIS_DO))
            bdo = new CustomBlkDO();
        if (doName.equalsIgnoreCase("CaseDO"))
            bdo = new CaseDO();
        if (doName.equalsIgnoreCase("TeamsDO"))
            bdo = new TeamsDO();
        if (doName.equalsIgnoreCase("EphemeralDO"))
            bdo = new EphemeralDO();

        if (bdo == null)
            throw new TechException("Unknown DO: '" + doName + "'");

        return bdo;
    }

    /* --------------------------------------------------------------------------------------------------------- */

    /**
     * @param conn          Connection to queuemetrics
     * @param oC            LContext
     * @param oDec          LDecoder
     * @param oU            LUser
     * @param lProps        LProperties
     * @param stWebHere     String
     * @param dispatchName  DoName.DoMethod
     * @return              The SmartTable generated dispatching the methods of DO specified in 'dispatchName' argument
     * @throws TechException
     */
    public static SmartTable autodispatch(Connection conn, LContext oC, LDecoder oDec, LUser oU, LProperties lProps, String stWebHere, String dispatchName) throws TechException {
        DOasReportItem doAsReportItem = buildDoAsReportItem(conn, oU, dispatchName);
        BasicDO bdo = buildDO(doAsReportItem.doName);
        SearchQuery oQ = SearchQuery.build(oC);
        bdo.init(oC, oDec, oU, lProps, stWebHere, oQ, conn);

        return bdo.dispatch(doAsReportItem.doMethod, doAsReportItem.parms);
    }

    /**
     * @param conn          Connection to queuemetrics
     * @param oC            LContext
     * @param oDec          LDecoder
     * @param oU            LUser
     * @param lProps        LProperties
     * @param stWebHere     String
     * @param dispatchName  DoName.DoMethod
     * @param extraParams   Parameters merged over the item's own parameters before dispatching
     * @return              The SmartTable generated dispatching the methods of DO specified in 'dispatchName' argument
     * @throws TechException
     */
    public static SmartTable autodispatchWithExtraParams(Connection conn, LContext oC, LDecoder oDec, LUser oU, LProperties lProps, String stWebHere, String dispatchName, BlockParms extraParams) throws TechException {
        DOasReportItem doAsReportItem = buildDoAsReportItem(conn, oU, dispatchName);

        BasicDO bdo = buildDO(doAsReportItem.doName);
        SearchQuery oQ = SearchQuery.build(oC);
        bdo.init(oC, oDec, oU, lProps, stWebHere, oQ, conn);

        BlockParms parms = BlockParms.build(doAsReportItem.parms);
        // extraParams is merged after the item's own parameters, so the caller's values, such as
        // the custom block depth, carry into the dispatch.
        parms.merge(extraParams);

        return bdo.dispatch(doAsReportItem.doMethod, parms.toString());
    }

    // only DRI.{item_id} at this time.
    private static DOasReportItem buildDoAsReportItem(Connection conn, LUser oU, String dispatchName) throws TechException {
        DOasReportItem doAsReportItem = DOasReportItem.build(dispatchName);
        if (doAsReportItem.doName.equalsIgnoreCase(DO_AS_REPORT_ITEM)) {
            // A non-numeric id gives what U.cint returns; a 0 is rejected by fetchItemRow.
            doAsReportItem = loadDoFromReport(conn, oU, U.cint(doAsReportItem.doMethod));
        }
        return doAsReportItem;
    }

    public static class DOasReportItem {
        String doName       = "";
        String doMethod     = "";
        String parms        = "";

        public static DOasReportItem build(String dispatchName) throws TechException {
            DOasReportItem doas = new DOasReportItem();
            // Only the first two dot-separated parts are used, so "A.b.c" dispatches method b of
            // A.
            ArrayList<String> dn = U.split(dispatchName, ".");
            if (dn.size() > 1) {
                doas.doName    = dn.get(0);
                doas.doMethod  = dn.get(1);
            }
            else {
                throw new TechException(Str.str("Datablock '", dispatchName, "' does not have a correct name like {DO name}.{DO method}"));
            }
            return doas;
        }

        @Override
        public String toString() {
            return "DOasReportItem{" +
                    "doName='" + doName + '\'' +
                    ", doMethod='" + doMethod + '\'' +
                    ", parms='" + parms + '\'' +
                    '}';
        }
    }

    /**
     * Retrieves DO related information stored in qm_reports
     *
     * @param conn Database connection
     * @param oU Current logged in user
     * @param iReport ID (item_id) of report item
     * @return the data object retrieved from qm_reports
     * @throws TechException if there is a data fetch issue
     */
    public static DOasReportItem loadDoFromReport(Connection conn, LUser oU, int iReport) throws TechException {
        // The item, its parent section of type "scr" and that section's parent report of type
        // "rep" are all loaded; each throws unless the user holds its visibility key, so access
        // needs all three.
        LTitledTable ltt_item = fetchItemRow(conn, oU, "ite", iReport);

        fetchItemRow(conn, oU, "rep",
        fetchItemRow(conn, oU, "scr", ltt_item.getI(0,"parent")).getI(0,"parent"));

        String item_do = ltt_item.getS(0, "dataobject");
        String parm_list = ltt_item.getS(0, "parameters");

        DOasReportItem doAsReportItem = DOasReportItem.build(item_do);
        doAsReportItem.parms = parm_list;

        return doAsReportItem;
    }

    /**
     * Loads an item from the qm_reports table.
     *
     * @param conn          Database connection
     * @param oU            Current logged in user
     * @param item_type     Type of item to load (ite / rep / scr)
     * @param il            qm_reports id (item ID) to load
     * @return              A SQL query result with a single row
     * @throws TechException if the item is missing, of another type or not visible to the user
     */
    public static LTitledTable fetchItemRow(Connection conn, LUser oU, String item_type, int il) throws TechException {

        if (il == 0) throw new TechException("Cannot retrieve reportItem with ID = 0");

        // The id is an int, so building the SQL text from it cannot inject other text; results are
        // cached through SqlCache.
        LTitledTable ltt_item = SqlCache.selectLtt_2m(conn,
                "SELECT item_id, item_type, parent, visibility_key, dataobject, parameters " +
                "  FROM qm_reports  " +
                " WHERE item_id = " + il);

        // Zero or several rows both count as not found.
        if (ltt_item.numRows() != 1)
            throw new TechException("Could not load report item " + item_type + "/" + il + "- Not found ");

        if (!ltt_item.getS(0, "item_type").equalsIgnoreCase(item_type))
            throw new TechException("Could not load report item " + item_type + "/" + il + " - type found:" + ltt_item.getS(0, "item_type"));

        // Check for security
        if (oU.hasKey(ltt_item.getS(0, "visibility_key")))
            return ltt_item;
        else
            throw new TechException("Could not load report item " + item_type + "/" + il + " - security key ");

    }

    /**
     * Create a direct report item link (DRI) for insertion in the database
     *
     * @param kInt      Database ID of downstream report item
     * @return          The string representation of a "direct report item"
     */
    public static String mkDirectItem (int kInt) {
        // E.g. 42 gives "DRI.42", which buildDoAsReportItem resolves back to item 42.
        return DOFactory.DO_AS_REPORT_ITEM + "." + kInt;
    }

}
