/*
 * Runs a list of data-block views and returns each one's rendered table in a single JSON reply.
 * The request JSON under "parameters" is loaded into GetDataBlocksInput; processRequest then walks
 * the views in order and calls dispatchDataBlock for each one. dispatchDataBlock builds or reuses
 * a data object per doName, dispatches the named query, and renders the resulting SmartTable with
 * paging, sorting and column choices. When a view carries chart types, the same block is
 * dispatched a second time without paging and added to graphDataBlocks. A per-request map of data
 * objects is shared between the two methods, so processRequest must reset it before any dispatch.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Given an array of data blocks, runs all of them
 *
 */
public class GetDataBlocks extends JsonSvcV2_InSessionSvc<GetDataBlocks.GetDataBlocksInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetDataBlocks.class);
    /**
     * Data objects keyed by doName, rebuilt empty by each processRequest call, so blocks sharing a
     * doName within one request reuse one initialised object.
     */
    HashMap<String, BasicDO> hmCacheDO;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Returns an empty array of security keys.
        return new String[0];
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // Deserialises the request's "parameters" JSON into GetDataBlocksInput, which getInput()
        // later returns.
        doLoadFromJsonParm(httpRequest, "parameters", GetDataBlocksInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        // Must be reset before the loop: dispatchDataBlock reads and fills this map.
        hmCacheDO = new HashMap<String, BasicDO>();
        GetDataBlocksInput input = getInput();

        List<DataBlockView> dataBlockViews = input.dataBlockViews;
        String queryTag = input.queryTag;

        GetDataBlocksResponse response = new GetDataBlocksResponse();
        LTimer t = new LTimer();
        t.label("Processing request");
        // Reply order follows input order, and each block keeps its view id so the client can
        // match tables to views.
        for (DataBlockView d : dataBlockViews) {
            DataBlock dataBlock = new DataBlock();
            JsTable table = dispatchDataBlock(
                    d.getDoName(),
                    d.getDispatchName(),
                    d.getParameters(),
                    d.getPagePosition(),
                    d.getRecordsPerPage(),
                    d.getSortBy(),
                    d.isAsc()
            );
            dataBlock.setTable(table);
            dataBlock.setDataBlockViewId(d.getDataBlockViewId());
            response.dataBlocks.add(dataBlock);
            t.label("Block: " + d.asDebugIdentifier());

            // A second, unpaginated dispatch is done only for views whose recipe lists at least
            // one chart type.
            if (hasGraph(d.reactGraphRecipe)) {
                DataBlock db = new DataBlock();
                // A page size of -1 makes dispatchDataBlock render the whole table with a default
                // recipe, so the graph gets every row.
                JsTable tt = dispatchDataBlock(d.getDoName(), d.getDispatchName(), d.getParameters(), d.getPagePosition(), -1, d.getSortBy(), d.isAsc());
                db.setTable(tt);
                db.setDataBlockViewId(d.getDataBlockViewId());
                response.graphDataBlocks.add(db);
                t.label("Graph blk: " + d.asDebugIdentifier());
            }
        }

        // The timer holds one label per block and graph block, so the dump shows time spent on
        // each.
        logger.warn("Processing of data blocks terminated: \n" + t.dumpAsTable());

        response.setup(OutputReply.Status.OK, 0);
        return response;
    }

    /**
     * True only when the recipe is non-null and its chartTypes list is non-null and non-empty.
     */
    private boolean hasGraph(ReactGraphRecipe reactGraphRecipe) {
        if (reactGraphRecipe == null)
            return false;

        List<?> rgt = reactGraphRecipe.chartTypes;
        return (rgt != null && rgt.size() > 0);
    }

    /**
     * Returns a rendered table for one dispatch; a dispatch failure returns an error table, and a
     * null table or a rendering failure returns an empty JsTable.
     */
    public JsTable dispatchDataBlock(String doName, String dispatchName,
                                     String parameters,
                                     int pageSelected, int pageSize,
                                     String sortBy, boolean ascending) throws TechException {

        // The query is built on every call, but it only reaches a data object on the first init
        // for a given doName.
        SearchQuery query = SearchQuery.build(getLContext());

        BasicDO dataObject = null;

        // Each data object is initialised once with the session context and connection, then
        // served from the cache.
        if (!hmCacheDO.containsKey(doName)) {
            dataObject = DOFactory.buildDO(doName);

            dataObject.init(
                    getLContext(),
                    getDecoder(),
                    getUser(),
                    getProps(),
                    "",
                    query,
                    getConnection());
            hmCacheDO.put(doName, dataObject);
        } else
            dataObject = hmCacheDO.get(doName);

        SmartTable table = null;
        try {
            table = dataObject.dispatch(dispatchName, parameters);
        } catch (Exception e) {
            logger.error("Error dispatching {}.{} with params '{}':", doName, dispatchName, parameters, e);
            return CustomBlkDO.errorTable("Dispatch Error: " + e.getMessage(), getDecoder()).renderJsTable();
        }

        // A null table yields an empty JsTable.
        if (table == null) {
            logger.error("Invalid table when processing " + doName + "." + dispatchName);
            return new JsTable();
        }

        try {
            // -1 means "no paging": the else branch renders with a fresh recipe carrying none of
            // the page or sort values.
            if (pageSize != -1) {
                STableFilteringRecipe recipe = new STableFilteringRecipe();
                recipe.pageSelected = pageSelected;
                recipe.pageSize = pageSize;
                recipe.sortBy = sortBy;
                recipe.sortAsc = ascending;

                //special case for viewcols and viewsortby in parameters
                if (parameters.length() > 0 && (parameters.contains("VIEWCOLS") || parameters.contains("VIEWSORTBY"))) {
                    // Parameters are newline-separated KEY=VALUE lines; for example "VIEWCOLS=a,
                    // b\nVIEWSORTBY=b\nVIEWSORTDIR=desc" gives columns [a, b], sortBy "b" and
                    // sortAsc false.
                    HashMap<String, String> hmParameters = new HashMap<>();
                    String[] paramLines = parameters.split("\\r?\\n");
                    for (String paramLine : paramLines) {
                        String[] specificParam = paramLine.split("=");
                        // Lines whose split on "=" gives anything other than two parts are
                        // skipped, such as "VIEWCOLS=" (trailing empty part dropped) or a value
                        // that itself contains "=".
                        if (specificParam.length == 2) {
                            hmParameters.put(specificParam[0], specificParam[1]);
                        }
                    }

                    // "*" keeps every column, so columnIds are set only for an explicit list.
                    if (hmParameters.containsKey("VIEWCOLS") && !hmParameters.get("VIEWCOLS").equals("*")) {
                        recipe.columnIds = getColumnIdsFromParameters(hmParameters.get("VIEWCOLS"));
                    }
                    // VIEWSORTBY overrides the view's own sort; if VIEWSORTDIR is absent the order
                    // is ascending, and any value other than "asc" means descending.
                    if (hmParameters.containsKey("VIEWSORTBY")) {
                        recipe.sortBy = hmParameters.get("VIEWSORTBY");

                        if (hmParameters.containsKey("VIEWSORTDIR")) {
                            recipe.sortAsc = hmParameters.get("VIEWSORTDIR").equals("asc");
                        } else {
                            recipe.sortAsc = true;
                        }
                    }
                }

                return table.renderJsTable(recipe, true);

            } else {
                //do not paginate
                STableFilteringRecipe recipe = new STableFilteringRecipe();
                return table.renderJsTable(recipe, true);
            }

        } catch (Exception e) {
            //rendering failed: log it and return an empty table
            logger.error("problem? " + doName + "." + dispatchName, e);
        }

        // Reached only when rendering threw.
        return new JsTable();
    }

    /**
     * Removes spaces (not other whitespace) and splits on commas: " a, b ,c " becomes [a, b, c];
     * the list returned by Arrays.asList is fixed-size.
     */
    public static List<String> getColumnIdsFromParameters(String names) {
        String[] ids = names.trim().replaceAll(" ", "").split(",");
        return Arrays.asList(ids);
    }


    public static class GetDataBlocksInput implements Serializable {
        public String queryTag;
        public List<DataBlockView> dataBlockViews;
    }

    /**
     * dataBlocks holds one entry per input view; graphDataBlocks holds only those for views with
     * chart types.
     */
    public static class GetDataBlocksResponse extends OutputReply implements Serializable {
        public List<DataBlock> dataBlocks = new ArrayList<>();
        public List<DataBlock> graphDataBlocks = new ArrayList<>();

        /**
         * Stamps srvTime with the server clock at the moment the reply is set up.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
