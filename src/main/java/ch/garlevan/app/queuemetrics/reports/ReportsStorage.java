/*
 * Reads and writes a three-level tree of reports, pages and data block views, all stored as rows
 * of the qm_reports table, told apart by item_type "rep", "scr" and "ite" and linked through the
 * parent column. Loading goes from report rows to pages whose parent is among the report ids, then
 * to items whose parent is among the page ids, and drops rows at each level that the current
 * user's keys do not allow. Writes go through commitRow with an optimistic-lock token, and deletes
 * go from report to pages to items. Every write and delete resets the shared SqlCache, because all
 * loads read through it. The connection, user, properties, context and decoder that every method
 * uses are filled in only by build.
 */
package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.SSARAgent;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportsStorage {
    
    private static final Logger logger = LoggerFactory.getLogger(ReportsStorage.class);
            
    /**
     * These are set only by build; the methods use them without null checks, so an instance made
     * with the bare constructor fails on first use.
     */
    Connection conn=null;
    LUser currentUser=null;
    LProperties props=null;
    LContext oC=null;
    LDecoder oDec=null;
    
    /**
     * Copies the references without validating them. A context missing DATI_agenti is only logged,
     * because ltt2Reports later reads agent descriptions from that table.
     */
    public static ReportsStorage build(Connection conn, LUser currentUser, LProperties props, LContext oC, LDecoder oDec) {
        ReportsStorage rs = new ReportsStorage();
        rs.conn=conn;
        rs.currentUser=currentUser;
        rs.props=props;
        rs.oC=oC;
        rs.oDec=oDec;
        
        // Check some vital context items
        for (String s : Str.iListOf("DATI_agenti")) {
            if (!oC.defined(s)) {
                logger.error("The context passed to create a ReportStorage does not contain '" + s +"' - expect malfunctions");
            }
        }
        
        return rs;
    }
    
    /**
     * Load all reports for the current user, with all elements for each report also
     */
    public ManyReports fetchCompleteReportsForThisUser() throws TechException {
        // Loads only the reports the user may see (see loadAllReportsForThisUser), then their
        // pages and items.
        List<Report> list = loadAllReportsForThisUser();
        return loadScreensAndItemsFor(list);
    }
    
    /**
     * Load a particular report complete with all the elements
     */
    public ManyReports fetchCompleteReportById(int id) throws TechException {
        // Unlike fetchCompleteReportsForThisUser, the report itself is not filtered by visibility;
        // only its pages and items are filtered by key.
        List<Report> list = loadReportById(id);
        return loadScreensAndItemsFor(list);
    }
    
    /**
     * Load a particular report, only the named DBV
     */
    public ManyReports fetchSingularDataBlockViewById(int reportId, int dbvId) throws TechException {
        // Loads the whole report tree first and then narrows it. The reports list is returned
        // unchanged.
        List<Report> list = loadReportById(reportId);
        
        ManyReports mr = loadScreensAndItemsFor(list);

        // Now remove the extra items
        mr.dataBlockViews = mr.dataBlockViews.stream().filter(s -> U.cint(s.getDataBlockViewId())==dbvId).collect(Collectors.toList());
        // The view can be missing either because the id does not exist or because the user's keys
        // hid the view or its page. In both cases an empty container is returned rather than a
        // partial one.
        if (mr.dataBlockViews.size()!=1) {
            logger.error("Could not find DataBlockView with ID: " + dbvId);
            return new ManyReports();
        } else {
            String tmpKey = mr.dataBlockViews.get(0).getPageId();
            // Only the page holding the surviving view is kept, so the result is one report, one
            // page and one view.
            mr.pages = mr.pages.stream().filter(s -> s.getPageId().equals(tmpKey)).collect(Collectors.toList());            
        }
        
        return mr;
    }
    
    /**
     * Base method that loads all elements for a given given collection of reports.
     */
    private ManyReports loadScreensAndItemsFor(List<Report> list) throws TechException {
        // The order is required, because items are looked up by page ids. A page hidden by key
        // never contributes its id, so its items are never fetched.
        List<Page> pages = loadAllPagesFor(list);
        List<DataBlockView> items = loadAllItems(pages);
        
        ManyReports allReports = new ManyReports();
        allReports.reports = list;
        allReports.pages = pages;
        allReports.dataBlockViews = items;
        return allReports;
    }
    
    /** 
     * Load all reports for the current user
     */
    public List<Report> loadAllReportsForThisUser() throws  TechException {
        
        // This gate runs before any query. A user with neither the QUEUE_AN key nor self-service
        // reporting gets an empty list.
        if (!currentUser.hasKey("QUEUE_AN") && !FA.isSelfServiceReportingEnabled(currentUser, oC)) {
            logger.warn("No reports displayed as user does not hold key QUEUE_AN");
            return Collections.emptyList();
        }
        
        // Top-level reports are the "rep" rows whose parent is "0".
        LTitledTable ltt = fetchLttByParent("rep",Str.listOf("0"));
        List<Report> repList = new ArrayList<>();
        
        // First, extract all the records with the need items
        for (LRow row : ltt.rows()) {
            Report r = ltt2Reports(row);
            
            // Apply specifc visibility rules
            boolean canSeeViaKey = currentUser.hasKey(r.getVisibilityKey());
            boolean createdBy = U.cint(r.getCreatedBy()) == currentUser.getNumericUserId();
            boolean isPublic = r.isPublic();
            boolean selfServiceEnabled = FA.isSelfServiceReportingEnabled(currentUser, oC);
            // Index 5 is report_to in the column order of fetchLtt's SELECT, so that order must
            // not change.
            boolean validForSSAR = FA.isValidForSSARReporting(row.getS(5), currentUser);
            boolean selfService = selfServiceEnabled && validForSSAR;
            
            // The creator always sees their own report. Anyone else needs the visibility key plus
            // either a public report or a self-service match. For example, a user holding the key
            // for a non-public report, where self-service is off, does not see it.
            if (canSeeViaKey || createdBy) {
                if (isPublic || selfService || createdBy) {
                    repList.add(r);
                }
            }
        }
        
        return repList;
    }
   
    /**
     * Load a particular report
     */
    public List<Report> loadReportById(int id) throws  TechException {
        // No visibility or key check is applied here.
        LTitledTable ltt = fetchLttById("rep", id);
        List<Report> repList = new ArrayList<>();
        // First, extract all the records with the need items
        for (LRow row : ltt.rows()) {
            Report r = ltt2Reports(row);
            repList.add(r);
        }
        return repList;
    }
    
    /** 
     * Convert a row to a report object
     */
    public Report ltt2Reports(LRow row) {
        Report r = new Report();
        r.setReportId(row.getS("item_id"));
        r.setVisibilityKey(row.getS("visibility_key"));
        r.setEditingKey(row.getS("editing_key"));
        r.setTitle(row.getS("title"));
        r.setSubtitle(row.getS("subtitle"));
        // This rebuilds the Query from the stored parameters string; commit writes that string
        // back with Query.buildParametersFromQuery.
        r.setQuery(Query.buildQueryFromParameters(row.getS("parameters"), props));
        LTable lt = oC.getLt("DATI_agenti");
        // Add all the agent
        String[] agents = row.getS("report_to").split("\\|");
        List<SSARAgent> l = new ArrayList<>();
        Arrays.stream(agents).distinct().forEach(
                loopRow -> {
                if (loopRow.length()>0) {
                    SSARAgent a = new SSARAgent();
                    a.setNome_agente(loopRow);
                    // The description comes from the DATI_agenti context table through FA.decLt
                    // with columns 0 and 1.
                    a.setDescr_agente(FA.decLt(lt, loopRow, 0, 1));
                    l.add(a);
                }
            }
        );
        // This replaces any agent list that buildQueryFromParameters placed in the settings.
        r.getQuery().getSettings().setSsarAgents(l);
        // Only the value 1 marks a report public; any other value, including 0, is private.
        r.setPublic(row.getI("visible_in_all")==1);
        r.setCreatedBy(row.getS("sys_user_creazione"));
        r.setLastUpdated(row.getS("sys_dt_modifica"));
        r.setOptilock(row.getS("sys_optilock"));

        return r;
    }
            
    /** 
     * Load all pages for a list of reports
     */
    public List<Page> loadAllPagesFor(List<Report> reportList) throws  TechException {
        
        // Fetches the "scr" rows whose parent is any of the given report ids.
        LTitledTable ltt = fetchLttByParent("scr",reportList.stream().map(r -> r.getReportId()).collect(Collectors.toList()));
        List<Page> pageList = new ArrayList<>();
        
        // First, extract all the records with the need items
        for (LRow row : ltt.rows()) {
            Page p = new Page();
            p.setPageId(row.getS("item_id"));
            p.setReportId(row.getS("parent"));
            p.setParameters(row.getS("parameters"));
            p.setVisibilityKey(row.getS("visibility_key"));
            p.setTitle(row.getS("title"));
            p.setCreatedBy(row.getS("sys_user_creazione"));
            p.setLastUpdated(row.getS("sys_dt_modifica"));
            p.setOptilock(row.getS("sys_optilock"));
            p.setShortTitle(row.getS("name_short"));
            p.setSortOrder(row.getI("sort_order"));
            
            // Apply specifc visibility rules
            boolean canSeeViaKey = currentUser.hasKey(p.getVisibilityKey());
            // A hidden page is dropped here, and because loadScreensAndItemsFor loads items by
            // page id, its items vanish with it.
            if (canSeeViaKey) {
                pageList.add(p);
            }
        }
        
        // If we have a sort order, use it. Then assign the index
        Collections.sort(pageList);
        int i=0;
        for (Page p : pageList) {
            p.setIndex(i);
            i++;
        }
        
        return pageList;
    }
     
      
    /** 
     * Load all items that appear in a particular page
     */
    public List<DataBlockView> loadAllItems(List<Page> pageList) throws  TechException {
        
        LTitledTable ltt = fetchLttByParent("ite", pageList.stream().map(r -> r.getPageId()).collect(Collectors.toList()));
        List<DataBlockView> iList = new ArrayList<>();
        
        // First, extract all the records with the need items
        for (LRow row : ltt.rows()) {
            DataBlockView i = new DataBlockView();
            i.setDataBlockViewId(row.getS("item_id"));
            i.setPageId(row.getS("parent"));
            i.setTitle(row.getS("title"));
            i.setSubtitle(row.getS("subtitle"));
            i.setParameters(row.getS("parameters"));

            // dataobject is expected to be "DataObject.Method", as written by
            // commit(DataBlockView). A value with no dot gets an empty method, so a commit
            // writes it back as "name.".
            String[] dataOggetto = row.getS("dataobject").split("\\.");
            if(dataOggetto != null && dataOggetto.length>0) {
                if(dataOggetto[0] != null) {
                    i.setDoName(dataOggetto[0]);
                }
                i.setDispatchName(dataOggetto.length>1 ? dataOggetto[1] : "");
                // This is looked up once per item row, and each lookup scans the full report list.
                i.setShortCode(getShortCode(dataOggetto[0], dataOggetto.length>1 ? dataOggetto[1] : ""));
            }

            i.setVisibilityKey(row.getS("visibility_key"));
            i.setSortOrder(row.getI("sort_order"));
            i.setParameters(row.getS("parameters"));
            i.setCreatedBy(row.getS("sys_user_creazione"));
            i.setLastUpdated(row.getS("sys_dt_modifica"));            
            i.setOptilock(row.getS("sys_optilock"));
            
            // Both recipes are built from the partly filled view, so they must come after its ids,
            // names and parameters are set.
            ReactGraphRecipe rgr = ReactGraphRecipe.buildFromDataBlockView(i,conn,currentUser);
            i.setReactGraphRecipe(rgr);
            GroupingRecipe gr = GroupingRecipe.buildFromDataBlockView(i,conn,currentUser);
            i.setGroupingRecipe(gr);
            
            // Each loaded view starts with no sort column and ascending order.
            i.setSortBy("");
            i.setAsc(true);
            
            // Apply specifc visibility rules
            boolean canSeeViaKey = currentUser.hasKey(i.getVisibilityKey());
            if (canSeeViaKey) {
                iList.add(i);
            }
        }
        
        return iList;
    }
    
    /**
     * Get shortcode from DataObject e DispatchMethod
     */
    private String getShortCode(String dataObject, String dispatchMethod) {
        // Takes the first entry of ReportList whose data object and method both equal the given
        // pair; if none matches, it returns the fixed code "??00".
        Optional<QmReport> optQR = ReportList.getAllReportsAsStream(conn, currentUser).distinct().filter(e -> e.getStDataObject().equals(dataObject) && e.getStMethod().equals(dispatchMethod)).findFirst();
        if (optQR.isPresent()) {
            return optQR.get().getShortCode();
        } else {
            return "??00";
        }
    }

    /**
     * Get the GroupingRecipe from DataObject e DispatchMethod
     */
    public GroupingRecipe getGroupingRecipe(String dataObject, String dispatchMethod) {
        // Uses the same matching as getShortCode, but returns the grouping recipe of the match, or
        // null when nothing matches.
        Optional<QmReport> optQR = ReportList.getAllReportsAsStream(conn, currentUser).distinct().filter(e -> e.getStDataObject().equals(dataObject) && e.getStMethod().equals(dispatchMethod)).findFirst();
        if (optQR.isPresent()) {
            return optQR.get().getGroupingRecipe();
        } else {
            return null;
        }
    }
    
    /** 
     * Write to the database
     */    
    public String commit(Report r) throws UserException, OptiLockException, TechException {
        String paramString = Query.buildParametersFromQuery(r.getQuery(), props);
        String reportTo = "";
        if(r != null && r.getQuery() != null && r.getQuery().getSettings() != null && r.getQuery().getSettings().ssarAgents != null) {
            // Joins agent names with "|", the form that ltt2Reports splits apart when loading.
            reportTo = String.join("|", r.getQuery().getSettings().ssarAgents.stream().map(x -> x.getNome_agente()).collect(Collectors.toList()));            
        }
        int reportId = U.cint(r.getReportId());
        String reportTitle = r.getTitle();
        boolean isNewReport = reportId==0;
        // The title check runs for a new report (id 0) or when the stored title differs. For
        // example, renaming report 5 from "A" to "B" while another top-level "B" exists throws the
        // decoded UserException, whereas saving report 5 again as "A" skips the check.
        if (!isNewReport) { isNewReport = !getPreviousReportTitle(reportId).equals(reportTitle); }
        if (isNewReport && checkIfReportAlreadyExists(reportTitle)) {
            throw new UserException(oDec.k("reports_save_report_title_exception"));
        }
        // The result of commitRow is returned as the report's id string. Report rows always have
        // parent 0, no short name and no dataobject.
        return commitRow(
            reportId,0,"rep",
            r.getVisibilityKey(), r.getEditingKey(),
            reportTo, "",
            reportTitle, r.getSubtitle(),
            "",paramString,
            0,r.isPublic()?1:0,
            r.getOptilock()
        );
    }
    
    /** 
     * Write a page to the database
     */
    public String commit(Page p) throws UserException, OptiLockException, TechException {
        // A deleted page is removed together with its items and yields "". In conditionalCommit
        // that empty id makes the page's views be dropped instead of saved.
        if (p.isDeleted()) {
            delete(p);
            return "";
        } else {
            return commitRow(
                U.cint(p.getPageId()),U.cint(p.getReportId()), "scr",
                p.getVisibilityKey(), "",
                "",p.getShortTitle(),
                p.getTitle(),"",
                "","",
                p.getSortOrder(),0,
                p.getOptilock()
            );
        }
    }
    
    /** 
     * Write a dbv to the database
     */
    public String commit(DataBlockView i) throws UserException, OptiLockException, TechException {
        if (i.isDeleted()) {
            delete(i);
            return "";
        } else {
            // dataobject is written as doName + "." + dispatchName, the form that loadAllItems
            // splits apart.
            return commitRow(
                U.cint(i.getDataBlockViewId()),U.cint(i.getPageId()), "ite",
                i.getVisibilityKey(), "",
                "","",
                i.getTitle(),i.getSubtitle(),
                i.getDoName()+"."+i.getDispatchName(),i.getParameters(),
                i.getSortOrder(),0,
                i.getOptilock()
            );
        }     
    }
    
    /** 
     * Write a generic row to the db
     */    
    private String commitRow(
            int itemId, int parent, String itemType,
            String visibilityKey, String editingKey,
            String reportTo, String nameShort, 
            String title, String subtitle,
            String dataObject,String params,
            int sortOrder, int visibleInAll,
            String optiLock
        ) throws OptiLockException, TechException
    {
        // The row is keyed on item_id, and the optimistic-lock token from the loaded object goes
        // to commitWithOptilock. The int result becomes the returned string, which
        // conditionalCommit uses as the row's new id.
        int res =  new SqlHelper()
            .setTable("qm_reports")
            .addKey("item_id", itemId)
            .addField("parent", parent)
            .addField("item_type",itemType)
            .addField("visibility_key",visibilityKey)
            .addField("editing_key",editingKey)
            .addField("report_to",reportTo)
            .addField("name_short", nameShort)
            .addField("title", title)
            .addField("subtitle",subtitle)
            .addField("dataobject",dataObject)
            .addField("parameters",params)
            .addField("sort_order",sortOrder)
            .addField("visible_in_all",visibleInAll)
            .withSysFields(currentUser)         
            .commitWithOptilock(conn, optiLock);
        // fetchLtt reads through SqlCache, so without this reset a load after the write could
        // return the old rows.
        SqlCache.getInstance().reset();
        return "" + res;
    }

    /** 
     * delete a DBV
     */    
    public void delete(DataBlockView i) throws TechException {
        // Removes the single item row.
        delete("ite",i.getDataBlockViewId());
    }

     /** 
      * Delete a page
      */
    public void delete(Page p) throws TechException {
        // loadAllItems takes a list, so the single page is wrapped in one. Children are deleted
        // before the parent.
        List<Page> l = new ArrayList<>();
        l.add(p);
        // First, delete all items
        for (DataBlockView i : loadAllItems(l)) {
            delete(i);
        }
        // Then the the page
        delete("scr",p.getPageId());
    }
    
     /** 
      * Delete a report
      */
    public void delete(Report r) throws TechException {
        // Deleting each page also deletes that page's items, so all three levels go before the
        // report row itself.
        List<Report> lr = new ArrayList<>();
        lr.add(r);
        // First, delete all pages and subsequent items
        for (Page p : loadAllPagesFor(lr)) {
            delete(p);
        }
        // Then, delete the report
        delete("rep",r.getReportId());
    }
    
     /** 
      * Reliable delete helper
      */
    private void delete(String type, String id) throws TechException {
        // The item_type condition means a row with the same id but another type is left untouched.
        // The cache reset keeps later loads current.
        SQL.execSql(conn, "DELETE from qm_reports WHERE item_id = "+ SQL.qq(id) +"  AND item_type = " + SQL.qq(type));
        SqlCache.getInstance().reset();
    }
    
    /** 
     * Save into the database a full copy of this object, regardless
     * @param src    The source ManyReports object to be saved
     */
     public ManyReports duplicateFullReport(ManyReports src) throws TechException, OptiLockException, UserException {
         // Every id is treated as new, so each element is committed with id 0 and receives the id
         // returned by commit.
         return conditionalCommit(src, s -> true);
     }
     
     /** 
      * Save the whole ManyReports intelligently
      * @param src    The source ManyReports object to be saved, with some parts possibly new
      */
     public ManyReports intelligentCommit(ManyReports src) throws TechException, OptiLockException, UserException {
         // Only elements whose id is 0 or below by U.cint are treated as new; the others are
         // committed under their own ids.
         return conditionalCommit(src, s -> U.cint(s) <= 0);
     }         
    
     /** 
      * Save the report based on a condition that can be checked by applying a function
      * @param src          The source ManyReports object to be saved, with some parts possibly new
      * @param isForceNew   The function to use to indicate that a particular Id should be treated as NEW
      */
    public ManyReports conditionalCommit(ManyReports src, Function<String,Boolean> isForceNew) throws TechException, OptiLockException, UserException {
        // One map, keyed by the old id string, serves all three levels. Each parent lookup works
        // only because the parents are saved before their children.
        Map<String,String> old2new = new HashMap<>();
        List<String> kill = new ArrayList<>();
        
        // Save all reports, with a map old key -> new key
        for (Report rep : src.reports) {
            String oldKey = rep.getReportId();
            if (isForceNew.apply(oldKey)) {
                rep.setReportId("0");
            }
            String newKey = commit(rep);
            if (oldKey!=null && newKey!=null) {
                old2new.put(oldKey, newKey);
            }
            rep.setReportId(newKey);
        }
        
        // Save all pages to the db
        for (Page pg : src.pages) {
            String oldKey = pg.getPageId();
            if (isForceNew.apply(oldKey)) {
                pg.setPageId("0");
            }
            // Points the page at its report's saved id. For example, with old2new {"12" → "40"}, a
            // page whose report id is "12" is saved under report 40; a report absent from src maps
            // to null.
            pg.setReportId(old2new.get(pg.getReportId()));
            String newKey = commit(pg);
            if (oldKey!=null && newKey!=null) {
                old2new.put(oldKey, newKey);
            }
            pg.setPageId(newKey);
        }
        
        // Save all dataBlockViews to the db
        for (DataBlockView i : src.dataBlockViews) {
            String oldKey = i.getDataBlockViewId();
            if (isForceNew.apply(oldKey)) {
                i.setDataBlockViewId("0");
                // Keeps the pre-copy id on the view, since its own id is about to change.
                i.setOldDataBlockViewId(oldKey);
            }
            // A view whose page was not saved in this call is skipped. It is not committed and
            // is removed from the returned list.
            String savePageId = old2new.get(i.getPageId());
            if (savePageId!=null && savePageId.length()>0){
                i.setPageId(savePageId);
                String newKey = commit(i);
                if (oldKey!=null && newKey!=null) {
                    old2new.put(oldKey, newKey);
                }
                // The old id is recorded, and the view takes newKey as its own id.
                i.setDataBlockViewId(newKey);
            } else {
                // For a forced-new view the id recorded here is "0". Views that were saved already
                // carry their new id, so they do not match it.
                kill.add(i.getDataBlockViewId());
            }
        }
        
        // Kill items for which we couldn't find a parent
        src.dataBlockViews.removeIf(n -> kill.contains(n.getDataBlockViewId()));
        // Replaces the default empty map, so callers can translate every old id to the id it was
        // saved under.
        src.old2newKeys = old2new;
        return src;
    }    
    
    /** 
     * Fetches the data and decodes the fields as in the method ltt2Report
     */
    private LTitledTable fetchLttByParent(String type, List<String> key) throws  TechException {
        // SQL.clauseIn builds the condition matching parent against each given key.
        return fetchLtt(type,SQL.clauseIn("parent",key));
    }
    
    private LTitledTable fetchLttById(String type, int key) throws  TechException {
        return fetchLtt(type, " item_id = " + SQL.qq(key));
    }
    
    private LTitledTable fetchLtt(String type, String condition) throws TechException {
    
        // Column positions are relied on elsewhere (report_to at index 5), and rows come back
        // ordered by title.
        String lbl_query = "SELECT "
            + " `item_id`, "
            + "  `parent`, "
            + "  `item_type`, "
            + "  `visibility_key`, "
            + "  `editing_key`, "
            + "  `report_to`, "
            + "  `name_short`, "
            + "  `title`, "
            + "  `subtitle`, "
            + "  `dataobject`, "
            + "  `parameters`, "
            + "  `sort_order`, "
            + "  `visible_in_all`, "
            + "  `sys_dt_creazione`, "
            + "  `sys_user_creazione`, "
            + "  `sys_dt_modifica`, "
            + "  `sys_user_modifica`, "
            + "  `sys_optilock` "
            + " FROM qm_reports "
            + " WHERE item_type= " + SQL.qq(type)
            + "   AND " + condition
            + " ORDER by title ASC";

        // The result is cached; every write and delete in this class resets the cache.
        return SqlCache.selectLtt_2m(conn, lbl_query);
    }

    /**
     * Counts top-level rows (parent '0') of every user with exactly the trimmed title.
     */
    public boolean checkIfReportAlreadyExists(String reportTitle) throws TechException {
        String sqlQuery = "SELECT count(*) "
                        + "   FROM qm_reports "
                        + "   WHERE title = '" + SQL.quoteString(Str.s(reportTitle).trim()) + "' "
                        + "    AND parent='0' ";
        return SQL.selectInt(conn, sqlQuery) > 0;		
    }
	
    /**
     * Counts titles of the form trimmed name + "(" … ")". For example, "Sales" matches "Sales(1)"
     * and "Sales(copy)" but not "Sales (2)" or "Sales".
     */
    public int countNumberOfDuplicatedTitle(String reportTitle) throws TechException {
        String sqlQuery = "SELECT count(*) "
                        + "   FROM qm_reports "
                        + "   WHERE title LIKE '" + SQL.quoteString(Str.s(reportTitle).trim()+"(%)") + "' "
                        + "    AND parent='0' ";
            return SQL.selectInt(conn, sqlQuery);
    }

    private String getPreviousReportTitle(int currentReportId) throws TechException {
        String sqlQuery = "SELECT title "
                        + "   FROM qm_reports "
                        + "   WHERE item_id = '" + currentReportId +"' "
                        + "    AND parent='0' ";
        LTable lt = SQL.selectLt(conn, sqlQuery);
        // The title is read from the first column of the first row.
        return lt.getS(0, 0);					
    }   
    
    // Container class
    public static class ManyReports {
        public List<Report> reports = new ArrayList<>();
        public List<Page> pages = new ArrayList<>();
        public List<DataBlockView> dataBlockViews = new ArrayList<>();
        /**
         * This default is the immutable empty map until conditionalCommit assigns its own HashMap.
         */
        public Map<String,String> old2newKeys = Collections.EMPTY_MAP;
    }
    
}
