/*
 * Runs user-defined data blocks stored in the custom_blocks table by turning each one into a call
 * on another data object. dispatch loads the table once per instance, finds the block by id,
 * checks the user's key, and parses the block's one-statement source body to get the
 * DoName.TableName handed to DOFactory. The source body is SELECT or EXPLAIN, then one source
 * after FROM, then an optional ORDER BY. A CUSTOM_BLK_DEPTH parameter, carried through the merged
 * parameters, stops chains of blocks that call each other. Loop depth, missing key and dispatch
 * failures come back as one-row tables from errorTable rather than as exceptions. DOFactory calls
 * init before dispatch, and dispatch relies on the inherited conn, oC, oDec, oU, lProps and
 * stWebHere.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomBlkDO extends BasicDO {
    // -----------------------------------------------------------------------------------------------------------------
    public static final String THIS_DO = "CustomBlkDO";
    private static final Logger logger = LoggerFactory.getLogger(CustomBlkDO.class);
    /**
     * Cache of every custom_blocks row. It is null until initCustomBlocks runs, then it is never
     * reloaded for the life of this instance. It is an empty table if the query failed.
     */
    protected LTitledTable customBlkLtt = null;

    /**
     * Loads the cache lazily and only once. A TechException is logged and replaced by an empty
     * table, so later lookups find no block instead of failing.
     */
    public void initCustomBlocks(Connection conn) {
        if (customBlkLtt == null) {
            try {
                customBlkLtt = SQL.selectLtt(conn, "SELECT title, description, block_id, security_key, source_body, source_recap, attributes, graph_provider, graph_params, block_provider FROM custom_blocks");
            } catch (TechException e) {
                logger.error("Cannot load list of custom blocks - making do as if there were none", e);
                customBlkLtt = new LTitledTable();
            }
        }
    }

    /**
     * Same lazy load, for callers that need the raw rows rather than a dispatched result.
     */
    public LTitledTable getCustomBlkLtt(Connection conn) {
        initCustomBlocks(conn);
        return customBlkLtt;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public SmartTable dispatch(String methodName, String parms) throws TechException {
        // Must come before loadBlock, which reads customBlkLtt directly and never loads it itself.
        initCustomBlocks(conn);
        SmartTable dispatchedTableResultset;
        BlockParms params = BlockParms.build(parms);

        // start loop detector logic
        int numOfTimeLooped = U.cint(params.get("CUSTOM_BLK_DEPTH", "0"));
        if (numOfTimeLooped >= 10) { // nesting depth of 10 custom blocks is treated as a loop
            String errorStr = "Infinite Loop Detected.";
            return errorTable(errorStr, oDec);
        }
        // The new depth travels in params, which DOFactory merges over the source item's own
        // parameters, so a nested custom block sees the higher value. Example: the top level
        // receives 0 and passes 1, and a call that receives 9 passes 10. The call that receives 10
        // stops, so at most ten levels run.
        numOfTimeLooped++;
        params.updateOrInsert("CUSTOM_BLK_DEPTH", "n", numOfTimeLooped+"");
        // end loop detector logic

        CustomDataBlock customBlk = loadBlock(methodName);
        if (customBlk == null) {
            String errorStr = "The requested DataBlock does not exist.";
            return errorTable(errorStr, oDec);
        }

        // Check for security
        if (!oU.hasKey(customBlk.security_key)) {
            String errorStr = "The user doesn't have the appropriate security key to run this DataBlock.";
            return errorTable(errorStr, oDec);
        }

        // getClause returns the first word of the body, so a body starting with EXPLAIN in any
        // case takes this branch. An invalid body yields 'ERROR' and goes to the plain dispatch.
        if (customBlk.getClause().toLowerCase().contains("explain")) {
            SmartTable resultsetDispatchedWithEXPLAIN;
            try {
                // The source is dispatched in full even here; only its column metadata is kept
                // below.
                resultsetDispatchedWithEXPLAIN = DOFactory.autodispatchWithExtraParams(conn, oC, oDec, oU, lProps, stWebHere, customBlk.getSourceBlockDispatchName(), params);
            } catch (Exception e) {
                String errorStr  = "Error while dispatching explain table.";
                // If the dispatch fails, the columns of this error table are what gets listed.
                resultsetDispatchedWithEXPLAIN = errorTable(errorStr, oDec);
            }
            LTable table = new LTable();
            final JsTable jsTable;
            JsTable.JsTableColumnInfo[] explainColumns;
            jsTable = resultsetDispatchedWithEXPLAIN.renderJsTable();
            // The column infos come from a map, so they are sorted by their pos field to list the
            // columns in display order.
            explainColumns = jsTable.cols.entrySet().stream().map(Map.Entry::getValue).sorted(Comparator.comparingInt(x -> x.pos)).toArray(JsTable.JsTableColumnInfo[]::new);

            // One output row per source column, holding its id in column 0 and its title in column
            // 1. Example: columns at pos 0 and 1 become rows 0 and 1.
            int row = 0;
            for (JsTable.JsTableColumnInfo currentTable : explainColumns){
                table.putS(row, 0, currentTable.id);
                table.putS(row, 1, currentTable.ttl);
                row++;
            }

            SmartTable resultTable = new SmartTable("Explain", table);
            resultTable.addColumn(oDec.k("customblk_id"), 0, "", new DangerouslySetHTMLDecor());
            resultTable.addColumn(oDec.k("customblk_title"), 1, "", new DangerouslySetHTMLDecor());
            dispatchedTableResultset = resultTable;
        } else {
            SmartTable resultToDispatch;
            try {
                // The name is the DoName.TableName after FROM, which DOFactory splits at the dot
                // into data object and method. An invalid body yields 'ERROR' as the name.
                resultToDispatch = DOFactory.autodispatchWithExtraParams(conn, oC, oDec, oU, lProps, stWebHere, customBlk.getSourceBlockDispatchName(),  params);
            } catch (Exception e) {
                String errorStr  = "Error while dispatching Custom DataBlock.";
                resultToDispatch = errorTable(errorStr, oDec);
            }
            dispatchedTableResultset = resultToDispatch;
        }

        return dispatchedTableResultset;
    }

    /**
     * Reads the cached rows without loading them, so initCustomBlocks must already have run;
     * dispatch ensures this first.
     */
    public CustomDataBlock loadBlock(String block_id) throws TechException {
        CustomDataBlock customBlk = CustomDataBlock.load(block_id, customBlkLtt);
        return customBlk;
    }

    /**
     * VIEW is the only constant and is also the fallback for unreadable stored values.
     */
    public enum BlockProvider {
        VIEW
    }

    /**
     * The lowercase strings are not used for lookup; graphProviderByName matches the constant
     * names NONE and REACT.
     */
    public enum GraphProvider {
        NONE("none"),
        REACT("react");

        private final String graphProvider;

        GraphProvider(String graphProvider) {
            this.graphProvider = graphProvider;
        }

        public String getGraphProvider() {
            return graphProvider;
        }
    }

    /**
     * Field and direction parsed from a source body's ORDER BY clause by getSourceSorting; it
     * holds the values with no checks.
     */
    public static class CustomBlkDoSorting {
        public String field;
        public String direction;

        public static CustomBlkDoSorting build(String field, String direction) {
            CustomBlkDoSorting obj = new CustomBlkDoSorting();
            obj.field = field;
            obj.direction = direction;
            return obj;
        }
    }

    /**
     * One custom_blocks row. Each field defaults to empty or to its enum fallback, and that
     * default object is what load returns for an unknown id.
     */
    public static class CustomDataBlock {
        // table: custom_blocks
        public String blockId = ""; // block_id
        public String title = ""; // title
        public String description = ""; // description
        public String security_key = ""; // security_key
        public BlockProvider blockProvider = BlockProvider.VIEW; // block_provider
        public String sourceBody = ""; // source_body
        public String sourceRecap = ""; // source_recap
        public String attributes = ""; // attributes
        public GraphProvider graphProvider = GraphProvider.NONE; // graph_provider
        public String graphParms = ""; // graph_params

        /**
         * Loads the block with the given ID from the custom_blocks rows; if the ID is not found,
         * an empty block with default values is returned.
         * @param id
         * @param lttBlock
         * @return
         * @throws TechException
         */
        public static CustomDataBlock load(String id, LTitledTable lttBlock) throws TechException {
            CustomDataBlock block = new CustomDataBlock();
            int blockRow = -1;
            // The loop does not stop at the first match, so if several rows share the id the last
            // one wins.
            for (int i = 0; i < lttBlock.numRows(); i++) {
                if (lttBlock.getS(i, "block_id").equals(id))
                    blockRow = i;
            }

            if (blockRow >= 0) {
                block.title          = lttBlock.getS(blockRow, "title");
                block.description    = lttBlock.getS(blockRow, "description");
                block.blockId        = lttBlock.getS(blockRow, "block_id");
                block.security_key   = lttBlock.getS(blockRow, "security_key");
                // Runs of whitespace, newlines included, collapse to single spaces, so the parsing
                // patterns also match sources written over several lines. Those patterns expect
                // exactly one space around SELECT, FROM and ORDER BY.
                block.sourceBody     = lttBlock.getS(blockRow, "source_body").replaceAll("\\s+", " ").trim();
                block.sourceRecap    = lttBlock.getS(blockRow,"source_recap").replaceAll("\\s+", " ").trim();
                block.attributes     = lttBlock.getS(blockRow, "attributes");
                block.graphProvider  = graphProviderByName(lttBlock.getS(blockRow, "graph_provider"));
                block.graphParms     = lttBlock.getS(blockRow, "graph_params").replaceAll("\\s+", " ").trim();
                block.blockProvider  = blockProviderByName(lttBlock.getS(blockRow, "block_provider"));
            }

            return block;
        }

        /**
         * Valid bodies only: the lookbehind takes the run of word characters and dots after 'from
         * '. Example: 'select * from AgentsDO.report order by calls desc' gives 'AgentsDO.report'.
         * An invalid body gives 'ERROR'.
         */
        public String getSourceBlockDispatchName() {
            String sourceClause = this.sourceBody;
            if (CustomBlkDO.validateSourceBody(sourceClause).length() == 0) {
                Pattern pDispName = Pattern.compile("(?<=from )(\\w|\\.)+", Pattern.CASE_INSENSITIVE);
                Matcher mDispName = pDispName.matcher(sourceClause);
                return mDispName.find() ? mDispName.group() : "ERROR";
            }
            return "ERROR";
        }

        /**
         * Takes the text between SELECT or EXPLAIN and ' from', with its spaces removed. Example:
         * 'select a, b from X.y' gives 'a,b'. That span may hold only word characters, '*', ',',
         * '#' and spaces, or the result is 'ERROR'.
         */
        public String getSourceFields() {
            String sourceClause = this.sourceBody;
            if (CustomBlkDO.validateSourceBody(sourceClause).length() == 0) {
                Pattern pDispName = Pattern.compile("(?<=explain |select )(\\w|\\*| |,|#)+(?= from)", Pattern.CASE_INSENSITIVE);
                Matcher mDispName = pDispName.matcher(sourceClause);
                return mDispName.find() ? mDispName.group().replaceAll(" ", "") : "ERROR";
            }
            return "ERROR";
        }

        /**
         * The greedy groups split the text after 'order by ' at its last space. A result is
         * returned only for exactly two words whose second is lowercase asc or desc. Example:
         * 'order by calls desc' gives field calls and direction desc, while 'order by calls DESC'
         * or no ORDER BY gives null.
         */
        public CustomBlkDoSorting getSourceSorting() {
            String sourceClause = this.sourceBody;
            if (CustomBlkDO.validateSourceBody(sourceClause).length() == 0) {
                Pattern pDispName = Pattern.compile("(?<=order by )(.*) (.*)", Pattern.CASE_INSENSITIVE);
                Matcher mDispName = pDispName.matcher(sourceClause);
                String[] output = mDispName.find() ? mDispName.group().split(" ") : null;
                if (output != null && output.length == 2) {
                    if (output[1].equals("asc") || output[1].equals("desc")) {
                        return CustomBlkDoSorting.build(output[0], output[1]);
                    }
                }
            }
            return null;
        }

        /**
         * Returns the leading run of word characters. Example: 'EXPLAIN * from A.b' gives
         * 'EXPLAIN', which dispatch lowercases to choose its branch. An invalid body gives
         * 'ERROR'.
         */
        public String getClause() {
            String sourceClause = this.sourceBody;
            if (CustomBlkDO.validateSourceBody(sourceClause).length() == 0) {
                Pattern pDispName = Pattern.compile("^([\\w]+)", Pattern.CASE_INSENSITIVE);
                Matcher mDispName = pDispName.matcher(sourceClause);
                return mDispName.find() ? mDispName.group().replaceAll(" ", "") : "ERROR";
            }
            return "ERROR";
        }

        /**
         * valueOf needs the exact constant name. A null, empty or unknown value is caught, logged
         * and mapped to VIEW.
         */
        public static BlockProvider blockProviderByName(String blockProvider) {
            BlockProvider out;
            try {
                out = BlockProvider.valueOf(blockProvider);
            } catch (Throwable ex) {
                out = BlockProvider.VIEW;
                logger.error("Unknown value for BlockProvider: " + "'" + blockProvider + "'" + " - returning VIEW");
            }
            return out;
        }

        /**
         * Same exact-name rule: 'REACT' maps to REACT, while 'react' or any other value is logged
         * and mapped to NONE.
         */
        public static GraphProvider graphProviderByName(String graphProvider) {
            GraphProvider out;
            try {
                out = GraphProvider.valueOf(graphProvider);
            } catch (Throwable ex) {
                out = GraphProvider.NONE;
                logger.error("Unknown value for GraphProvider: " + "'" + graphProvider + "'" + " - returning NONE");
            }
            return out;
        }

        @Override
        public String toString() {
            return "CustomDataBlock{" +
                    "blockId='" + blockId + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", security_key='" + security_key + '\'' +
                    ", blockProvider=" + blockProvider +
                    ", sourceBody='" + sourceBody + '\'' +
                    ", sourceRecap='" + sourceRecap + '\'' +
                    ", attributes='" + attributes + '\'' +
                    ", graphProvider=" + graphProvider +
                    ", graphParms='" + graphParms + '\'' +
                    '}';
        }
    }

    //<editor-fold desc="..................  Validation: .........................">

    /**
     * Validates block_provider field
     */
    public static String validateBlockProvider(BlockProvider blockProvider, String CBR_prefix, String decodedErrorsList) {
        // Only the null check decides the result, and an empty string means valid.
        String currentError;
        if (blockProvider == null) {
            String msg = "Unknown provider";
            logger.error(msg);
            currentError = msg;
        } else {
            currentError = "";
        }
        return currentError;
    }

    /**
     * Validates source_body field
     * @param sourceBody
     * @return an empty string if valid, otherwise the error message
     */
    public static String validateSourceBody(String sourceBody) {
        String currentError;
        // Fast path, a case-insensitive match of the whole string. It takes a one-character or '*'
        // field list, a DoName.TableName source and an optional ORDER BY with ASC or DESC.
        // Example: 'select * from AgentsDO.report order by calls desc' is valid at once.
        Pattern pSqlSkeleton = Pattern.compile("(select|explain) (\\*|\\w) from (\\w+\\.\\w+)(?: order by \\w+ (asc|desc))?", Pattern.CASE_INSENSITIVE);
        Matcher mSqlSkeleton = pSqlSkeleton.matcher(sourceBody);
        // A body that misses the pattern is not rejected outright. The checks below look for a
        // specific problem on a lowercased copy, and a body that passes them all is still valid.
        if (!mSqlSkeleton.matches()) {
            String errorStr;
            String sourceBodyLower = sourceBody.toLowerCase();
            if (!sourceBodyLower.contains("select") && !sourceBodyLower.contains("explain")) {
                errorStr = "Source must include EXPLAIN or SELECT.";
                logger.error(errorStr);
                currentError = errorStr;
            } else if (!sourceBodyLower.contains("from")) {
                errorStr = "Source does not contain FROM.";
                logger.error(errorStr);
                currentError = errorStr;
            } else {
                // Dropping 'select' leaves the field list before 'from' and the source after it.
                // Example: 'select a, b from x.y' becomes [' a, b ', ' x.y'].
                String[] splittedSource = sourceBodyLower.replaceAll("select", "").split("from");

                String tableToSplit;
                if (splittedSource.length < 2 || splittedSource[1].trim().length() == 0) {
                    errorStr = "No valid table specified in FROM clause.";
                    logger.error(errorStr);
                    currentError = errorStr;
                } else if (splittedSource[0].trim().length() == 0) {
                    errorStr = "No valid fields specified in SELECT clause.";
                    logger.error(errorStr);
                    currentError = errorStr;
                } else {
                    tableToSplit = splittedSource[1];
                    // In this branch orderBy holds the text between FROM and ORDER BY. That text
                    // must be one token with exactly one dot.
                    String[] dataObjectSplit2 = tableToSplit.split("order by");
                    String orderBy;
                    if (dataObjectSplit2.length == 2) {
                        orderBy =  dataObjectSplit2[0].trim();

                        if (orderBy.split(" ").length > 1) {
                            errorStr = "Only one table can be specified in the FROM clause.";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        }

                        if (orderBy.split("\\.").length != 2) {
                            errorStr = "The table specified in the FROM clause must follow the following format: DoName.TableName .";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        }

                        tableToSplit = dataObjectSplit2[1].trim();

                        if (tableToSplit.trim().length() == 0) {
                            errorStr = "No valid order specified in ORDER BY clause.";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        }

                        // An ORDER BY with only a field name, e.g. 'order by calls', fails here.
                        if (tableToSplit.trim().split(" ").length == 1) {
                            errorStr = "Please specify ASC or DESC when ordering.";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        }

                        if (orderBy.length() == 0) {
                            errorStr = "No valid table specified in FROM clause.";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        }
                    } else {
                        if (dataObjectSplit2.length > 2){
                            // more than one ORDER BY
                            errorStr = "There can't be more than one ORDER BY clause.";
                            logger.error(errorStr);
                            currentError = errorStr;
                            return currentError;
                        } else {
                            // No ORDER BY, so the whole remainder after FROM is the source: 'x.y'
                            // passes, while 'x.y z' or 'xy' fail.
                            orderBy = tableToSplit.trim();
                            if (orderBy.split(" ").length > 1) {
                                errorStr = "Only one table can be specified in the FROM clause.";
                                logger.error(errorStr);
                                currentError = errorStr;
                                return currentError;
                            }

                            if (orderBy.split("\\.").length != 2) {
                                errorStr = "The table specified in the FROM clause must follow the following format: DoName.TableName .";
                                logger.error(errorStr);
                                currentError = errorStr;
                                return currentError;
                            }
                        }
                    }

                    currentError = "";
                }
            }
        } else {
            currentError = "";
        }

        return currentError;
    }

    /**
     * Validates graph_provider and graph_params fields
     */
    public static String validateGraphProvider(GraphProvider graphProvider, String graphParams) {
        return "--some-error-";
    }

    //</editor-fold>

    //<editor-fold desc="..................  SmartTable error support: .........................">

    public static SmartTable errorTable(String errorMsg, LDecoder oDec) {
        logger.error(errorMsg);

        LTable t_err = new LTable();
        t_err.putS(0, 0, oDec.k("reports_fetch_error"));
        t_err.putS(0, 1, errorMsg);
        SmartTable toRet = new SmartTable("Error", t_err);
        toRet.addColumn(oDec.k("reports_datablock_status"), 0, "200", new DangerouslySetHTMLDecor());
        toRet.addColumn(oDec.k("reports_datablock_errormsg"), 1, "200", new DangerouslySetHTMLDecor());
        return toRet;
    }

    //</editor-fold>
}
