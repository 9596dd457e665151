/*
 * Saves a report schema posted as JSON. setRequest binds the "parameters" request value into
 * SaveReportSchemaInput, and processRequest hands the session's connection, user, properties,
 * context and decoder to the static saveReportSchema, which other callers can also use directly.
 * That method parses the schema and rejects it when invalid. It then makes sure each custom data
 * block the schema uses exists in custom_blocks, keeps only non-default settings, gives a
 * duplicate title a numbered suffix, converts the schema to reports and commits them. Any
 * exception becomes an ERROR reply instead of propagating, and an OK reply carries the id of the
 * first converted report.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is invoked to save a Report schema from the
 * Report Designer.
 *
 */
public class SaveReportSchema extends JsonSvcV2_InSessionSvc<SaveReportSchema.SaveReportSchemaInput> {

    private static final Logger logger = LoggerFactory.getLogger(SaveReportSchema.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // An empty key list: this service names no security key of its own.
        String s[] = {};
        return s;
    }

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Deserializes the JSON in the "parameters" request value into a SaveReportSchemaInput,
        // which processRequest later reads back through getInput.
        doLoadFromJsonParm(request, "parameters", SaveReportSchemaInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        return saveReportSchema(getInput(), getConnection(), getUser(), getProps(), getLContext(), getDecoder());
    }




    /** This is the true service, so it can be invoked from more places */
    public static SaveReportSchemaResponse saveReportSchema(
            SaveReportSchemaInput input,
            Connection qmConn,
            LUser oU,
            LProperties p,
            LContext x,
            LDecoder t) {

        // Created before the try so the success and error paths fill the same object; on error
        // reportId keeps its empty default.
        SaveReportSchemaResponse resp = new SaveReportSchemaResponse();

        try {
            ObjectMapper om = new ObjectMapper();
            // Malformed JSON makes readValue throw, and the catch below turns that into an ERROR
            // reply before anything is written.
            ReportSchema rx =
                    om.readValue(input.schemaJsonData, ReportSchema.class);

            // An invalid schema stops here, before createMissingCustomBlocks or the commit can
            // touch the database.
            if (! rx.isValid() )  throw new TechException("Report not valid");

            /*
             * Before checking - check if custom blocks exist, if they don't create them!
             */
            createMissingCustomBlocks(qmConn,oU,rx);


            /**
             * Only keep the settings that differ from the defaults
             */
            Settings s = rx.getQuery().getSettings().diffWithDefault(Settings.buildWithDefaults(p));
            // Writing the diff back onto the query means the stored settings depend on the
            // defaults in p at the time of saving.
            rx.getQuery().setSettings(s);


            /**
             * Ok, now transform the schema into a set of report definitions
             * We only expect ONE report
             */
            ReportsStorage rs = ReportsStorage.build(qmConn, oU, p, x, t);

            // The received title is kept apart because setTitle may replace rx.title; both the
            // existence check and the duplicate count use this unchanged value.
            String original_title = rx.title;

            if (rs.checkIfReportAlreadyExists(original_title)) {
                // With a count of 2 for Sales, the schema is renamed Sales(3).
                int postfixNo = rs.countNumberOfDuplicatedTitle(original_title);
                rx.setTitle(Str.str(original_title, "(", postfixNo+1, ")"));
            }

            // Conversion comes after the custom block pass and the title change, so it sees any
            // rewritten dispatchName and the adjusted title.
            ReportsStorage.ManyReports mr = rx.toManyReports();
            Report er = mr.reports.get(0);

            rs.intelligentCommit(mr);

            resp.reportId = er.getReportId();
            resp.setup(OutputReply.Status.OK, 0);

        } catch(Exception e) {
            // Every failure, from parsing to commit, goes to the error tracker with context x and
            // comes back as ERROR with the exception's toString as the message, so the caller
            // never receives an exception.
            QmErrorTracker.notifyError(e, x);
            resp.setup(OutputReply.Status.ERROR, 0, e.toString());
        }

        return resp;
    }

