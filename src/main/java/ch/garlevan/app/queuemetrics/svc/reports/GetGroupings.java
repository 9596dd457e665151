/*
 * Runs a list of grouping data-block views and returns each one's rendered table in input order.
 * The request JSON under "parameters" is loaded into GetGroupingsInput; processRequest walks the
 * views, and dispatchDataBlock builds or reuses a cached data object per doName, dispatches the
 * named query and renders the table. Unlike a failure in rendering, an exception raised by
 * dispatch is not caught here and leaves processRequest. The cache map is shared between the two
 * methods and is reset at the start of each request.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves groupings
 *
 */
public class GetGroupings extends JsonSvcV2_InSessionSvc<GetGroupings.GetGroupingsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetGroupings.class);
    /**
     * Data objects keyed by doName, valid for one request only; reuse means blocks with the same
     * doName share one initialised object.
     */
    HashMap<String, BasicDO> hmCacheDO;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", GetGroupingsInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        LTimer t = new LTimer();
        t.label("Processing request");
        // Must be reset before the loop, because dispatchDataBlock reads and fills it.
        hmCacheDO = new HashMap<String, BasicDO>();
        GetGroupingsInput input = getInput();

        List<DataBlockView> groupingDataBlockViews = input.groupingDataBlockViews;
        String queryTag = input.queryTag;

        GetGroupingsResponse response = new GetGroupingsResponse();

        // Each grouping produces exactly one DataBlock tagged with its view id, timed by its own
        // label.
        for (DataBlockView d : groupingDataBlockViews) {
            DataBlock dataBlock = new DataBlock();
            JsTable table = dispatchDataBlock(d);
            dataBlock.setTable(table);
            dataBlock.setDataBlockViewId(d.getDataBlockViewId());
            response.dataBlocks.add(dataBlock);
            t.label("Block: " + d.asDebugIdentifier());
        }

        logger.warn("Processing of data blocks terminated: \n" + t.dumpAsTable());

        response.setup(OutputReply.Status.OK, 0);
        return response;
    }

    /**
     * True only for a non-null, non-empty list of chart types.
     */
    private boolean hasGraph(List<ReactGraphType> reactGraphRecipe) {
        if (reactGraphRecipe == null)
            return false;
        return (reactGraphRecipe != null && reactGraphRecipe.size() > 0);
    }

    /**
     * Pulls every paging and sorting value from the view itself; a null table or a rendering
     * failure yields an empty JsTable.
     */
    public JsTable dispatchDataBlock(DataBlockView dataBlockView) throws TechException {
        String doName = dataBlockView.getDoName();
        String dispatchName = dataBlockView.getDispatchName();
        String parameters = dataBlockView.getParameters();
        int numberOfRows = dataBlockView.getRecordsPerPage();
        int page = dataBlockView.getPagePosition();
        String sortBy = dataBlockView.getSortBy();
        boolean sortAsc = dataBlockView.isAsc();

        // Built on each call, but used only when a doName is first initialised.
        SearchQuery query = SearchQuery.build(getLContext());

        BasicDO dataObject = null;

        // The first call for a doName builds it through DOFactory and initialises it with the
        // session context and connection.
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
        // Any exception here propagates out of processRequest and ends the request.
        table = dataObject.dispatch(dispatchName, parameters);

        // A null table yields an empty JsTable.
        if (table == null) {
            logger.error("Invalid table when processing " + doName + "." + dispatchName);
            return new JsTable();
        }

        try {
            // A page size of -1 renders the whole table with a default recipe and ignores the page
            // and sort values.
            if (numberOfRows != -1) {
                STableFilteringRecipe recipe = new STableFilteringRecipe();
                recipe.pageSelected = page;
                recipe.pageSize = numberOfRows;
                recipe.sortBy = sortBy;
                recipe.sortAsc = sortAsc;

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

    public static class GetGroupingsInput implements Serializable {
        public String queryTag;
        public List<DataBlockView> groupingDataBlockViews;
    }

    /**
     * Only dataBlocks is filled by processRequest.
     */
    public static class GetGroupingsResponse extends OutputReply implements Serializable {
        public List<DataBlock> dataBlocks = new ArrayList<>();
        public List<DataBlock> graphDataBlocks = new ArrayList<>();

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
