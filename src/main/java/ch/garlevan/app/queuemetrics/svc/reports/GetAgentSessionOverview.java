/*
 * Renders the agent session overview data block into a JsTable for a JSON client. processRequest
 * takes the DataBlockView from the input, passes it to dispatchDataBlock, and wraps the resulting
 * table in a DataBlock carrying the view's id. dispatchDataBlock builds the data object named by
 * the view, runs the named dispatch with the view's parameters, and renders the table with paging
 * and sorting taken from the view. An LTimer marks the steps, and its table is logged at warn
 * level when the block is done.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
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
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAgentSessionOverview extends JsonSvcV2_InSessionSvc<GetAgentSessionOverview.AgentSessionOverviewInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetAgentSessionOverview.class);
    /**
     * Cache of initialized data objects keyed by DO name. processRequest replaces it with an empty
     * map, so dispatchDataBlock must not be called before processRequest.
     */
    HashMap<String, BasicDO> hmCacheDO;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // No security keys are declared for this service.
        return new String[0];
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", AgentSessionOverviewInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        LTimer timer = new LTimer();
        timer.label("Processing request");
        hmCacheDO = new HashMap<>();
        AgentSessionOverviewInput input = getInput();
        DataBlockView agentSessionDataBlockView = input.agentSessionOverviewDataBlockView;
        String queryTag = input.queryTag;

        AgentSessionOverviewResponse response = new GetAgentSessionOverview.AgentSessionOverviewResponse();
        DataBlock agentSessionBlock = new DataBlock();
        JsTable t = dispatchDataBlock(agentSessionDataBlockView);
        // The block carries both the rendered table and the view id it was built from, so the
        // client can match it to its view.
        agentSessionBlock.setTable(t);
        agentSessionBlock.setDataBlockViewId(agentSessionDataBlockView.getDataBlockViewId());
        response.agentSessionOverview = agentSessionBlock;
        timer.label("Block: "  + agentSessionDataBlockView.asDebugIdentifier());
        logger.warn("Processing of data blocks terminated: \n" + timer.dumpAsTable());
        response.setup(OutputReply.Status.OK, 0);
        return response;
    }

    public JsTable dispatchDataBlock(DataBlockView dataBlockView) throws TechException {
        String doName = dataBlockView.getDoName();
        String dispatchName = dataBlockView.getDispatchName();
        String params = dataBlockView.getParameters();
        int recordsPerPage = dataBlockView.getRecordsPerPage();
        int pagePosition = dataBlockView.getPagePosition();
        String sortBy = dataBlockView.getSortBy();
        boolean isAsc = dataBlockView.isAsc();
        SmartTable t;
        // A fresh SearchQuery is built on every call but is used only when a new data object is
        // initialized.
        SearchQuery searchQuery = SearchQuery.build(getLContext());
        BasicDO bdo;

        // Each data object is built and initialized once per name; later calls for the same name
        // in the same request reuse it without initializing it again.
        if (!hmCacheDO.containsKey(doName)) {
            bdo = DOFactory.buildDO(doName);
            bdo.init(getLContext(), getDecoder(), getUser(), getProps(), "", searchQuery, getConnection());
            hmCacheDO.put(doName, bdo);
        } else {
            bdo = hmCacheDO.get(doName);
        }
        t = bdo.dispatch(dispatchName, params);

        // A null table from dispatch yields an empty JsTable after an error log, so the client
        // still gets a block.
        if (t == null) {
            logger.error("Invalid table when processing " + doName + "." + dispatchName);
            return new JsTable();
        }
        try {
            // A value of -1 means the view asks for no paging: a default STableFilteringRecipe is
            // used and page, sort and direction are ignored. Otherwise, e.g. recordsPerPage 25 and
            // pagePosition 2, the recipe selects page 2 with 25 rows, sorted by sortBy in the
            // isAsc direction.
            if( recordsPerPage != -1 ){
                STableFilteringRecipe rec = new STableFilteringRecipe();
                rec.pageSelected = pagePosition;
                rec.pageSize = recordsPerPage;
                rec.sortBy = sortBy;
                rec.sortAsc = isAsc;
                return t.renderJsTable(rec, true);
            }
            else {
                return (t.renderJsTable(new STableFilteringRecipe(), true));
            }
        } catch (Exception e) {
            logger.error("problem? " + doName + "." + dispatchName, e);
            return new JsTable();
        }
    }

    public static class AgentSessionOverviewInput implements Serializable {
        public String queryTag;
        public String agent;
        public DataBlockView agentSessionOverviewDataBlockView;
    }

    public static class AgentSessionOverviewResponse extends OutputReply implements Serializable {
        /**
         * The rendered block returned to the client.
         */
        public DataBlock agentSessionOverview;

        /**
         * Copies status, run time and message into the reply and stamps srvTime with the current
         * time in ms.
         */
        public void setup(OutputReply.Status s, int i, String message) {
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }
}
