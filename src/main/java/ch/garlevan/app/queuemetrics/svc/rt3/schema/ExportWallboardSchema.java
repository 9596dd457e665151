/*
 * Web service that exports a stored wallboard as a schema. perform reads the wallboardId parameter
 * and loads the wallboard through WallboardSchema.buildFromId. It then walks every widget of every
 * page and lets addCustomBlockInfo copy the matching custom_blocks row into the widget's cfg. The
 * enriched schema is returned in a reply with status OK. Any exception along the way is reported
 * to QmErrorTracker and gives an ERROR reply carrying the exception message.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Export only the schema for wallboard.
 *
 */
public class ExportWallboardSchema extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(ExportWallboardSchema.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Build the Response
     *
     * @return
     * @throws TechException
     */
    @Override
    public Object perform() throws TechException {

        String wallboardId = getS("wallboardId");

        ExportWallboardSchemaResponse or = new ExportWallboardSchemaResponse();

        try {
            // buildFromId throws when no wallboard row matches, which lands in the catch below
            // with schema left null in the reply.
            WallboardSchema schema = WallboardSchema.buildFromId(wallboardId, conn, oU);
            // HERE IS THE INSERTION FOR CUSTOM BLOCKS
            for (ViewSchema vs : schema.pages){
                // Widgets are changed in place, since addCustomBlockInfo writes into the same cfg
                // node the schema holds.
                for (WidgetSchema ws : vs.getWidgets()){
                    addCustomBlockInfo(ws, conn);
                }
            }

            or.schema = schema;
            // Run time is reported as 0 in both outcomes.
            or.setup(OutputReply.Status.OK, 0);

        } catch (Exception e) {
            QmErrorTracker.notifyError(e, "Error while trying to download Wallboard schema. ", oC);
            or.setup(OutputReply.Status.ERROR, 0);
            or.message = e.getMessage();
        }
        return or;
    }

    /**
     * Reply wrapper: the usual status fields plus the schema, which stays null when loading fails.
     */
    static class ExportWallboardSchemaResponse extends OutputReply implements Serializable {

        public WallboardSchema schema;

    }

    /**
     * Only a cfg whose dataBlockView.value contains "CustomBlkDO" is touched; the text after
     * "CustomBlkDO." is used as the block id.
     */
    public static void addCustomBlockInfo(WidgetSchema ws, Connection conn){
        // Expecting to read data from this object: "dataBlockView":{"key":"CustomBlkDO.232","value":"CustomBlkDO.232",
        // and filling it in with the details of the matching custom block
        ObjectMapper oMapper = new ObjectMapper();
        // Converts cfg into plain maps. Jackson turns nested JSON objects into LinkedHashMap, a
        // HashMap subclass, which is what lets the cast on the next line hold.
        HashMap<String, Object> firstLvl = oMapper.convertValue(ws.getCfg(), new TypeReference<HashMap<String, Object>>(){});
        HashMap<String,Object> dataBlockView = (HashMap<String, Object>) firstLvl.get("dataBlockView");
        if (dataBlockView != null && dataBlockView.get("value") != null && dataBlockView.get("value").toString().contains("CustomBlkDO") ){

            // Removes the "CustomBlkDO." prefix to get the id, so "CustomBlkDO.232" looks up
            // block_id 232.
            String query = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(dataBlockView.get("value").toString().replace("CustomBlkDO.", ""));

            try{
                LTitledTable queryResult = SQL.selectLtt(conn, query);
                // Let's look what we got back...
                if (queryResult.numRows() == 1){
                    // Only an exact single match is copied. With zero or several rows the map
                    // keeps its old values, yet it is still written back below.
                    LRow row = queryResult.row(0);
                    dataBlockView.put("block_id", row.getS("block_id"));
                    dataBlockView.put("title", row.getS("title"));
                    dataBlockView.put("description", row.getS("description"));
                    dataBlockView.put("block_provider", row.getS("block_provider"));
                    dataBlockView.put("source_body", row.getS("source_body"));
                    dataBlockView.put("source_recap", row.getS("source_recap"));
                    dataBlockView.put("attributes", row.getS("attributes"));
                    dataBlockView.put("graph_provider", row.getS("graph_provider"));
                    dataBlockView.put("graph_params", row.getS("graph_params"));
                }

                // Everything should have been refreshed, but conversion!
                firstLvl.put("dataBlockView", oMapper.valueToTree(dataBlockView));
                // Rebuilds the whole cfg as a tree so the updated dataBlockView can be taken out
                // as a JsonNode.
                JsonNode newCfg = oMapper.valueToTree(firstLvl);
                // The new dataBlockView is set only when cfg is an ObjectNode; otherwise the
                // lookup result is dropped and cfg stays as it was.
                if (ws.getCfg() instanceof ObjectNode){
                    ((ObjectNode) ws.getCfg()).set("dataBlockView", newCfg.get("dataBlockView"));
                }
            }catch (TechException te){
                // A failed query is only logged; the widget's cfg is left unchanged and the export
                // carries on with the next widget.
                logger.error(U.stringifyException(te));
            }
        }
    }

    /**
     * Converts a JsonNode to a map, returning an immutable empty map when the conversion throws.
     */
    public static Map<String, Object> jsonNodeToMap(JsonNode json) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
          return objectMapper.convertValue(json, Map.class);
        } catch (Exception e) {}
        return Collections.emptyMap();
    }
}
