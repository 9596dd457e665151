package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.reports.GetDataBlocks;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputBlock;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReplyBlocks;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReplyErr;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Block;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.liveData.AnalisiRealtime;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each request gets one reply holding a rendered table per block, in the order the grouping map
 * yields them.
 */
public class SvcRt3Blocks extends BaseJsonService {

	static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

	/**
	 * Loaded lazily on the first custom block and then reused for later blocks of the same
	 * request.
	 */
	protected CustomBlkDO customBlkDo = null;

	/**
	 * Converts square brackets in a JSON filter string into round brackets.
	 */
	public static String parseFilterStringFromJsonToGarlevanFormat(final String qmFilter) {
		// An empty string is returned unchanged; a null filter is not guarded and fails here.
		if (qmFilter.isEmpty()) {
			return qmFilter;
		}
		// Both bracket kinds are replaced everywhere, so "[a]" becomes "(a)" and brackets inside
		// values are converted too.
		return qmFilter.replaceAll("\\[", "(").replaceAll("\\]", ")");
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {
		try {

			List<OutputBlock> result = perform_real();
			return OutputReplyBlocks.ok(result, serviceDuration());

		} catch (UserException u) {
			// A UserException is reported as TOO_MANY_AGENTS
			logger.error(U.stringifyException(u));
			return OutputReplyErr.err(OutputReply.Status.TOO_MANY_AGENTS, serviceDuration(), u.toString());

		} catch (Throwable ex) {
			logger.error(U.stringifyException(ex));
			return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), U.stringifyException(ex));
		}
	}

	public List<OutputBlock> perform_real() throws TechException, UserException {
		// Carico i dati
		List<Rt3Block> blocks = getJson("blocks", Rt3Block.LIST_OF);
		List<OutputBlock> out = new ArrayList<>();

		/*
		 * Try to avoid calculating again realtime data by grouping blocks with same set and agent confs.
		 * We execute an analysis reducing realtime data generation for all blocks having the same queues/agents/filters set.
		 */

		// Now calculate the RT data and process it
		// Next piece of code will retrieve realtime data for each group of blocks and render each block from its results.
		Map<String, List<Rt3Block>> mapBlocks = filterDataBlock(blocks);
		// HashMap iteration order is unspecified, so the output order need not match the request
		// order.
		Iterator<String> iterator = mapBlocks.keySet().iterator();
		while (iterator.hasNext()) {
			final String code = iterator.next();
			final List<Rt3Block> listOfBlk = mapBlocks.get(code);

			// The grouping never stores an empty list, so this exit is not reached; were it
			// reached, it would stop every later group as well.
			if (listOfBlk.isEmpty())
				break;

			// The first block stands in for its whole group, as all members share the same filter,
			// queues and agents.
			final LContext results = runRealtimeAnalysis(listOfBlk.get(0), getProps());

			for (Rt3Block blk : listOfBlk) {
				// Each block renders from its own copy of the shared results, so one block cannot
				// alter what the next one sees.
				JsTable jsTable = processRT(blk, results);
				OutputBlock outBlk = OutputBlock.fromJsTable(jsTable);
				outBlk.setBlockInfo(blk);
				out.add(outBlk);
			}
		}
		return out;
	}

	/**
	 * Groups blocks by their queues/agents/filters collections, as we just want to calculate the analysis once
	 * for each group.
	 *
	 * @param blocks The blocks to group.
	 * @return A Map with code as a key, which will a concatenation of filter+queues+agents
	 * and block info to indicate contained blocks on that group. Every group share same attribute groups.
	 */
	protected Map<String, List<Rt3Block>> filterDataBlock(List<Rt3Block> blocks) {

		// Blocks whose filters parse to the same normalized text share a key even when the raw
		// filter strings differ.
		Map<String, List<Rt3Block>> map = new HashMap<>();

		for (Rt3Block blk : blocks) {
			// Translate filters so they can be part of the grouping key
			final String qmFilters = parseFilterStringFromJsonToGarlevanFormat(blk.filters);

			FilterParser parser = new FilterParser();
			final TokenizedFilter filter = qmFilters.isEmpty() ? null : parser.fromString(qmFilters);
			// An empty filter adds an empty prefix, so the key starts with "_".
			final String filtros = (null == filter) ? "" : filter.toString();

			final String key;
			// Example: no filter, queues [q1,q2] and agents [a1] give "_q1_q2_a1". Empty lists and
			// null lists give the same key, and list order matters.
			key = Str.str(filtros, "_",
					Str.join(blk.ephemeralQueues == null ? Collections.<String>emptyList() : blk.ephemeralQueues, "_"), "_",
					Str.join(blk.ephemeralAgents == null ? Collections.<String>emptyList() : blk.ephemeralAgents, "_"));

			if (map.containsKey(key)) {
				List<Rt3Block> list = map.get(key);
				list.add(blk);
			} else {
				List<Rt3Block> blocks1 = new ArrayList<>();
				blocks1.add(blk);
				map.put(key, blocks1);
			}
		}
		return map;
	}

	/**
	 * Runs a realtime analysis creating and executing a ReportContext.
	 *
	 * @param block Any block providing attributes information: it will be used to populate ReportContext.
	 * @param props Properties used for the realtime settings.
	 * @return LContext context containing results generated by realtime analysis.
	 * @throws TechException
	 * @throws UserException
	 */
	public LContext runRealtimeAnalysis(Rt3Block block, final LProperties props) throws TechException, UserException {
		// create a filter (if any)
		// ---------------------------------
		final String qmFilters = parseFilterStringFromJsonToGarlevanFormat(block.filters);
		FilterParser parser = new FilterParser();
		final TokenizedFilter filter = qmFilters.isEmpty() ? null : parser.fromString(qmFilters);

		// create a realtime report context
		final LContext results = cloneOC(oC);

		results.putS("REALTIME_toggle_calls", "0");
		results.putS("REALTIME_toggle_memberagentsonly", Props.as01(Props.rtMembersOnly(props)));
		results.putI("AGAW_keep_ltOk", 1);

		// send agents
		results.put("REALTIME_attributes_agents", block.ephemeralAgents);
		results.put("REALTIME_attributes_queues", block.ephemeralQueues);


		final LProperties faProps = FA.props(context);

		// run real-time data
		AnalisiRealtime.runRealtimeReport(results, conn, oU, oDec, faProps, filter);

		return results;
	}

	@Override
	public Object errorHandler(Throwable t) {
		return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), t.toString());
	}

	/**
	 * Processes realtime data generating SmartTable pre-formatted JsTable.
	 *
	 * @param block	Block of data needed to extract data from ReportContext
	 * @param context Report context containing data to be rendered (live data).
	 * @return JsTable pre-formatted JsTable
	 * @throws TechException
	 * @throws UserException
	 */
	public JsTable processRT(Rt3Block block, LContext context) throws TechException, UserException {
		// Copied again so the toggles and dispatcher output stay separate for each block.
		final LContext results = cloneOC(context);

		SmartTable st;
		results.putS("REALTIME_toggle_calls", "0");
		results.putS("REALTIME_toggle_memberagentsonly", Props.as01(Props.rtMembersOnly(getProps())));

		// Localized blocks render with the translating decoder, the others with a non-translating
		// one.
		LDecoder dec = oDec.asNonTranslatingDecoder();
		results.putI("AGAW_keep_ltOk", 1);

		// run the block
		LProperties props = FA.props(this.context);
		final String appPath = Web.getWebApp( request );

		if (Str.notEmpty(block.dispatchName)) {
			if (block.isLocalized) {
				st = DOFactory.autodispatch(conn, results, oDec, oU, props, appPath, block.dispatchName);
				st.setDecoder(oDec);
			} else {
				st = DOFactory.autodispatch(conn, results, dec, oU, props, appPath, block.dispatchName);
				st.setDecoder(dec);
			}
		} else {
			// Without a dispatch name the result is an empty table, not an error.
			st = new SmartTable("empty", new LTable());
		}

		STableFilteringRecipe stfr = new STableFilteringRecipe();
		stfr.pageSelected = block.pageSelected;
		stfr.pageSize = block.pageSize;
		stfr.sortBy = block.sortBy;
		stfr.sortAsc = block.isAsc;

		String dispatchNamePrefix = "", dispatchNameSearch = "";

		// The name must look like "Prefix.Search". With no dot, index 1 throws, the error is
		// logged, and the prefix is left set but the search stays empty.
		try {
			dispatchNamePrefix = block.dispatchName.split("\\.")[0]; // Prefix
			dispatchNameSearch = block.dispatchName.split("\\.")[1]; // Search
		} catch (Exception e) {
			logger.error( "Exception trying to retrieve block parameters while splitting block name." );
		}

		// Custom session blocks have block_id = CustomBlkDO.<block_id>. They have to be treated differently
		if (dispatchNamePrefix.length() > 0 && dispatchNameSearch.length() > 0) {
			if (dispatchNamePrefix.equalsIgnoreCase("CustomBlkDO")) {
				// Load the fields for the block description in block_id = dispatchNameSearch and put them in
				// "columnIds", so that the custom session blocks can
				// be customized as desired even if columns are dinamically added to the table
				if (null == customBlkDo) {
					customBlkDo = new CustomBlkDO();
					customBlkDo.initCustomBlocks(conn);
				}

				// get the fields for the block <dispatchNameSearch>
				String fields = customBlkDo.loadBlock(dispatchNameSearch).getSourceFields();

				// "ERROR", "*" and empty field lists keep the default columns.
				if (null != fields && fields.length() > 0 && !fields.equals("ERROR") && !fields.equals("*")) {
					stfr.columnIds = GetDataBlocks.getColumnIdsFromParameters(fields);
				}
			}
		}

		return st.renderJsTable(stfr, true);
	}

	private static LContext cloneOC(final LContext context) {
		LContext ret = new LContext();
		Set<String> keySet = context.keySet();
		for (String key : keySet) {
			ret.put(key, context.get(key));
		}
		return ret;
	}
}
