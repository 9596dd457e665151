/*
 * Exports one stored report as a portable ReportSchema plus the definitions of the custom blocks
 * its views use. perform reads the reportId parameter and passes it to the static
 * exportReportSchema, together with the service's connection, context, user, properties and
 * decoder. That method loads the report and converts it through ReportSchema.buildFromManyReports.
 * It then queries custom_blocks once per CustomBlkDO view and keeps one definition per blockId. A
 * TechException there is reported to QmErrorTracker and yields an ERROR reply whose schema is
 * null.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportSchema extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(ExportReportSchema.class);
    @Override
    public Logger getLogger() {
        return logger;
    }
    @Override
    public Object perform() throws TechException {

        final String reportId = getS("reportId");

        return exportReportSchema(reportId, conn, oC, oU, FA.props(context), oDec);
    }


    /**
     * Static, so it can run without a service instance. Only TechException is caught here; other
     * exceptions reach the caller.
     */
    public static ExportReportSchemaResponse exportReportSchema(final String reportId, final Connection conn, final LContext oC, final LUser oU, final LProperties props, final LDecoder oDec) {

        final ReportsStorage rst = ReportsStorage.build(conn, oU, props, oC, oDec);
        ExportReportSchemaResponse rsp = new ExportReportSchemaResponse();
        try {

            ReportsStorage.ManyReports mr = rst.fetchCompleteReportById(U.cint(reportId));
            ReportSchema rs = ReportSchema.buildFromManyReports(mr, props);
            List<CustomDataBlockSchema> customDataBlocks = new ArrayList<>();
            // Pages and views are walked in schema order, so custom blocks are listed in order of
            // first use.
            for (PageSchema page: rs.pages) {
                for (DataBlockViewSchema dbv: page.dataBlockViews) {
                    if (dbv.doName.equals("CustomBlkDO")) {
                        CustomDataBlockSchema customDataBlockSchema = addCustomDataBlockInfo(conn, dbv);
                        // Two views pointing at the same block yield a single entry. A lookup that
                        // found nothing still produces an entry, with all fields null.
                        if (!existsWithBlockId(customDataBlocks, customDataBlockSchema)) {
                            customDataBlocks.add(customDataBlockSchema);
                        }
                    }
                }
            }
            rs.customDataBlocks = customDataBlocks;
            rsp.schema = rs;
            rsp.setup(OutputReply.Status.OK, 0);
        } catch (TechException ex) {
            QmErrorTracker.notifyError(ex, oC);
            rsp.setup(OutputReply.Status.ERROR, 0);
        }
        return rsp;
    }

    /**
     * Returns an empty CustomDataBlockSchema unless the query returns exactly one row. With zero
     * or several rows, or on a TechException that is only logged, every field stays null, so one
     * missing block does not abort the export.
     */
    private static CustomDataBlockSchema addCustomDataBlockInfo(Connection conn, DataBlockViewSchema dbv) {
        final CustomDataBlockSchema customDataBlockSchema = new CustomDataBlockSchema();
        String sql = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(dbv.dispatchName);

        try {
            LTitledTable ltt = SQL.selectLtt(conn, sql);
            if (ltt.numRows() == 1) {
                LRow row = ltt.row(0);
                customDataBlockSchema.blockId = row.getS("block_id");
                customDataBlockSchema.title = row.getS("title");
                customDataBlockSchema.description = row.getS("description");
                customDataBlockSchema.provider = row.getS("block_provider");
                customDataBlockSchema.sourceBody = row.getS("source_body");
                customDataBlockSchema.sourceRecap = row.getS("source_recap");
                customDataBlockSchema.attributes = row.getS("attributes");
                customDataBlockSchema.chartProvider = row.getS("graph_provider");
                customDataBlockSchema.chartParameters = row.getS("graph_params");
            }
        } catch (TechException ex) {
            logger.error(U.stringifyException(ex));
        }
        return customDataBlockSchema;
    }


    public static boolean existsWithBlockId(List<CustomDataBlockSchema> list, CustomDataBlockSchema customDataBlockSchema) {
        // Compares blockIds null-safely, so blocks that were not found (null blockId) match each other.
        return list.stream().anyMatch(o -> Objects.equals(o.getBlockId(), customDataBlockSchema.getBlockId()));
    }

    /**
     * schema is set only on the OK path.
     */
    static class ExportReportSchemaResponse extends OutputReply implements Serializable {
        public ReportSchema schema;

    }

}