    /**
     * This function analizes all the custom blocks included in a report schema
     * and ensures that they are available. If a specific block with the same-id is found
     * but it is not the same, we create a copy under a unique id and title.
     */
    private static void createMissingCustomBlocks(Connection c, LUser oU, ReportSchema rx) {

        // For each custom block in the schema, no row with that block_id inserts it as given.
        // Exactly one row that differs in any of the nine columns inserts a copy under a new id
        // and title and points the schema's views at it. An identical row, or more than one row,
        // leaves everything unchanged.
        for (CustomDataBlockSchema cdb : rx.customDataBlocks) {
            String sql = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(cdb.blockId);
            try {
                LTitledTable t = SQL.selectLtt(c, sql);

                // if we have NO custom block with this ID, we create one
                if (t.numRows() == 0) {
                    String QSQL = "INSERT INTO custom_blocks" +
                            " (block_id, title, description, block_provider, source_body, source_recap, " +
                            "attributes, graph_provider, graph_params) VALUES (" + SQL.qq(cdb.blockId) + ", " +
                            SQL.qq(cdb.title) + ", " +
                            SQL.qq(cdb.description) + ", " +
                            SQL.qq(cdb.provider) + ", " +
                            SQL.qq(cdb.sourceBody) + ", " +
                            SQL.qq(cdb.sourceRecap) + ", " +
                            SQL.qq(cdb.attributes) + ", " +
                            SQL.qq(cdb.chartProvider) + ", " +
                            SQL.qq(cdb.chartParameters) + ")";
                    SQL.insertSql(c, QSQL, oU);
                }
                else if (t.numRows() == 1) {
                    LRow r = t.row(0);
                    // Starts as a match and turns false when any column differs; all nine columns,
                    // block_id included, are compared.
                    boolean itemPresent = true;

                    // A null field in the schema never equals the stored text, since equals(null)
                    // is false, so it leads to a copy.
                    if (r.getS("block_id").equals(cdb.blockId) == false) itemPresent = false;
                    if (r.getS("title").equals(cdb.title) == false) itemPresent = false;
                    if (r.getS("description").equals(cdb.description) == false) itemPresent = false;
                    if (r.getS("block_provider").equals(cdb.provider) == false) itemPresent = false;
                    if (r.getS("source_body").equals(cdb.sourceBody) == false) itemPresent = false;
                    if (r.getS("source_recap").equals(cdb.sourceRecap) == false) itemPresent = false;
                    if (r.getS("attributes").equals(cdb.attributes) == false) itemPresent = false;
                    if (r.getS("graph_provider").equals(cdb.chartProvider) == false) itemPresent = false;
                    if (r.getS("graph_params").equals(cdb.chartParameters) == false) itemPresent = false;

                    if (! itemPresent) {
                        /**
                         * We must get the first available Title ID with a unique ID
                         */
                        String uniqueBlockId = SQL.createUniqueNameOnTable(c, cdb.blockId,
                                "custom_blocks", "block_id", "_", "");

                        String uniqueBlockTitle = SQL.createUniqueNameOnTable(c, cdb.title,
                                "custom_blocks", "title", " (", ")");

                        /**
                         * Now we create a new block under the unique id and title
                         */
                        String QSQL = "INSERT INTO custom_blocks" +
                                " (block_id, title, description, block_provider, source_body, source_recap, " +
                                "attributes, graph_provider, graph_params) VALUES (" + SQL.qq(uniqueBlockId) + ", " +
                                SQL.qq(uniqueBlockTitle) + ", " +
                                SQL.qq(cdb.description) + ", " +
                                SQL.qq(cdb.provider) + ", " +
                                SQL.qq(cdb.sourceBody) + ", " +
                                SQL.qq(cdb.sourceRecap) + ", " +
                                SQL.qq(cdb.attributes) + ", " +
                                SQL.qq(cdb.chartProvider) + ", " +
                                SQL.qq(cdb.chartParameters) + ")";
                        // The copy keeps every other field from the schema, and the existing row
                        // that differs is left as it is.
                        SQL.insertSql(c, QSQL, oU);


                        /**
                         * Now we link the new block name
                         * all across the report schema
                         */
                        for (PageSchema p : rx.pages) {
                            // Only views whose dispatchName equals the old block id are rewritten,
                            // so they refer to the new copy instead of the stored block that
                            // differs.
                            for (DataBlockViewSchema dbv : p.dataBlockViews) {
                                if (dbv.dispatchName.equals(cdb.blockId)) {
                                    dbv.dispatchName = uniqueBlockId;
                                }
                            }
                        }


                    }
                }

            } catch(TechException e) {
                // Errors are logged per block and the loop moves on; saveReportSchema is not told,
                // so the report is still saved.
                logger.error(U.stringifyException(e));
            } catch(OptiLockException e) {
                logger.error(U.stringifyException(e));
            }

        }
    }


    // ---------------------------------------------------- I/O DataTypes

    public static class SaveReportSchemaInput implements Serializable {
        /**
         * Raw JSON text of the schema, which saveReportSchema parses with Jackson into a
         * ReportSchema.
         */
        public String schemaJsonData;
    }

    public static class SaveReportSchemaResponse extends OutputReply implements Serializable {
        public String reportId = "";

        /**
         * Fills the reply fields and stamps srvTime with the current time in milliseconds; the
         * two-argument setup used on success is inherited.
         */
        public void setup(OutputReply.Status st, int rtms, String mess) {
            super.status = st;
            super.runTimeMs = rtms;
            super.message = mess;
            super.srvTime = System.currentTimeMillis();
        }
    }

}
